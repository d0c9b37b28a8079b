/*
 * Turns JSON replies from the server into the app's model objects, with one static method per kind
 * of reply, each given the whole reply JSONObject. Every method first rejects a null reply with
 * JSONException, and a reply that Util.Contains reports as having a "Warning" key with
 * ResponseIsWarningException. Most then fetch one required section, an object or array whose
 * absence makes org.json throw JSONException. They fill each field from an optional key and keep a
 * preset default when the key is not reported. Time strings pass through Util.TimeToInt before
 * they are stored. The reservation parser also has a side effect: it rewrites the saved login
 * through DBConfig.
 */
package ir.pelnolia.json;

import ir.pelnolia.database.DBConfig;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Ads;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.Customer;
import ir.pelnolia.objects.CustomerSearch;
import ir.pelnolia.objects.DayReserve;
import ir.pelnolia.objects.ExeptionDay;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.objects.GalleryFile;
import ir.pelnolia.objects.GalleryFolder;
import ir.pelnolia.objects.HeaddressInfo;
import ir.pelnolia.objects.Login;
import ir.pelnolia.objects.MyReserve;
import ir.pelnolia.objects.TimeReserve;
import ir.pelnolia.objects.Update;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.ResponseIsWarningException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every member is a static method that builds fresh lists or objects on each call,
 * so calls can come in any order and any number of times.
 */
public class Parser {

    /**
     * Builds one DayReserve per entry of the required "Days" array, in array order, each holding
     * the slots from its "Times" array. Before that it reads the required "HeaddressInfo" object
     * once into a HeaddressInfo, and it copies that object's "Name" into the stored login. A reply
     * with an empty "Days" array yields an empty list, not null.
     */
    public static ArrayList<DayReserve> parseGetReservesResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            // The warning test comes before any section is fetched, so a warning reply that lacks
            // "HeaddressInfo" or "Days" surfaces as ResponseIsWarningException and not as a
            // JSONException about a missing key.
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<DayReserve> days = new ArrayList<DayReserve>();
            // getJSONObject throws JSONException when "HeaddressInfo" is absent or not an object,
            // so this section is required even though every key inside it is optional.
            JSONObject objInfo = response.getJSONObject("HeaddressInfo");
            // Defaults used when a key is missing: all times 0, slot length 30, one chair per
            // shift, empty date, and zero lock hours and deposit. For example, a "HeaddressInfo"
            // holding only "Priod": 15 gives a HeaddressInfo with priod 15 and every other value
            // at these defaults.
            int startTimeAm = 0;
            int endTimeAm = 0;
            int startTimePm = 0;
            int endTimePm = 0;
            int priod = 30;
            int chairsAm = 1;
            int chairsPm = 1;
            String todayDate = "";
            int nowTime = 0;
            int lockHours = 0;
            int deposit = 0;

            // Store the headdress name in the saved login
            if (Util.Contains(objInfo, "Name"))
            {
                String headdressName = objInfo.getString("Name");

                // The new Login copies every field of the stored one except the headdress name,
                // which comes from the reply. Any exception while reading or saving it is caught
                // and dropped, including a NullPointerException when getLogin returns null, so the
                // reservation parse goes on either way.
                try {
                    DBConfig dbConfig = new DBConfig(MyApplication.getAppContext());
                    Login oldLogin = dbConfig.getLogin();

                    Login newLogin = new Login(oldLogin.getHeaddressId(), headdressName, oldLogin.getIsModir(),
                            oldLogin.getName(), oldLogin.getMobile(), oldLogin.getPass(), oldLogin.getMaxShowDays());
                    // The rebuilt Login is handed to insertLogin. Its effect on the stored row is
                    // decided by DBConfig.
                    dbConfig.insertLogin(newLogin);

                } catch (Exception ex) {

                }
            }

