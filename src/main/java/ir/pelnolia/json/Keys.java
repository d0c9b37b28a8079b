/*
 * Holds string key constants, grouped into nested interfaces so each group reads as one endpoint's
 * set of field keys. Nothing here runs; callers refer to a value as Keys.Group.KEY_X. Each value
 * is a compile-time constant, so Java copies it into every class that uses it, and a change here
 * takes effect only after those classes are recompiled too.
 */
package ir.pelnolia.json;

/**
 * The nested interfaces only act as namespaces. Because of that, the same simple name can carry a
 * different meaning per group, as KEY_NAME does in EndPointLogin, EndPointGetCustomers,
 * EndPointGetSettings and EndPointAbout.
 */
public interface Keys {


    /**
     * Every field in an interface is implicitly public, static and final, so the modifiers written
     * on each line add nothing but do no harm.
     */
    public interface EndPointLogin {
        public final static String KEY_NAME = "Name";
        public final static String KEY_MOBILE = "Mobile";
        public final static String KEY_PASS = "Pass";
        /**
         * The "MaxShowDays" text also appears twice in EndPointGetSettings; editing one copy
         * leaves the others unchanged.
         */
        public final static String KEY_MAX_SHOW_DAYS = "MaxShowDays";

    }

    /**
     * Keys for one large response that mixes several nested levels. Names with a BARBER_ or
     * HEADDRESS_ prefix point at fields read inside those sub-objects rather than at the top
     * level.
     */
    public interface EndPointGetReservesAndExeptions {

        public final static String KEY_BARBERS = "Barbers";
        public final static String KEY_DATE = "Date";
        public final static String KEY_TIMES = "Times";
        public final static String KEY_DAYS = "Days";
        public final static String KEY_EVENT = "Event";
        public final static String KEY_BACKGROUND = "Background";
        public final static String KEY_ADS = "Ads";
        public final static String KEY_VERSION = "Version";
        public final static String KEY_UPDATE = "Update";
        public final static String KEY_CONTENT = "Content";
        public final static String KEY_URL = "Url";
        public final static String KEY_PIC_URL = "PicUrl";
        public final static String KEY_HEADDRESS_INFO = "HeaddressInfo";
        /**
         * KEY_HEADDRESS_NAME and KEY_BARBER_NAME both hold "Name". This works because each is read
         * on a different nested object, so the two constants must stay separate even though their
         * text matches.
         */
        public final static String KEY_HEADDRESS_NAME = "Name";
        public final static String KEY_BARBER_ID = "Id";
        public final static String KEY_BARBER_NAME = "Name";
        public final static String KEY_BARBER_IS_AM = "IsAm";
        public final static String KEY_BARBER_IS_PM = "IsPm";
        /**
         * KEY_BARBER_TOZIHAT and KEY_TOZIHAT share the text "Tozihat" in the same way. The prefix
         * only tells which object the caller is reading.
         */
        public final static String KEY_BARBER_TOZIHAT = "Tozihat";
        public final static String KEY_TOZIHAT = "Tozihat";
        public final static String KEY_WEEK_DAY = "Weekday";
        public final static String KEY_VALUE = "Value";
        public final static String KEY_IS_NORMAL = "IsNormal";
        public final static String KEY_IS_CLOSE = "IsClose";
        public final static String KEY_IS_FULLED = "IsFulled";
        public final static String KEY_IS_MY_RESERVE = "IsMyReserve";
        /**
         * The AM and PM start and end keys come in matching pairs. Code that reads one half of a
         * pair most likely expects the other half to be there.
         */
        public final static String KEY_START_TIME_PM = "StartTimePm";
        public final static String KEY_END_TIME_PM = "EndTimePm";
        public final static String KEY_START_TIME_AM = "StartTimeAm";
        public final static String KEY_END_TIME_AM = "EndTimeAm";
        public final static String KEY_CHAIRS_AM = "ChairsAm";
        public final static String KEY_CHAIRS_PM = "ChairsPm";
        /**
         * TodayDate and CurrentTime give a time reference from the same response as the
         * reservation data, distinct from any clock on the device.
         */
        public final static String KEY_TODAY_DATE = "TodayDate";
        public final static String KEY_CURRENT_TIME = "CurrentTime";
        public final static String KEY_PRIOD = "Priod";
        /**
         * The constant name and its text differ: KEY_DEPOSIT looks up "CustomerDeposit". Keys are
         * compared as exact, case-sensitive strings.
         */
        public final static String KEY_DEPOSIT = "CustomerDeposit";
        public final static String KEY_ERROR_LOCK = "ErrorLock";
        public final static String KEY_SHOW_GALLERY = "ShowGallery";
        public final static String KEY_FILTER_BARBER = "FilterBarber";
        public final static String KEY_LOCK_HOURS = "LockHours";

    }

