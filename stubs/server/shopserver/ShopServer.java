/*
 * Stand-in for the shop's server, which can't be had here: a small working replacement on
 * 127.0.0.1, JDK only, with its data in memory, seeded from stubs/server/shop.properties.
 * Every endpoint the app posts to (/headdress/<Name>.php, form fields in, UTF-8 JSON out)
 * answers from that data; a refusal is {"Warning": "..."} with HTTP 200. Dates are Shamsi
 * yyyy/MM/dd (unpadded input accepted), weekday 0 = Saturday, times HH:MM. The payment and
 * renewal pages are plain pages that answer unpaid: nothing is ever credited.
 *
 * Start: java stubs/server/shopserver/ShopServer.java [port]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ShopServer {

    static class Barber {
        int id, priod, maxShowDays, lockCancel, lockHours, link, mablagh, chairs = 1;
        String name, tozihat = "";
        int startAm, endAm, startPm, endPm; // minutes; a shift that is off has start == end == 0
        boolean[] days = new boolean[7];     // 0 = Saturday
        boolean isActivePay;
    }

    static class Customer {
        int id, maxReserveCount, maxReserveDays, maxShowDays, deposit;
        String name, mobile, pass, imei = "", gcmId = "";
        boolean lock;
        LocalDate signupDate;
    }

    static class Reserve {
        int id, customerId, barberId, time, mablagh, stateVisite; // customerId 0: the manager
        LocalDate date, cancelDate;
        String tozihat;
    }

    static class Exeption {
        int barberId, start, end;
        LocalDate date;
    }

    static class Picture {
        int id, folderId, version;
        String title, details = "";
        byte[] image;
    }

    final File seed;
    HttpServer http;
    String base;
    Properties p;
    int shopId, nextId;
    String modirName, modirMobile, modirPass, shopName, about, tel, address, modirGcmId = "";
    int[] signupDefaults = new int[4];
    List<Barber> barbers;
    List<Customer> customers;
    List<Reserve> reserves;
    List<Exeption> exeptions;
    List<Picture> folders, files;
    List<LocalDate> signups, locks, messages;
    List<String> opinions;

    public ShopServer(File seed) {
        this.seed = seed;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer s = new ShopServer(new File("stubs/server/shop.properties"));
        s.start(port);
        System.out.println("Shop server on " + s.base + " - give the app -Drokh2.server=" + s.base);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) with the seed data; returns the base address. */
    public synchronized String start(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/headdress/";
        http.createContext("/headdress/", this::handle);
        http.start();
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes a seed value (update.*, ads.*, shop.showGallery) until the next reset. */
    public synchronized void setProperty(String key, String value) {
        p.setProperty(key, value);
    }

    /** Forgets every change and loads the seed data again. */
    public synchronized void reset() throws IOException {
        p = new Properties();
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(seed), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        shopId = Integer.parseInt(p.getProperty("shop.id"));
        shopName = p.getProperty("shop.name");
        about = p.getProperty("shop.about");
        tel = p.getProperty("shop.tel");
        address = p.getProperty("shop.address");
        modirName = p.getProperty("shop.modir.name");
        modirMobile = p.getProperty("shop.modir.mobile");
        modirPass = p.getProperty("shop.modir.pass");
        String[] keys = {"reserveCount", "maxReserveDays", "maxShowDays", "lock"};
        for (int i = 0; i < 4; i++) {
            signupDefaults[i] = Integer.parseInt(p.getProperty("signup." + keys[i]));
        }
        barbers = new ArrayList<>();
        customers = new ArrayList<>();
        reserves = new ArrayList<>();
        exeptions = new ArrayList<>();
        folders = new ArrayList<>();
        files = new ArrayList<>();
        signups = new ArrayList<>();
        locks = new ArrayList<>();
        messages = new ArrayList<>();
        opinions = new ArrayList<>();
        nextId = 100;
        for (String id : p.getProperty("barbers").split(",")) {
            String[] f = p.getProperty("barber." + id).split("\\|", -1);
            Barber b = new Barber();
            b.id = Integer.parseInt(id);
            b.name = f[0];
            int[] am = shift(f[1]), pm = shift(f[2]);
            b.startAm = am[0];
            b.endAm = am[1];
            b.startPm = pm[0];
            b.endPm = pm[1];
            b.priod = Integer.parseInt(f[3]);
            b.maxShowDays = Integer.parseInt(f[4]);
            b.lockCancel = Integer.parseInt(f[5]);
            b.lockHours = Integer.parseInt(f[6]);
            for (int d = 0; d < 7; d++) {
                b.days[d] = f[7].charAt(d) == '1';
            }
            b.link = Integer.parseInt(f[8]);
            b.mablagh = Integer.parseInt(f[9]);
            b.isActivePay = b.mablagh > 0;
            b.tozihat = f[10];
            barbers.add(b);
        }
        for (String id : p.getProperty("customers").split(",")) {
            String[] f = p.getProperty("customer." + id).split("\\|", -1);
            Customer c = newCustomer(f[0], f[1], f[2]);
            c.id = Integer.parseInt(id);
            c.deposit = Integer.parseInt(f[3]);
        }
    }

    // ---------------------------------------------------------------- dates and times

    static LocalDate today() {
        return LocalDate.now();
    }

    static int nowMinutes() {
        LocalDateTime n = LocalDateTime.now();
        return n.getHour() * 60 + n.getMinute();
    }

    static int weekday(LocalDate d) {
        return (d.getDayOfWeek().getValue() + 1) % 7;
    }

    static String shamsi(LocalDate d) {
        int gy = d.getYear(), gm = d.getMonthValue(), gd = d.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }

    /** "1402/3/7" or "1402/03/07" to its Gregorian day; null when it is not a date. */
    static LocalDate parseShamsi(String s) {
        try {
            String[] f = s.trim().split("/");
            int jy = Integer.parseInt(f[0]) + 1595, jm = Integer.parseInt(f[1]), jd = Integer.parseInt(f[2]);
            int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
            LocalDate d = LocalDate.of(1, 1, 1).plusDays(days - 366);
            return shamsi(d).equals(String.format("%04d/%02d/%02d", Integer.parseInt(f[0]), jm, Integer.parseInt(f[2]))) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "9:0", "09:00" to minutes since midnight; -1 when it is not a time. */
    static int minutes(String s) {
        try {
            String[] f = s.trim().split(":");
            int h = Integer.parseInt(f[0]), m = Integer.parseInt(f[1]);
            return h < 0 || h > 24 || m < 0 || m > 59 ? -1 : h * 60 + m;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A time from a form, where "0" means off and stands for the given minutes. */
    static int minutesOr(String s, int off) {
        return s.equals("0") ? off : minutes(s);
    }

    static String hhmm(int m) {
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** "09:00-13:00" to {start, end}; "0" (off) to {0, 0}. */
    static int[] shift(String s) {
        if (s.equals("0")) {
            return new int[]{0, 0};
        }
        String[] f = s.split("-");
        return new int[]{minutes(f[0]), minutes(f[1])};
    }

    /** The starts of a barber's slots: every slot length from each shift's start that ends in it. */
    static List<Integer> slots(Barber b) {
        List<Integer> out = new ArrayList<>();
        for (int[] sh : new int[][]{{b.startAm, b.endAm}, {b.startPm, b.endPm}}) {
            for (int t = sh[0]; b.priod > 0 && t + b.priod <= sh[1]; t += b.priod) {
                out.add(t);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- model helpers

    Customer newCustomer(String name, String mobile, String pass) {
        Customer c = new Customer();
        c.id = nextId++;
        c.name = name;
        c.mobile = mobile;
        c.pass = pass;
        c.maxReserveCount = signupDefaults[0];
        c.maxReserveDays = signupDefaults[1];
        c.maxShowDays = signupDefaults[2];
        c.lock = signupDefaults[3] == 1;
        c.signupDate = today();
        customers.add(c);
        return c;
    }

    Customer customer(int id) {
        for (Customer c : customers) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Barber barber(int id) {
        for (Barber b : barbers) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    /** The barber of that id, else the first one (BarberId 0: none chosen yet); null without barbers. */
    Barber chosenBarber(int id) {
        Barber b = barber(id);
        return b == null && !barbers.isEmpty() ? barbers.get(0) : b;
    }

    boolean linked(Barber a, Barber b) {
        return a.id != b.id && (a.link == b.id || b.link == a.id);
    }

    boolean closed(Barber b, LocalDate date, int time) {
        for (Exeption e : exeptions) {
            if (e.barberId == b.id && e.date.equals(date) && time < e.end && time + b.priod > e.start) {
                return true;
            }
        }
        return false;
    }

    List<Reserve> active(LocalDate date, int barberId) {
        List<Reserve> out = new ArrayList<>();
        for (Reserve r : reserves) {
            if (r.cancelDate == null && r.date.equals(date) && (barberId == 0 || r.barberId == barberId)) {
                out.add(r);
            }
        }
        out.sort((x, y) -> x.time - y.time);
        return out;
    }

    int[] counters(int customerId) {
        int[] c = new int[3];
        for (Reserve r : reserves) {
            if (r.customerId == customerId && r.cancelDate == null) {
                c[0]++;
                if (r.stateVisite == 1) {
                    c[1]++;
                } else if (r.stateVisite == 2) {
                    c[2]++;
                }
            }
        }
        return c;
    }

    String nameOf(int customerId) {
        Customer c = customer(customerId);
        return c == null ? modirName : c.name;
    }

    String mobileOf(int customerId) {
        Customer c = customer(customerId);
        return c == null ? modirMobile : c.mobile;
    }

    // ---------------------------------------------------------------- HTTP

    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** The caller: the manager (customer id 0) or a customer. */
    static class Caller {
        boolean modir;
        Customer customer;

        int id() {
            return modir ? 0 : customer.id;
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/headdress/".length());
        Map<String, String> f = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("Pic/")) {
                body = picture(path);
                type = "image/jpeg";
            } else if (path.equals("Ads.html")) {
                body = ("<html><body><p>" + p.getProperty("ads.text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals("PayCustomer/index.php") || path.equals("Tamdid.php")) {
                body = "<html><body><p>پرداخت انجام نشد.</p></body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = json(answer(path.replace(".php", ""), f)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal r) {
            body = json(map("Warning", r.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            body = json(map("Warning", "درخواست نامعتبر است")).getBytes(StandardCharsets.UTF_8);
        }
        int status = body == null ? 404 : 200;
        ex.getResponseHeaders().add("Content-Type", type);
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    byte[] picture(String path) {
        String[] f = path.split("/");
        List<Picture> list = f[1].equals("folder") ? folders : files;
        for (Picture pic : list) {
            if (f.length > 2 && f[2].equals(pic.id + ".jpg")) {
                return pic.image;
            }
        }
        return null;
    }

    static int num(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (RuntimeException e) {
            throw new Refusal("مقدار " + key + " نامعتبر است");
        }
    }

    static String str(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    Caller caller(Map<String, String> f) {
        if (num(f, "HeaddressId") != shopId) {
            throw new Refusal("آرایشگاه یافت نشد");
        }
        String mobile = str(f, "Mobile"), pass = str(f, "Pass"), admin = f.get("Admin");
        Caller c = new Caller();
        if (!"0".equals(admin) && mobile.equals(modirMobile) && pass.equals(modirPass)) {
            c.modir = true;
            return c;
        }
        if (!"1".equals(admin)) {
            for (Customer cu : customers) {
                if (cu.mobile.equals(mobile) && cu.pass.equals(pass)) {
                    c.customer = cu;
                    return c;
                }
            }
        }
        throw new Refusal("شماره موبایل یا رمز عبور اشتباه است");
    }

    Caller modir(Map<String, String> f) {
        Caller c = caller(f);
        if (!c.modir) {
            throw new Refusal("فقط مدیر آرایشگاه دسترسی دارد");
        }
        return c;
    }

    Object answer(String name, Map<String, String> f) {
        switch (name) {
            case "GetHeaddressByCode":
                if (!str(f, "Code").equals(p.getProperty("shop.code"))) {
                    throw new Refusal("آرایشگاهی با این کد یافت نشد");
                }
                return map("Id", shopId, "Type", Integer.parseInt(p.getProperty("shop.type")), "Name", shopName,
                        "Address", address, "Mobile", modirMobile, "Modir", modirName);
            case "CheckLogin":
                return login(caller(f));
            case "Signup": {
                if (num(f, "HeaddressId") != shopId) {
                    throw new Refusal("آرایشگاه یافت نشد");
                }
                String mobile = str(f, "Mobile");
                checkMobileFree(mobile, null);
                Customer c = newCustomer(str(f, "Name"), mobile, str(f, "Pass"));
                c.imei = str(f, "IMEI");
                signups.add(today());
                Caller who = new Caller();
                who.customer = c;
                return login(who);
            }
            case "GetReserves":
                return getReserves(caller(f), f);
            case "SetReserve":
                return setReserve(caller(f), f);
            case "GetMyReserves": {
                Caller c = caller(f);
                List<Object> list = new ArrayList<>();
                for (Reserve r : reserves) {
                    if (r.customerId == c.id() && r.cancelDate == null && !r.date.isBefore(today())) {
                        list.add(map("Id", r.id, "Date", shamsi(r.date), "Time", hhmm(r.time), "Weekday", weekday(r.date),
                                "Mablagh", r.mablagh, "Tozihat", r.tozihat, "BarberName", barber(r.barberId).name));
                    }
                }
                return map("Reserves", list);
            }
            case "CancelReserved":
                return cancel(caller(f), num(f, "Id"));
            case "GetCustomers": {
                modir(f);
                LocalDate date = parseShamsi(str(f, "Date"));
                List<Object> list = new ArrayList<>();
                for (Reserve r : active(date, num(f, "BarberId"))) {
                    Customer cu = customer(r.customerId);
                    int[] n = counters(r.customerId);
                    list.add(map("Id", r.customerId, "ReserveId", r.id, "Name", nameOf(r.customerId), "Mobile", mobileOf(r.customerId),
                            "Time", hhmm(r.time), "Tozihat", r.tozihat, "StateLock", cu != null && cu.lock, "StateVisite", r.stateVisite,
                            "ReserveCount", n[0], "VisitedCount", n[1], "NotVisitedCount", n[2],
                            "BarberName", barber(r.barberId).name, "Mablagh", r.mablagh));
                }
                return map("ListCustomers", list);
            }
            case "SetVisite": {
                modir(f);
                Reserve r = reserve(num(f, "ReserveId"));
                int state = num(f, "StateVisite");
                if (state < 0 || state > 2) {
                    throw new Refusal("وضعیت نامعتبر است");
                }
                r.stateVisite = state;
                int[] n = counters(r.customerId);
                return map("StateVisite", state, "ReserveCount", n[0], "VisitedCount", n[1], "NotVisitedCount", n[2]);
            }
            case "SetLock": {
                modir(f);
                // StateLock is the customer's lock: 1 locked, 0 open.
                Customer c = existing(num(f, "CustomerId"));
                c.lock = num(f, "StateLock") == 1;
                if (c.lock) {
                    locks.add(today());
                }
                return map("StateLock", c.lock ? 1 : 0);
            }
            case "GetSearchCustomers": {
                modir(f);
                String q = str(f, "Search");
                List<Object> list = new ArrayList<>();
                for (Customer c : customers) {
                    if (c.name.contains(q) || c.mobile.contains(q)) {
                        int[] n = counters(c.id);
                        LocalDate last = null;
                        for (Reserve r : reserves) {
                            if (r.customerId == c.id && r.cancelDate == null && (last == null || r.date.isAfter(last))) {
                                last = r.date;
                            }
                        }
                        list.add(map("Id", c.id, "Name", c.name, "Mobile", c.mobile, "StateLock", c.lock,
                                "ReserveCount", n[0], "VisitedCount", n[1], "NotVisitedCount", n[2],
                                "MaxReserveCount", c.maxReserveCount, "MaxReserveDays", c.maxReserveDays,
                                "LastReserveDate", last == null ? "" : shamsi(last), "SignupDate", shamsi(c.signupDate)));
                    }
                }
                return map("ListCustomers", list);
            }
            case "RemoveCustomer": {
                modir(f);
                Customer c = existing(num(f, "UserId"));
                customers.remove(c);
                reserves.removeIf(r -> r.customerId == c.id);
                return map("Name", c.name, "Mobile", c.mobile);
            }
            case "EditCustomerForAdmin": {
                modir(f);
                Customer c = existing(num(f, "CustomerId"));
                int count = num(f, "MaxReserveCount"), days = num(f, "MaxReserveDays");
                if (count <= 0 || days <= 0) {
                    throw new Refusal("مقدار باید بزرگتر از صفر باشد");
                }
                c.maxReserveCount = count;
                c.maxReserveDays = days;
                return map("MaxReserveCount", count, "MaxReserveDays", days);
            }
            case "GetSettings":
                modir(f);
                return settings();
            case "SetDefaultSignup": {
                modir(f);
                String[] keys = {"ReserveCount", "MaxReserveDays", "MaxShowDays"};
                for (int i = 0; i < 3; i++) {
                    if (num(f, keys[i]) <= 0) {
                        throw new Refusal("مقدار باید بزرگتر از صفر باشد");
                    }
                    signupDefaults[i] = num(f, keys[i]);
                }
                signupDefaults[3] = num(f, "Lock") == 1 ? 1 : 0;
                return settings();
            }
            case "SetAboutHeaddress":
                modir(f);
                tel = str(f, "Tel");
                about = str(f, "About");
                address = str(f, "Address");
                return settings();
            case "SetAccount":
                return setAccount(caller(f), f);
            case "SetMaxShowDays": {
                Caller c = caller(f);
                int days = num(f, "MaxShowDays");
                if (c.modir || days <= 0) {
                    throw new Refusal("مقدار نامعتبر است");
                }
                c.customer.maxShowDays = days;
                return map("MaxShowDays", days);
            }
            case "AddBarber": {
                modir(f);
                Barber b = new Barber();
                b.id = nextId++;
                editBarber(b, f);
                barbers.add(b);
                return settings();
            }
            case "EditBarber":
                modir(f);
                editBarber(existingBarber(num(f, "Id")), f);
                return settings();
            case "RemoveBarber": {
                modir(f);
                Barber b = existingBarber(num(f, "Id"));
                barbers.remove(b);
                for (Barber o : barbers) {
                    if (o.link == b.id) {
                        o.link = 0;
                    }
                }
                return settings();
            }
            case "GetExeption":
                modir(f);
                return getExeption(existingBarber(num(f, "BarberId")));
            case "AddExeption": {
                modir(f);
                Barber b = existingBarber(num(f, "BarberId"));
                LocalDate date = parseShamsi(str(f, "Date"));
                int duration = num(f, "Duration");
                int start = minutesOr(str(f, "StartTime"), 0), end = minutesOr(str(f, "EndTime"), 24 * 60);
                if (date == null || duration <= 0 || start < 0 || end <= start) {
                    throw new Refusal("زمان نامعتبر است");
                }
                for (int i = 0; i < duration; i++) {
                    Exeption e = new Exeption();
                    e.barberId = b.id;
                    e.date = date.plusDays(i);
                    e.start = start;
                    e.end = end;
                    exeptions.add(e);
                }
                return map("Result", "OK");
            }
            case "RemoveExeption": {
                modir(f);
                int barberId = num(f, "BarberId");
                LocalDate date = parseShamsi(str(f, "Date"));
                exeptions.removeIf(e -> e.barberId == barberId && e.date.equals(date));
                return map("Result", "OK");
            }
            case "GetAboutHeaddress":
                caller(f);
                return map("Name", shopName, "Mobile", modirMobile, "Tel", tel, "Address", address, "Tozihat", about);
            case "GetGalleryFolders": {
                caller(f);
                List<Object> list = new ArrayList<>();
                for (Picture pic : folders) {
                    list.add(map("Id", pic.id, "Title", pic.title, "PicUrl", picUrl("folder", pic)));
                }
                return map("Folders", list);
            }
            case "AddGalleryFolder": {
                modir(f);
                Picture pic = newPicture(str(f, "FolderName"), f.get("FolderImage"));
                folders.add(pic);
                return map("Id", pic.id);
            }
            case "EditGalleryFolder":
                modir(f);
                editPicture(existing(folders, num(f, "FolderId")), str(f, "NewName"), null, f);
                return map("Result", "OK");
            case "RemoveGalleryFolder": {
                modir(f);
                Picture pic = existing(folders, num(f, "FolderId"));
                folders.remove(pic);
                files.removeIf(x -> x.folderId == pic.id);
                return map("Result", "OK");
            }
            case "GetGalleryFiles": {
                caller(f);
                int folderId = num(f, "FolderId");
                List<Object> list = new ArrayList<>();
                for (Picture pic : files) {
                    if (pic.folderId == folderId) {
                        list.add(map("Id", pic.id, "Title", pic.title, "Details", pic.details, "PicUrl", picUrl("file", pic)));
                    }
                }
                return map("Files", list);
            }
            case "AddGalleryFile": {
                modir(f);
                Picture pic = newPicture(str(f, "FileName"), f.get("FileImage"));
                pic.folderId = existing(folders, num(f, "FolderId")).id;
                pic.details = str(f, "FileDetails");
                files.add(pic);
                return map("Id", pic.id);
            }
            case "EditGalleryFile":
                modir(f);
                editPicture(existing(files, num(f, "FileId")), str(f, "NewName"), str(f, "NewDetails"), f);
                return map("Result", "OK");
            case "RemoveGalleryFile":
                modir(f);
                files.remove(existing(files, num(f, "FileId")));
                return map("Result", "OK");
            case "SendGcmMessage":
                modir(f);
                if (str(f, "Title").isEmpty() || str(f, "Text").isEmpty()) {
                    throw new Refusal("عنوان و متن لازم است");
                }
                messages.add(today());
                return map("Result", "OK");
            case "Report":
                modir(f);
                return report(parseShamsi(str(f, "StartDate")), parseShamsi(str(f, "EndDate")));
            case "SendOpinion":
                caller(f);
                if (str(f, "Description").isEmpty()) {
                    throw new Refusal("متن لازم است");
                }
                opinions.add(str(f, "Description"));
                return map("Result", "OK");
            case "Update":
                caller(f);
                return map("Update", update(f));
            default:
                throw new Refusal("ناشناخته: " + name);
        }
    }

    Map<String, Object> login(Caller c) {
        return c.modir ? map("Name", modirName, "Mobile", modirMobile, "Pass", modirPass, "MaxShowDays", 0)
                : map("Name", c.customer.name, "Mobile", c.customer.mobile, "Pass", c.customer.pass, "MaxShowDays", c.customer.maxShowDays);
    }

    void checkMobileFree(String mobile, Customer self) {
        if (!mobile.matches("09\\d{9}")) {
            throw new Refusal("شماره موبایل معتبر نیست");
        }
        for (Customer c : customers) {
            if (c != self && c.mobile.equals(mobile)) {
                throw new Refusal("این شماره موبایل قبلا ثبت نام کرده است");
            }
        }
    }

    Customer existing(int id) {
        Customer c = customer(id);
        if (c == null) {
            throw new Refusal("مشتری یافت نشد");
        }
        return c;
    }

    Barber existingBarber(int id) {
        Barber b = barber(id);
        if (b == null) {
            throw new Refusal("آرایشگر یافت نشد");
        }
        return b;
    }

    Reserve reserve(int id) {
        for (Reserve r : reserves) {
            if (r.id == id && r.cancelDate == null) {
                return r;
            }
        }
        throw new Refusal("نوبت یافت نشد");
    }

    Map<String, Object> update(Map<String, String> f) {
        int version = Integer.parseInt(p.getProperty("update.version"));
        int app = f.containsKey("VersionApp") ? num(f, "VersionApp") : version;
        return version > app ? map("Version", version, "Url", p.getProperty("update.url"), "Tozihat", p.getProperty("update.tozihat"))
                : map("Version", 0, "Url", "", "Tozihat", "");
    }

    Map<String, Object> getReserves(Caller c, Map<String, String> f) {
        if (c.modir) {
            if (f.containsKey("GcmId")) {
                modirGcmId = str(f, "GcmId");
            }
        } else if (f.containsKey("GcmId")) {
            c.customer.gcmId = str(f, "GcmId");
        }
        Barber b = chosenBarber(f.containsKey("BarberId") ? num(f, "BarberId") : 0);
        List<Object> barberList = new ArrayList<>();
        for (Barber o : barbers) {
            barberList.add(map("Id", o.id, "Name", o.name, "IsAm", o.endAm > o.startAm, "IsPm", o.endPm > o.startPm, "Tozihat", o.tozihat));
        }
        String adPic = p.getProperty("ads.picUrl");
        Map<String, Object> out = map(
                "Update", update(f),
                "Ads", map("PicUrl", adPic.isEmpty() || adPic.startsWith("http") ? adPic : base + adPic,
                        "Event", Integer.parseInt(p.getProperty("ads.event")), "Content", p.getProperty("ads.content"),
                        "Background", p.getProperty("ads.background")),
                "FilterBarber", b == null ? map("Id", 0, "Name", "", "Tozihat", "") : map("Id", b.id, "Name", b.name, "Tozihat", b.tozihat),
                "Barbers", barberList,
                "ErrorLock", !c.modir && c.customer.lock ? "حساب شما قفل شده است و نمی توانید نوبت بگیرید" : "",
                "ShowGallery", Integer.parseInt(p.getProperty("shop.showGallery")));
        List<Object> days = new ArrayList<>();
        if (b != null) {
            out.put("HeaddressInfo", map("Name", shopName, "StartTimeAm", hhmm(b.startAm), "EndTimeAm", hhmm(b.endAm),
                    "StartTimePm", hhmm(b.startPm), "EndTimePm", hhmm(b.endPm), "Priod", b.priod,
                    "ChairsAm", b.endAm > b.startAm ? b.chairs : 0, "ChairsPm", b.endPm > b.startPm ? b.chairs : 0,
                    "TodayDate", shamsi(today()), "CurrentTime", hhmm(nowMinutes()), "LockHours", b.lockHours,
                    "CustomerDeposit", c.modir ? 0 : c.customer.deposit));
            int shown = c.modir ? b.maxShowDays : Math.min(b.maxShowDays, c.customer.maxShowDays);
            for (int i = 0; i < shown; i++) {
                LocalDate d = today().plusDays(i);
                if (!b.days[weekday(d)]) {
                    continue;
                }
                List<Object> times = new ArrayList<>();
                for (Reserve r : active(d, 0)) {
                    if (r.barberId == b.id) {
                        boolean mine = r.customerId == c.id();
                        times.add(time(r.time, !mine, false, mine, false));
                    } else if (linked(b, barber(r.barberId))) {
                        times.add(time(r.time, false, false, false, true));
                    }
                }
                for (int t : slots(b)) {
                    if (closed(b, d, t)) {
                        times.add(time(t, false, true, false, false));
                    }
                }
                days.add(map("Date", shamsi(d), "Weekday", weekday(d), "Times", times));
            }
        } else {
            out.put("HeaddressInfo", map("Name", shopName, "TodayDate", shamsi(today())));
        }
        out.put("Days", days);
        return out;
    }

    static Map<String, Object> time(int t, boolean normal, boolean close, boolean mine, boolean full) {
        return map("Value", hhmm(t), "IsNormal", normal, "IsClose", close, "IsMyReserve", mine, "IsFulled", full);
    }

    Map<String, Object> setReserve(Caller c, Map<String, String> f) {
        Barber b = chosenBarber(num(f, "BarberId"));
        LocalDate date = parseShamsi(str(f, "Date"));
        int time = minutes(str(f, "Time"));
        if (b == null || date == null || !slots(b).contains(time) || !b.days[weekday(date)]) {
            throw new Refusal("این زمان برای نوبت نیست");
        }
        int lock = c.modir ? 0 : b.lockHours * 60;
        if (date.isBefore(today()) || date.equals(today()) && time <= nowMinutes() + lock) {
            throw new Refusal("زمان این نوبت گذشته است");
        }
        if (closed(b, date, time)) {
            throw new Refusal("این زمان تعطیل است");
        }
        int taken = 0;
        for (Reserve r : active(date, 0)) {
            if (r.time == time && (r.barberId == b.id || linked(b, barber(r.barberId)))) {
                taken++;
            }
        }
        if (taken >= b.chairs) {
            throw new Refusal("این زمان پر شده است");
        }
        int mablagh = 0;
        if (!c.modir) {
            Customer cu = c.customer;
            if (cu.lock) {
                throw new Refusal("حساب شما قفل شده است و نمی توانید نوبت بگیرید");
            }
            if (date.isAfter(today().plusDays(cu.maxReserveDays))) {
                throw new Refusal("حداکثر " + cu.maxReserveDays + " روز آینده را می توانید نوبت بگیرید");
            }
            int open = 0;
            for (Reserve r : reserves) {
                if (r.customerId == cu.id && r.cancelDate == null && !r.date.isBefore(today())) {
                    open++;
                }
            }
            if (open >= cu.maxReserveCount) {
                throw new Refusal("حداکثر " + cu.maxReserveCount + " نوبت می توانید داشته باشید");
            }
            if (b.isActivePay) {
                if (cu.deposit < b.mablagh) {
                    throw new Refusal("PAY-" + (b.mablagh - cu.deposit));
                }
                cu.deposit -= b.mablagh;
                mablagh = b.mablagh;
            }
        }
        Reserve r = new Reserve();
        r.id = nextId++;
        r.customerId = c.id();
        r.barberId = b.id;
        r.date = date;
        r.time = time;
        r.tozihat = str(f, "Tozihat");
        r.mablagh = mablagh;
        reserves.add(r);
        long millis = date.atStartOfDay(ZoneId.systemDefault()).plusMinutes(time).toInstant().toEpochMilli();
        return map("Date", shamsi(date), "Time", hhmm(time), "Weekday", weekday(date), "ToMillis", millis);
    }

    Map<String, Object> cancel(Caller c, int id) {
        Reserve r = reserve(id);
        if (!c.modir) {
            if (r.customerId != c.id()) {
                throw new Refusal("این نوبت مال شما نیست");
            }
            int lockCancel = barber(r.barberId) == null ? 0 : barber(r.barberId).lockCancel;
            LocalDateTime at = r.date.atStartOfDay().plusMinutes(r.time);
            if (LocalDateTime.now().plusHours(lockCancel).isAfter(at)) {
                throw new Refusal("این نوبت دیگر لغو نمی شود");
            }
            c.customer.deposit += r.mablagh;
        } else if (customer(r.customerId) != null) {
            customer(r.customerId).deposit += r.mablagh;
        }
        r.cancelDate = today();
        return map("Result", "OK");
    }

    Map<String, Object> setAccount(Caller c, Map<String, String> f) {
        String name = str(f, "NewName"), mobile = str(f, "NewMobile"), pass = str(f, "NewPass");
        if (name.isEmpty() || pass.length() < 3) {
            throw new Refusal("نام و رمز عبور (حداقل ۳ کاراکتر) لازم است");
        }
        if (c.modir) {
            if (!mobile.matches("09\\d{9}")) {
                throw new Refusal("شماره موبایل معتبر نیست");
            }
            modirName = name;
            modirMobile = mobile;
            modirPass = pass;
            return settings();
        }
        checkMobileFree(mobile, c.customer);
        c.customer.name = name;
        c.customer.mobile = mobile;
        c.customer.pass = pass;
        return map("Name", name, "Mobile", mobile, "Pass", pass);
    }

    Map<String, Object> settings() {
        List<Object> list = new ArrayList<>();
        String[] dayKeys = {"Sa", "Su", "Mo", "Tu", "We", "Th", "Fr"};
        for (Barber b : barbers) {
            Map<String, Object> m = map("Id", b.id, "Name", b.name, "IsAm", b.endAm > b.startAm, "IsPm", b.endPm > b.startPm,
                    "StartTimeAm", hhmm(b.startAm), "EndTimeAm", hhmm(b.endAm), "StartTimePm", hhmm(b.startPm), "EndTimePm", hhmm(b.endPm),
                    "Priod", b.priod, "MaxShowDays", b.maxShowDays, "LockCancel", b.lockCancel, "LockHours", b.lockHours);
            for (int d = 0; d < 7; d++) {
                m.put(dayKeys[d], b.days[d]);
            }
            Barber l = barber(b.link);
            m.putAll(map("Link", b.link, "LinkName", l == null ? "" : l.name, "IsActivePay", b.isActivePay, "Mablagh", b.mablagh));
            list.add(m);
        }
        return map("HeaddressInfo", map("Name", modirName, "Tel", tel, "Address", address, "Tozihat", about),
                "DefaultSignup", map("ReserveCount", signupDefaults[0], "MaxReserveDays", signupDefaults[1],
                        "MaxShowDays", signupDefaults[2], "Lock", signupDefaults[3]),
                "Barbers", list);
    }

    void editBarber(Barber b, Map<String, String> f) {
        String name = str(f, "Name");
        int[] am = {minutesOr(str(f, "StartAm"), 0), minutesOr(str(f, "EndAm"), 0)};
        int[] pm = {minutesOr(str(f, "StartPm"), 0), minutesOr(str(f, "EndPm"), 0)};
        int priod = num(f, "Priod"), maxShowDays = num(f, "MaxShowDays");
        if (name.isEmpty() || am[0] < 0 || am[1] < am[0] || pm[0] < 0 || pm[1] < pm[0] || priod <= 0 || maxShowDays <= 0
                || am[1] > am[0] && pm[1] > pm[0] && pm[0] < am[1]) {
            throw new Refusal("اطلاعات آرایشگر نامعتبر است");
        }
        boolean pay = num(f, "IsActivePay") == 1;
        int mablagh = num(f, "Mablagh");
        if (pay && mablagh < 1000) {
            throw new Refusal("مبلغ باید حداقل ۱۰۰۰ تومان باشد");
        }
        b.name = name;
        b.startAm = am[0];
        b.endAm = am[1];
        b.startPm = pm[0];
        b.endPm = pm[1];
        b.priod = priod;
        b.maxShowDays = maxShowDays;
        b.lockCancel = num(f, "LockCancel");
        b.lockHours = num(f, "LockHours");
        String[] dayKeys = {"SA", "SU", "MO", "TU", "WE", "TH", "FR"};
        for (int d = 0; d < 7; d++) {
            b.days[d] = num(f, dayKeys[d]) == 1;
        }
        int link = num(f, "Link");
        b.link = link == b.id || barber(link) == null ? 0 : link;
        b.isActivePay = pay;
        b.mablagh = mablagh;
    }

    Map<String, Object> getExeption(Barber b) {
        Map<LocalDate, List<Object>> byDate = new java.util.TreeMap<>();
        for (Exeption e : exeptions) {
            if (e.barberId == b.id && !e.date.isBefore(today())) {
                byDate.computeIfAbsent(e.date, d -> new ArrayList<>());
            }
        }
        List<Object> days = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Object>> day : byDate.entrySet()) {
            for (int t : slots(b)) {
                if (closed(b, day.getKey(), t)) {
                    day.getValue().add(map("Value", hhmm(t)));
                }
            }
            days.add(map("Date", shamsi(day.getKey()), "Weekday", weekday(day.getKey()), "Times", day.getValue()));
        }
        return map("HeaddressInfo", map("StartTimeAm", hhmm(b.startAm), "EndTimeAm", hhmm(b.endAm),
                "StartTimePm", hhmm(b.startPm), "EndTimePm", hhmm(b.endPm), "Priod", b.priod), "Days", days);
    }

    Map<String, Object> report(LocalDate from, LocalDate to) {
        if (from == null || to == null) {
            throw new Refusal("تاریخ نامعتبر است");
        }
        int[] n = new int[9];
        for (Reserve r : reserves) {
            boolean inRange = within(r.date, from, to);
            if (r.cancelDate == null && inRange) {
                n[0]++;
                n[r.stateVisite == 1 ? 1 : r.stateVisite == 2 ? 2 : 3]++;
            } else if (r.cancelDate != null && inRange) {
                n[4]++;
            }
            if (r.cancelDate != null && within(r.cancelDate, from, to)) {
                n[5]++;
            }
        }
        List<List<LocalDate>> events = List.of(signups, locks, messages);
        for (int i = 0; i < 3; i++) {
            for (LocalDate d : events.get(i)) {
                if (within(d, from, to)) {
                    n[6 + i]++;
                }
            }
        }
        return map("StartDate", shamsi(from), "EndDate", shamsi(to), "ReserveCount", n[0], "VisitedCount", n[1],
                "NotVisitedCount", n[2], "UnknownCount", n[3], "CancelCountByReserveDate", n[4], "CancelCountByCancelDate", n[5],
                "SignupCount", n[6], "LockCount", n[7], "SendGCMCount", n[8]);
    }

    static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return !d.isBefore(from) && !d.isAfter(to);
    }

    Picture newPicture(String title, String image) {
        if (title.isEmpty()) {
            throw new Refusal("عنوان لازم است");
        }
        Picture pic = new Picture();
        pic.id = nextId++;
        pic.title = title;
        pic.image = decode(image);
        return pic;
    }

    /** KeepOldImage 1 keeps the picture; 0 replaces it with NewImage, or removes it when that is empty. */
    void editPicture(Picture pic, String title, String details, Map<String, String> f) {
        if (title.isEmpty()) {
            throw new Refusal("عنوان لازم است");
        }
        pic.title = title;
        if (details != null) {
            pic.details = details;
        }
        if (num(f, "KeepOldImage") != 1) {
            pic.image = decode(f.get("NewImage"));
            pic.version++;
        }
    }

    static byte[] decode(String image) {
        return image == null || image.trim().isEmpty() ? null : Base64.getMimeDecoder().decode(image);
    }

    Picture existing(List<Picture> list, int id) {
        for (Picture pic : list) {
            if (pic.id == id) {
                return pic;
            }
        }
        throw new Refusal("یافت نشد");
    }

    String picUrl(String kind, Picture pic) {
        return pic.image == null ? "" : base + "Pic/" + kind + "/" + pic.id + ".jpg?v=" + pic.version;
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            List<?> l = (List<?>) o;
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, l.get(i));
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : String.valueOf(o).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            sb.append('"');
        }
    }
}