            // The four shift bounds and "CurrentTime" arrive as strings and are converted by
            // Util.TimeToInt, so nowTime and the bounds share whatever integer scale that method
            // produces.
            if (Util.Contains(objInfo, "StartTimeAm"))
            {
                String startTimeString = objInfo.getString("StartTimeAm");
                startTimeAm = Util.TimeToInt(startTimeString);
            }
            if (Util.Contains(objInfo, "EndTimeAm"))
            {
                String endTimeString = objInfo.getString("EndTimeAm");
                endTimeAm = Util.TimeToInt(endTimeString);
            }
            if (Util.Contains(objInfo, "StartTimePm"))
            {
                String startTimeString = objInfo.getString("StartTimePm");
                startTimePm = Util.TimeToInt(startTimeString);
            }
            if (Util.Contains(objInfo, "EndTimePm"))
            {
                String endTimeString = objInfo.getString("EndTimePm");
                endTimePm = Util.TimeToInt(endTimeString);
            }
            // "Priod", "ChairsAm", "ChairsPm", "LockHours" and "CustomerDeposit" are read with
            // getInt, which throws JSONException when the value is present but cannot be read as a
            // number.
            if (Util.Contains(objInfo, "Priod"))
            {
                priod = objInfo.getInt("Priod");
            }
            if (Util.Contains(objInfo, "ChairsAm"))
            {
                chairsAm = objInfo.getInt("ChairsAm");
            }
            if (Util.Contains(objInfo, "ChairsPm"))
            {
                chairsPm = objInfo.getInt("ChairsPm");
            }
            if (Util.Contains(objInfo, "TodayDate"))
            {
                todayDate = objInfo.getString("TodayDate");
            }
            if (Util.Contains(objInfo, "CurrentTime"))
            {
                String timeString = objInfo.getString("CurrentTime");
                nowTime = Util.TimeToInt(timeString);
            }
            if (Util.Contains(objInfo, "LockHours"))
            {
                lockHours = objInfo.getInt("LockHours");
            }
            if (Util.Contains(objInfo, "CustomerDeposit"))
            {
                deposit = objInfo.getInt("CustomerDeposit");
            }
            // A single HeaddressInfo instance is built here and passed to every DayReserve below,
            // so all days of one reply share the same object.
            HeaddressInfo headdressInfo = new HeaddressInfo(startTimeAm, endTimeAm, startTimePm, endTimePm, priod,
                    chairsAm, chairsPm, todayDate, nowTime, lockHours, deposit);
            // Unlike the keys inside each day, "Days" is required: if it is absent, getJSONArray
            // throws JSONException after the login side effect above has already run.
            JSONArray arrayDays = response.getJSONArray("Days");
            for (int i = 0; i < arrayDays.length(); i++)
            {
                String date = "";
                // A weekday of -1 marks a day entry with no "Weekday" key, and an empty date marks
                // one with no "Date" key.
                int weekday = -1;
                ArrayList<TimeReserve> times = new ArrayList<TimeReserve>();
                JSONObject currentDay = arrayDays.getJSONObject(i);
                if (Util.Contains(currentDay, "Date"))
                {
                    date = currentDay.getString("Date");
                }
                if (Util.Contains(currentDay, "Weekday"))
                {
                    weekday = currentDay.getInt("Weekday");
                }
                // A day without "Times" still yields a DayReserve, with an empty slot list.
                if (Util.Contains(currentDay, "Times"))
                {
                    JSONArray arrayTimes = currentDay.getJSONArray("Times");
                    for (int j = 0; j < arrayTimes.length(); j++)
                    {
                        // Each slot starts as value 0 with every flag false, and only the flags
                        // present in the entry are switched on. For example, {"Value": t,
                        // "IsFulled": true} gives a slot with TimeReserve value from TimeToInt(t),
                        // isFulled true, and isNormal, isClose and isMyReserve false.
                        int value = 0;
                        boolean isNormal = false;
                        boolean isClose = false;
                        boolean isMyReserve = false;
                        boolean isFulled = false;
                        JSONObject currentTime = arrayTimes.getJSONObject(j);
                        if (Util.Contains(currentTime, "Value"))
                        {
                            String time = currentTime.getString("Value");
                            value = Util.TimeToInt(time);
                        }
                        if (Util.Contains(currentTime, "IsNormal"))
                        {
                            isNormal = currentTime.getBoolean("IsNormal");
                        }
                        if (Util.Contains(currentTime, "IsClose"))
                        {
                            isClose = currentTime.getBoolean("IsClose");
                        }
                        if (Util.Contains(currentTime, "IsMyReserve"))
                        {
                            isMyReserve = currentTime.getBoolean("IsMyReserve");
                        }
                        if (Util.Contains(currentTime, "IsFulled"))
                        {
                            isFulled = currentTime.getBoolean("IsFulled");
                        }

                        // Slots are added in the order of the "Times" array. No sorting or
                        // duplicate check is done here.
                        TimeReserve time = new TimeReserve(value, isNormal, isClose, isMyReserve, isFulled);
                        times.add(time);
                    }
                }
                DayReserve day = new DayReserve(headdressInfo, date, weekday, times);
                days.add(day);
            }
            return days;
        }
    }

    /**
     * Reads the required "Update" object and returns null, rather than throwing, when it carries
     * no usable version or URL. Callers must therefore check for null before use.
     */
    public static Update parseForUpdate(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            JSONObject objUpdate = response.getJSONObject("Update");
            int version = 0;
            String url = "";
            String tozihat = "";
            if (Util.Contains(objUpdate, "Version"))
            {
                version = objUpdate.getInt("Version");
            }
            if (Util.Contains(objUpdate, "Url"))
            {
                url = objUpdate.getString("Url");
            }
            if (Util.Contains(objUpdate, "Tozihat"))
            {
                tozihat = objUpdate.getString("Tozihat");
            }
            // Either test alone gives null. {"Version": 5} with no "Url" leaves url "" and returns
            // null, and {"Version": 0, "Url": "x"} also returns null. Only a non-zero version with
            // a non-empty URL builds an Update; "Tozihat" may still be empty.
            if (version == 0 || url.equals("")) {
                return null;
            }
            Update update = new Update(version, url, tozihat);
            return update;
        }
    }

    /**
     * Reads the required "Ads" object into an Ads. The picture URL is the only field whose absence
     * cancels the result: the method returns null and the other fields are ignored.
     */
    public static Ads parseForAds(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            JSONObject objAds = response.getJSONObject("Ads");
            int event = 0;
            String content = "";
            String picUrl = "";
            String background = "";
            if (Util.Contains(objAds, "PicUrl"))
            {
                picUrl = objAds.getString("PicUrl");
            }
            if (Util.Contains(objAds, "Event"))
            {
                event = objAds.getInt("Event");
            }
            if (Util.Contains(objAds, "Content"))
            {
                content = objAds.getString("Content");
            }
            if (Util.Contains(objAds, "Background"))
            {
                background = objAds.getString("Background");
            }
            // {"Event": 3, "Content": "c"} with no "PicUrl" returns null, while {"PicUrl": "p"}
            // alone builds an Ads with event 0 and empty content and background.
            if (picUrl.equals("")) {
                return null;
            } else {
                Ads ads = new Ads(picUrl, event, content, background);
                return ads;
            }
        }
    }

    /**
     * Reads the required "FilterBarber" object. It always returns a new FilterBarber when no
     * exception occurs, even for an empty object, which gives id 0 and empty strings.
     */
    public static FilterBarber parseForFilterBarber(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }

            JSONObject objFilterBarber = response.getJSONObject("FilterBarber");
            int id = 0;
            String name = "";
            String tozihat = "";
            if (Util.Contains(objFilterBarber, "Id"))
            {
                id = objFilterBarber.getInt("Id");
            }
            if (Util.Contains(objFilterBarber, "Name"))
            {
                name = objFilterBarber.getString("Name");
            }
            if (Util.Contains(objFilterBarber, "Tozihat"))
            {
                tozihat = objFilterBarber.getString("Tozihat");
            }

            FilterBarber result = new FilterBarber(id, name, tozihat);
            return result;
        }
    }

    /**
     * Reads the top-level "ErrorLock" string. It never returns null: an absent key gives an empty
     * string, so callers can test with isEmpty or equals("").
     */
    public static String parseForErrorLock(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            String errorLock = "";
            if (Util.Contains(response, "ErrorLock"))
            {
                errorLock = response.getString("ErrorLock");
            }
            return errorLock;
        }
    }

    /**
     * Reads the top-level "ShowGallery" number as a flag. Only the value 1 gives true; 0, 2, any
     * other number or an absent key give false. A non-numeric value makes getInt throw
     * JSONException.
     */
    public static boolean parseForShowGallery(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            boolean showGallery = false;
            if (Util.Contains(response, "ShowGallery"))
            {
                int showGalleryFlag = response.getInt("ShowGallery");
                if (showGalleryFlag == 1) {
                    showGallery = true;
                } else {
                    showGallery = false;
                }
            }
            return showGallery;
        }
    }

    /**
     * Builds one Barber per entry of the required "Barbers" array, in array order. Missing keys
     * leave id 0, empty name and notes, and both shift flags false.
     */
    public static ArrayList<Barber> parseForBarbers(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<Barber> result = new ArrayList<Barber>();

            JSONArray arrayBarbers = response.getJSONArray("Barbers");
            for (int i = 0; i < arrayBarbers.length(); i++)
            {
                int id = 0;
                String name = "";
                boolean isAm = false;
                boolean isPm = false;
                String tozihat = "";
                JSONObject currentBarber = arrayBarbers.getJSONObject(i);
                if (Util.Contains(currentBarber, "Id"))
                {
                    id = currentBarber.getInt("Id");
                }
                if (Util.Contains(currentBarber, "Name"))
                {
                    name = currentBarber.getString("Name");
                }
                if (Util.Contains(currentBarber, "IsAm"))
                {
                    isAm = currentBarber.getBoolean("IsAm");
                }
                if (Util.Contains(currentBarber, "IsPm"))
                {
                    isPm = currentBarber.getBoolean("IsPm");
                }
                if (Util.Contains(currentBarber, "Tozihat"))
                {
                    tozihat = currentBarber.getString("Tozihat");
                }

                Barber barber = new Barber(id, name, isAm, isPm, tozihat);
                result.add(barber);
            }
            return result;
        }
    }

    /**
     * Follows the same reply layout as parseGetReservesResponse but keeps only the shift bounds
     * and slot length from "HeaddressInfo", and only the time value of each slot. It has no login
     * side effect.
     */
    public static ArrayList<ExeptionDay> parseGetExeptionsResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<ExeptionDay> days = new ArrayList<ExeptionDay>();
            JSONObject objInfo = response.getJSONObject("HeaddressInfo");
            int startTimeAm = 0;
            int endTimeAm = 0;
            int startTimePm = 0;
            int endTimePm = 0;
            // The slot length defaults to 30 here too, matching the reservation parser when
            // "Priod" is absent.
            int priod = 30;

            if (Util.Contains(objInfo, "StartTimeAm"))
            {
                String startTimeString = objInfo.getString("StartTimeAm");
                startTimeAm = Util.TimeToInt(startTimeString);
            }
            if (Util.Contains(objInfo, "EndTimeAm"))
            {
                String endTimeString = objInfo.getString("EndTimeAm");
                endTimeAm = Util.TimeToInt(endTimeString);
            }
            if (Util.Contains(objInfo, "StartTimePm"))
            {
                String startTimeString = objInfo.getString("StartTimePm");
                startTimePm = Util.TimeToInt(startTimeString);
            }
            if (Util.Contains(objInfo, "EndTimePm"))
            {
                String endTimeString = objInfo.getString("EndTimePm");
                endTimePm = Util.TimeToInt(endTimeString);
            }
            if (Util.Contains(objInfo, "Priod"))
            {
                priod = objInfo.getInt("Priod");
            }
            // The chair counts are set to 1 and the date, current time, lock hours and deposit to
            // empty or 0. Any of those keys present in the reply are not read, and one instance is
            // shared by every ExeptionDay of the reply.
            HeaddressInfo headdressInfo = new HeaddressInfo(startTimeAm, endTimeAm, startTimePm, endTimePm, priod,1,1, "", 0, 0, 0);
            JSONArray arrayDays = response.getJSONArray("Days");
            for (int i = 0; i < arrayDays.length(); i++)
            {
                String date = "";
                int weekday = -1;
                // Slots are reduced to their TimeToInt values. A slot entry without "Value" still
                // adds a 0, so the list length always equals the length of the "Times" array.
                ArrayList<Integer> times = new ArrayList<Integer>();
                JSONObject currentDay = arrayDays.getJSONObject(i);
                if (Util.Contains(currentDay, "Date"))
                {
                    date = currentDay.getString("Date");
                }
                if (Util.Contains(currentDay, "Weekday"))
                {
                    weekday = currentDay.getInt("Weekday");
                }
                if (Util.Contains(currentDay, "Times"))
                {
                    JSONArray arrayTimes = currentDay.getJSONArray("Times");
                    for (int j = 0; j < arrayTimes.length(); j++)
                    {
                        int value = 0;

                        JSONObject currentTime = arrayTimes.getJSONObject(j);
                        if (Util.Contains(currentTime, "Value"))
                        {
                            String time = currentTime.getString("Value");
                            value = Util.TimeToInt(time);
                        }
                        times.add(value);
                    }
                }
                ExeptionDay day = new ExeptionDay(headdressInfo, date, weekday, times);
                days.add(day);
            }
            return days;
        }
    }

    /**
     * Builds one MyReserve per entry of the required "Reserves" array. Unlike the slot parsers,
     * the date and time stay as the raw strings from the reply and are not passed through
     * Util.TimeToInt.
     */
    public static ArrayList<MyReserve> parseGetMyReservesResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<MyReserve> days = new ArrayList<MyReserve>();

            JSONArray arrayDays = response.getJSONArray("Reserves");
            for (int i = 0; i < arrayDays.length(); i++)
            {
                // "Id" is read as a long, so identifiers beyond the int range are kept. The amount
                // uses getInt and throws JSONException when it is present but not numeric.
                long id = 0;
                String date = "";
                String time = "";
                String tozihat = "";
                String barberName = "";
                int weekday = -1;
                int mablagh = 0;
                JSONObject currentDay = arrayDays.getJSONObject(i);
                if (Util.Contains(currentDay, "Id"))
                {
                    id = currentDay.getLong("Id");
                }
                if (Util.Contains(currentDay, "Date"))
                {
                    date = currentDay.getString("Date");
                }
                if (Util.Contains(currentDay, "Time"))
                {
                    time = currentDay.getString("Time");
                }
                if (Util.Contains(currentDay, "Mablagh"))
                {
                    mablagh = currentDay.getInt("Mablagh");
                }
                if (Util.Contains(currentDay, "Tozihat"))
                {
                    tozihat = currentDay.getString("Tozihat");
                }
                if (Util.Contains(currentDay, "Weekday"))
                {
                    weekday = currentDay.getInt("Weekday");
                }
                if (Util.Contains(currentDay, "BarberName"))
                {
                    barberName = currentDay.getString("BarberName");
                }

                MyReserve day = new MyReserve(id, date, weekday, time, mablagh, tozihat, barberName);
                days.add(day);
            }
            return days;
        }
    }

    /**
     * Only runs the null and warning checks shared by every parser, for replies whose content
     * needs no conversion.
     */
    public static JSONObject parseForWarning(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            // The same JSONObject passed in is returned, so the caller reads its fields directly.
            return response;
        }
    }

    /**
     * Builds one Customer per entry of the required "ListCustomers" array, pairing each customer's
     * own id with the id of the reservation in the entry. The time is kept as the raw string.
     */
    public static ArrayList<Customer> parseGetCustomersResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<Customer> customers = new ArrayList<Customer>();

            JSONArray arrayCustomers = response.getJSONArray("ListCustomers");
            for (int i = 0; i < arrayCustomers.length(); i++)
            {
                long id = 0;
                long reserveId = 0;
                String name = "";
                String mobile = "";
                String time = "";
                String tozihat = "";
                String barberName = "";
                boolean stateLock = false;
                // The visit state is an int defaulting to 0 when absent, while the lock state is a
                // boolean defaulting to false. The three counters also default to 0.
                int stateVisite = 0;

                int reserveCount = 0;
                int visitedCount = 0;
                int notVisitedCount = 0;
                int mablagh = 0;
                JSONObject currentCustomer = arrayCustomers.getJSONObject(i);

                if (Util.Contains(currentCustomer, "Id"))
                {
                    id = currentCustomer.getLong("Id");
                }
                if (Util.Contains(currentCustomer, "ReserveId"))
                {
                    reserveId = currentCustomer.getLong("ReserveId");
                }
                if (Util.Contains(currentCustomer, "Name"))
                {
                    name = currentCustomer.getString("Name");
                }
                if (Util.Contains(currentCustomer, "Mobile"))
                {
                    mobile = currentCustomer.getString("Mobile");
                }
                if (Util.Contains(currentCustomer, "Time"))
                {
                    time = currentCustomer.getString("Time");
                }
                if (Util.Contains(currentCustomer, "Tozihat"))
                {
                    tozihat = currentCustomer.getString("Tozihat");
                }
                if (Util.Contains(currentCustomer, "StateLock"))
                {
                    stateLock = currentCustomer.getBoolean("StateLock");
                }
                if (Util.Contains(currentCustomer, "StateVisite"))
                {
                    stateVisite = currentCustomer.getInt("StateVisite");
                }
                if (Util.Contains(currentCustomer, "ReserveCount"))
                {
                    reserveCount = currentCustomer.getInt("ReserveCount");
                }
                if (Util.Contains(currentCustomer, "VisitedCount"))
                {
                    visitedCount = currentCustomer.getInt("VisitedCount");
                }
                if (Util.Contains(currentCustomer, "NotVisitedCount"))
                {
                    notVisitedCount = currentCustomer.getInt("NotVisitedCount");
                }
                if (Util.Contains(currentCustomer, "BarberName"))
                {
                    barberName = currentCustomer.getString("BarberName");
                }
                if (Util.Contains(currentCustomer, "Mablagh"))
                {
                    mablagh = currentCustomer.getInt("Mablagh");
                }

                Customer altCustomer = new Customer(id, reserveId, name, mobile, time, tozihat, stateLock, stateVisite,
                        reserveCount, visitedCount, notVisitedCount, barberName, mablagh);
                customers.add(altCustomer);

                L.m(barberName);
            }
            return customers;
        }
    }

    /**
     * Reads the same "ListCustomers" key as parseGetCustomersResponse but builds CustomerSearch
     * objects. These carry the per-customer limits and dates and leave out the reservation, time,
     * notes, barber and amount fields.
     */
    public static ArrayList<CustomerSearch> parseGetSearchCustomersResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<CustomerSearch> customers = new ArrayList<CustomerSearch>();
            JSONArray arrayCustomers = response.getJSONArray("ListCustomers");
            for (int i = 0; i < arrayCustomers.length(); i++)
            {
                long id = 0;
                String name = "";
                String mobile = "";
                String lastReserveDate = "";
                String signupDate = "";
                boolean stateLock = false;
                int reserveCount = 0;
                int visitedCount = 0;
                int notVisitedCount = 0;
                // The two limit values default to 0 when absent, and the two dates default to
                // empty strings. Both dates are kept as raw strings.
                int maxReserveCount = 0;
                int maxReserveDays = 0;
                JSONObject currentCustomer = arrayCustomers.getJSONObject(i);

                if (Util.Contains(currentCustomer, "Id"))
                {
                    id = currentCustomer.getLong("Id");
                }
                if (Util.Contains(currentCustomer, "Name"))
                {
                    name = currentCustomer.getString("Name");
                }
                if (Util.Contains(currentCustomer, "Mobile"))
                {
                    mobile = currentCustomer.getString("Mobile");
                }
                if (Util.Contains(currentCustomer, "StateLock"))
                {
                    stateLock = currentCustomer.getBoolean("StateLock");
                }
                if (Util.Contains(currentCustomer, "ReserveCount"))
                {
                    reserveCount = currentCustomer.getInt("ReserveCount");
                }
                if (Util.Contains(currentCustomer, "VisitedCount"))
                {
                    visitedCount = currentCustomer.getInt("VisitedCount");
                }
                if (Util.Contains(currentCustomer, "NotVisitedCount"))
                {
                    notVisitedCount = currentCustomer.getInt("NotVisitedCount");
                }
                if (Util.Contains(currentCustomer, "MaxReserveCount"))
                {
                    maxReserveCount = currentCustomer.getInt("MaxReserveCount");
                }
                if (Util.Contains(currentCustomer, "MaxReserveDays"))
                {
                    maxReserveDays = currentCustomer.getInt("MaxReserveDays");
                }
                if (Util.Contains(currentCustomer, "LastReserveDate"))
                {
                    lastReserveDate = currentCustomer.getString("LastReserveDate");
                }
                if (Util.Contains(currentCustomer, "SignupDate"))
                {
                    signupDate = currentCustomer.getString("SignupDate");
                }
                CustomerSearch altCustomer = new CustomerSearch(id, name, mobile, stateLock,
                        reserveCount, visitedCount, notVisitedCount, maxReserveCount, maxReserveDays, lastReserveDate, signupDate);
                customers.add(altCustomer);
            }
            return customers;
        }
    }

    /**
     * Builds one GalleryFolder per entry of the required "Folders" array, in array order. An entry
     * with no keys gives id 0 with empty title and picture URL, and is still added.
     */
    public static ArrayList<GalleryFolder> parseGetGalleryFoldersResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<GalleryFolder> result = new ArrayList<GalleryFolder>();

            JSONArray array = response.getJSONArray("Folders");
            for (int i = 0; i < array.length(); i++)
            {
                int id = 0;
                String title = "";
                String picUrl = "";
                JSONObject current = array.getJSONObject(i);
                if (Util.Contains(current, "Id"))
                {
                    id = current.getInt("Id");
                }
                if (Util.Contains(current, "Title"))
                {
                    title = current.getString("Title");
                }
                if (Util.Contains(current, "PicUrl"))
                {
                    picUrl = current.getString("PicUrl");
                }
                GalleryFolder galleryFolder = new GalleryFolder(id, title, picUrl);
                result.add(galleryFolder);
            }
            return result;
        }
    }

    /**
     * Builds one GalleryFile per entry of the required "Files" array. It mirrors the folder parser
     * and adds a "Details" string, and every missing key leaves an empty string or 0.
     */
    public static ArrayList<GalleryFile> parseGetGalleryFilesResponse(JSONObject response) throws JSONException, ResponseIsWarningException {
        if (response == null) {
            throw new JSONException("Response is null.");
        } else {
            if (Util.Contains(response, "Warning")) {
                throw new ResponseIsWarningException("Response is a warning message!");
            }
            ArrayList<GalleryFile> result = new ArrayList<GalleryFile>();

            JSONArray array = response.getJSONArray("Files");
            for (int i = 0; i < array.length(); i++)
            {
                int id = 0;
                String title = "";
                String details = "";
                String picUrl = "";
                JSONObject current = array.getJSONObject(i);
                if (Util.Contains(current, "Id"))
                {
                    id = current.getInt("Id");
                }
                if (Util.Contains(current, "Title"))
                {
                    title = current.getString("Title");
                }
                if (Util.Contains(current, "Details"))
                {
                    details = current.getString("Details");
                }
                if (Util.Contains(current, "PicUrl"))
                {
                    picUrl = current.getString("PicUrl");
                }
                // Entries are added even when "PicUrl" is empty. Unlike parseForAds, this method
                // does no filtering, so callers receive one object per array element.
                GalleryFile galleryFile = new GalleryFile(id, title, details, picUrl);
                result.add(galleryFile);
            }
            return result;
        }
    }
}