    /**
     * These four keys describe one reservation slot. KEY_DATE and KEY_WEEK_DAY use the same text
     * as the matching keys in EndPointGetReservesAndExeptions.
     */
    public interface EndPointSetReserve {
        public final static String KEY_DATE = "Date";
        /**
         * The text "ToMillis" appears only here among all the groups.
         */
        public final static String KEY_TO_MILLIS = "ToMillis";
        public final static String KEY_TIME = "Time";
        public final static String KEY_WEEK_DAY = "Weekday";
    }


    /**
     * KEY_LIST_CUSTOMERS names the container, and the other keys are read on each entry in it.
     * KEY_ID and KEY_RESERVE_ID are different fields on the same entry.
     */
    public interface EndPointGetCustomers {
        public final static String KEY_LIST_CUSTOMERS = "ListCustomers";
        public final static String KEY_ID = "Id";
        public final static String KEY_NAME = "Name";
        public final static String KEY_MAX_RESERVE_DAYS = "MaxReserveDays";
        public final static String KEY_MAX_RESERVE_COUNT = "MaxReserveCount";
        public final static String KEY_RESERVE_ID = "ReserveId";
        public final static String KEY_TIME = "Time";
        public final static String KEY_RESERVE_COUNT = "ReserveCount";
        public final static String KEY_NOT_VISITED_COUNT = "NotVisitedCount";
        public final static String KEY_VISITED_COUNT = "VisitedCount";
        public final static String KEY_BARBER_NAME = "BarberName";
        public final static String KEY_LAST_RESERVE_DATE = "LastReserveDate";
        public final static String KEY_SIGN_UP_DATE = "SignupDate";
        /**
         * Two state keys, "StateVisite" and "StateLock", sit beside the visit and reserve
         * counters.
         */
        public final static String KEY_STATE_VISITE = "StateVisite";
        public final static String KEY_STATE_LOCK = "StateLock";
        public final static String KEY_MOBILE = "Mobile";
        public final static String KEY_TOZIHAT = "Tozihat";

    }

    /**
     * KEY_RESERVES names the container, and the other keys are read on each reserve in it.
     */
    public interface EndPointGetMyReserves {
        public final static String KEY_RESERVES = "Reserves";
        public final static String KEY_BARBER_NAME = "BarberName";
        public final static String KEY_ID = "Id";
        public final static String KEY_DATE = "Date";
        public final static String KEY_TIME = "Time";
        public final static String KEY_MABLAGH = "Mablagh";
        public final static String KEY_TOZIHAT = "Tozihat";
        public final static String KEY_WEEK_DAY = "Weekday";
    }

