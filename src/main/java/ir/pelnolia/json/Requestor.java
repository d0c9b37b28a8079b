/*
 * Collects the server endpoints, request parameter names and a few app constants in one place, and
 * reads the signed-in user's stored details for building requests. Each endpoint is the server
 * base joined with a script path, computed once when the class loads. The getters each open a
 * fresh DBConfig and read what is saved at call time, falling back to fixed defaults when nothing
 * is stored. CUSTOMER_DEPOSIT is public mutable static state that the menu reads each time its
 * drawer opens.
 */
package ir.pelnolia.json;

import ir.pelnolia.database.DBConfig;
import ir.pelnolia.objects.Login;
import ir.pelnolia.rokh2.MyApplication;

public class Requestor {

    /** The server's address: the system property "rokh2.server", by default the shop's server. */
    private static final String URL_SERVER = System.getProperty("rokh2.server", "https://server.example/headdress/");

    /**
     * These are plain string joins, so the base must end with "/". With the default base this
     * gives ".../headdress/GetHeaddressByCode.php", while a property value without the trailing
     * slash would run the path and the script name together.
     */
    public static final String URL_GET_HEADDRESS_BY_CODE = URL_SERVER + "GetHeaddressByCode.php";
    public static final String URL_GET_GALLERY_FOLDERS = URL_SERVER + "GetGalleryFolders.php";
    public static final String URL_ADD_GALLERY_FOLDER = URL_SERVER + "AddGalleryFolder.php";
    public static final String URL_EDIT_GALLERY_FOLDER = URL_SERVER + "EditGalleryFolder.php";
    public static final String URL_REMOVE_GALLERY_FOLDER = URL_SERVER + "RemoveGalleryFolder.php";
    public static final String URL_GET_GALLERY_FILES = URL_SERVER + "GetGalleryFiles.php";
    public static final String URL_ADD_GALLERY_FILE = URL_SERVER + "AddGalleryFile.php";
    public static final String URL_EDIT_GALLERY_FILE = URL_SERVER + "EditGalleryFile.php";
    public static final String URL_REMOVE_GALLERY_FILE = URL_SERVER + "RemoveGalleryFile.php";
    public static final String URL_ADD_BARBER = URL_SERVER + "AddBarber.php";
    public static final String URL_EDIT_BARBER = URL_SERVER + "EditBarber.php";
    public static final String URL_REMOVE_BARBER = URL_SERVER + "RemoveBarber.php";
    public static final String URL_GET_EXEPTION = URL_SERVER + "GetExeption.php";
    public static final String URL_ADD_EXEPTION = URL_SERVER + "AddExeption.php";
    public static final String URL_REMOVE_EXEPTION = URL_SERVER + "RemoveExeption.php";
    public static final String URL_CHECK_LOGIN = URL_SERVER + "CheckLogin.php";
    public static final String URL_GET_ABOUT = URL_SERVER + "GetAboutHeaddress.php";


    public static final String URL_GET_CUSTOMERS = URL_SERVER + "GetCustomers.php";
    public static final String URL_GET_SEARCH_CUSTOMERS = URL_SERVER + "GetSearchCustomers.php";
    public static final String URL_REMOVE_CUSTOMER = URL_SERVER + "RemoveCustomer.php";
    public static final String URL_GET_SETTINGS = URL_SERVER + "GetSettings.php";
    public static final String URL_GET_RESERVES = URL_SERVER + "GetReserves.php";
    public static final String URL_GET_MY_RESERVES = URL_SERVER + "GetMyReserves.php";
    public static final String URL_CANCEL_RESERVED = URL_SERVER + "CancelReserved.php";
    public static final String URL_SET_MAX_SHOW_DAYS = URL_SERVER + "SetMaxShowDays.php";
    public static final String URL_SET_DEFAULT_SIGNUP = URL_SERVER + "SetDefaultSignup.php";
    public static final String URL_SET_LOCK = URL_SERVER + "SetLock.php";
    public static final String URL_SET_ACCOUNT = URL_SERVER + "SetAccount.php";
    public static final String URL_SET_ABOUT_HEADDRESS = URL_SERVER + "SetAboutHeaddress.php";
    public static final String URL_SET_RESERVE = URL_SERVER + "SetReserve.php";
    /**
     * Unlike the other endpoints, this one points into a subfolder. The menu opens it in a browser
     * with the id, mobile and password as query parameters rather than posting them.
     */
    public static final String URL_DEPOSIT = URL_SERVER + "PayCustomer/index.php";
    public static final String URL_SIGNUP = URL_SERVER + "Signup.php";
    public static final String URL_EDIT_CUSTOMER = URL_SERVER + "EditCustomerForAdmin.php";
    public static final String URL_TAMDID = URL_SERVER + "Tamdid.php";
    public static final String URL_SEND_OPINION = URL_SERVER + "SendOpinion.php";
    public static final String URL_UPDATE = URL_SERVER + "Update.php";
    public static final String URL_SEND_MESSAGE = URL_SERVER + "SendGcmMessage.php";
    public static final String URL_SET_VISITE = URL_SERVER + "SetVisite.php";
    public static final String URL_REPORT = URL_SERVER + "Report.php";

    public static final String APP_NAME = "Rokh2";
    /**
     * Resolves to "Android/data/com.example.android.apps/Rokh2", so the last segment follows
     * APP_NAME.
     */
    public static final String UPDATE_PATH = "Android/data/com.example.android.apps/" + APP_NAME;

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * These values equal the keys that the menu's update request writes as literals, so renaming
     * one here does not change that request.
     */
    public static final String PARAM_HEADDRESS_ID = "HeaddressId";
    public static final String PARAM_MOBILE = "Mobile";
    public static final String PARAM_PASS = "Pass";
    public static final String PARAM_ADMIN = "Admin";

    /**
     * Returns 0 when no login is stored. Each call builds a new DBConfig and queries it, so a
     * caller that needs several values reads the store once per value.
     */
    public static int getHeaddressId(){
        DBConfig db = new DBConfig(MyApplication.getAppContext());
        Login login = db.getLogin();
        return login == null ? 0 : login.getHeaddressId();
    }

    public static int getIsModir(){
        DBConfig db = new DBConfig(MyApplication.getAppContext());
        Login login = db.getLogin();
        // With no stored login this reports 1, the same value the menu treats as the admin role.
        return login == null ? 1 : login.getIsModir();
    }

    public static String getMobile(){
        DBConfig db = new DBConfig(MyApplication.getAppContext());
        Login login = db.getLogin();
        // Returns an empty string rather than null when no login exists, so callers can append or
        // URL-encode the result without a null check.
        return login == null ? "" : login.getMobile();
    }

    public static String getPass(){
        DBConfig db = new DBConfig(MyApplication.getAppContext());
        Login login = db.getLogin();
        return login == null ? "" : login.getPass();
    }

    public static String getGcmId(){
        DBConfig db = new DBConfig(MyApplication.getAppContext());
        String id = db.getGcmId();
        // A null id from the store becomes an empty string, matching the other string getters.
        return id == null ? "" : id;
    }

    /**
     * Shared and unsynchronised. It is read on the UI thread when the menu drawer opens, and it
     * starts at 0, so the menu shows a zero balance until something assigns it.
     */
    public static int CUSTOMER_DEPOSIT = 0;
}