    /**
     * Settings keys include one per weekday (Fr through Th) and an AM and PM time window. Several
     * of them repeat text used by other groups.
     */
    public interface EndPointGetSettings {
        public final static String KEY_NAME = "Name";
        public final static String KEY_MABLAGH = "Mablagh";
        public final static String KEY_TEL = "Tel";
        public final static String KEY_ADDRESS = "Address";
        public final static String KEY_LINK = "Link";
        public final static String KEY_LINK_NAME = "LinkName";
        public final static String KEY_FR = "Fr";
        public final static String KEY_SA = "Sa";
        public final static String KEY_SU = "Su";
        public final static String KEY_MO = "Mo";
        public final static String KEY_TU = "Tu";
        public final static String KEY_WE = "We";
        public final static String KEY_TH = "Th";
        public final static String KEY_HEADDRESS_INFO = "HeaddressInfo";
        public final static String KEY_DEFAULT_SIGNUP = "DefaultSignup";
        /**
         * KEY_MAX_SHOW_DAYS and KEY_DEF_MAX_SHOW_DAYS hold the same text. The DEF_ prefix only
         * tells the caller which object to read, for example the one found under
         * KEY_DEFAULT_SIGNUP.
         */
        public final static String KEY_MAX_SHOW_DAYS = "MaxShowDays";
        public final static String KEY_TOZIHAT = "Tozihat";
        /**
         * KEY_DEF_RESERVE_COUNT maps to "ReserveCount", the same text as KEY_RESERVE_COUNT in
         * EndPointGetCustomers and EndPointReport.
         */
        public final static String KEY_DEF_RESERVE_COUNT = "ReserveCount";
        public final static String KEY_DEF_MAX_SHOW_DAYS = "MaxShowDays";
        public final static String KEY_DEF_MAX_RESERVE_DAYS = "MaxReserveDays";
        public final static String KEY_DEF_LOCK = "Lock";
        public final static String KEY_BARBERS = "Barbers";
        public final static String KEY_BARBER_NAME = "Name";
        public final static String KEY_BARBER_ID = "Id";
        public final static String KEY_BARBER_IS_AM = "IsAm";
        public final static String KEY_BARBER_IS_PM = "IsPm";
        public final static String KEY_LOCK_HOURS = "LockHours";
        public final static String KEY_LOCK_CANCEL = "LockCancel";
        public final static String KEY_IS_ACTIVE_PAY = "IsActivePay";
        public final static String KEY_START_TIME_PM = "StartTimePm";
        public final static String KEY_END_TIME_PM = "EndTimePm";
        public final static String KEY_START_TIME_AM = "StartTimeAm";
        public final static String KEY_END_TIME_AM = "EndTimeAm";
        public final static String KEY_PRIOD = "Priod";

    }

    /**
     * Contact fields for an about response. This group is the only one besides EndPointLogin to
     * use "Mobile".
     */
    public interface EndPointAbout {
        public final static String KEY_NAME = "Name";
        public final static String KEY_MOBILE = "Mobile";
        public final static String KEY_TEL = "Tel";
        public final static String KEY_ADDRESS = "Address";
        public final static String KEY_TOZIHAT = "Tozihat";
    }

    /**
     * Report keys. A date range plus counters.
     */
    public interface EndPointReport {
        public final static String KEY_START_DATE = "StartDate";
        public final static String KEY_END_DATE = "EndDate";
        public final static String KEY_RESERVE_COUNT = "ReserveCount";
        public final static String KEY_SIGNUP_COUNT = "SignupCount";
        public final static String KEY_SEND_GCM_COUNT = "SendGCMCount";
        /**
         * There are two cancel counters: one counted by reserve date and one by cancel date. They
         * can differ for the same range.
         */
        public final static String KEY_CANCEL_COUNT_BY_RESERVE_DATE = "CancelCountByReserveDate";
        public final static String KEY_CANCEL_COUNT_BY_CANCEL_DATE = "CancelCountByCancelDate";
        public final static String KEY_VISITED_COUNT = "VisitedCount";
        public final static String KEY_NOT_VISITED_COUNT = "NotVisitedCount";
        public final static String KEY_UNKNOWN_COUNT = "UnknownCount";
        public final static String KEY_LOCK_COUNT = "LockCount";
    }


    /**
     * Folder list keys. KEY_GALLERY_FOLDERS names the container, and the Id, Title and PicUrl keys
     * are read on each folder.
     */
    public interface EndPointGetGalleryFolders {
        public final static String KEY_GALLERY_FOLDERS = "Folders";
        public final static String KEY_GALLERY_FOLDER_ID = "Id";
        public final static String KEY_GALLERY_FOLDER_TITLE = "Title";
        public final static String KEY_GALLERY_FOLDER_PIC_URL = "PicUrl";
    }

    /**
     * File list keys follow the same pattern as the folder keys and add KEY_GALLERY_FILE_DETAILS.
     */
    public interface EndPointGetGalleryFiles {
        public final static String KEY_GALLERY_FILES = "Files";
        public final static String KEY_GALLERY_FILE_ID = "Id";
        public final static String KEY_GALLERY_FILE_TITLE = "Title";
        public final static String KEY_GALLERY_FILE_PIC_URL = "PicUrl";
        public final static String KEY_GALLERY_FILE_DETAILS = "Details";
    }

    /**
     * A single-key group. A response carrying "Warning" can be checked for without knowing which
     * endpoint produced it.
     */
    public interface EndPointWarning {
        public final static String KEY_WARNING = "Warning";
    }
}
