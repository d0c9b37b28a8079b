/*
 * Loads a barber's reserve data and fans it out to up to five optional listeners. With isOffline
 * set, it reads the JSON last cached in DBReserves. Otherwise it posts account and device fields
 * through TaskDone and waits for its callbacks. Both sources end in parseData, which parses every
 * section first and then calls each listener whose data is present. An online result is cached
 * only after the result listener has taken it, and a warning response clears the cache. Work
 * starts in the constructor.
 */
package ir.pelnolia.task;

import android.content.Context;
import android.os.Build;

import ir.pelnolia.callbacks.IAdsListener;
import ir.pelnolia.callbacks.IBarberListener;
import ir.pelnolia.callbacks.IGalleryListener;
import ir.pelnolia.callbacks.IResultLoadListener;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.callbacks.IUpdateListener;
import ir.pelnolia.database.DBReserves;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Ads;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.DayReserve;
import ir.pelnolia.objects.FilterBarber;
import ir.pelnolia.objects.Update;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLoadReserves {
    private Context context;
    private int barberId;
    private boolean isOffline;
    private IResultLoadListener taskDoneListener;
    private IUpdateListener updateListener;
    private IAdsListener adsListener;
    private IBarberListener barberListener;
    private IGalleryListener galleryListener;


    /**
     * Any listener may be null. The constructor starts loading immediately, so every listener must
     * be passed here.
     */
    public TaskLoadReserves(Context context, int barberId, IResultLoadListener taskDoneListener, IUpdateListener updateListener, IAdsListener adsListener, IBarberListener barberListener, IGalleryListener galleryListener, boolean isOffline) {
        this.context = context;
        this.barberId = barberId;
        this.isOffline = isOffline;
        this.taskDoneListener = taskDoneListener;
        this.updateListener = updateListener;
        this.adsListener = adsListener;
        this.barberListener = barberListener;
        this.galleryListener = galleryListener;
        taskRun();
    }

    private void taskRun() {

        if (isOffline) {
            // The offline path makes no network call and delivers results synchronously, before
            // the constructor returns.
            DBReserves db = new DBReserves(context);
            parseData(db.getContent());
        } else {
            Map<String, String> postData = new HashMap<>();
            // Numeric values become strings through concatenation with "". VersionApp is a fixed
            // literal, not read from the package.
            postData.put("HeaddressId", "" + Requestor.getHeaddressId());
            postData.put("Mobile", Requestor.getMobile());
            postData.put("Admin", "" + Requestor.getIsModir());
            postData.put("VersionApp", "1016");
            postData.put("SdkInt", "" + Build.VERSION.SDK_INT);
            postData.put("Pass", Requestor.getPass());
            postData.put("GcmId", Requestor.getGcmId());
            postData.put("Brand", Build.BRAND);
            postData.put("Model", Build.MODEL);
            postData.put("IMEI", Util.getIMEI(context));
            postData.put("BarberId", barberId + "");
            // The false argument suppresses the progress dialog. TaskDone queues the request right
            // away, and these callbacks run later when Volley answers.
            new TaskDone(context, new ITaskDoneListener() {


                @Override
                public void onTaskDone(JSONObject jObject) {
                    // A good response takes the same parseData path as cached data, so online and
                    // offline results reach listeners the same way.
                    parseData(jObject);
                }

                @Override
                public void onExeption(IOException exeption) {
                    // IO and JSON failures are forwarded unchanged.
                    if (taskDoneListener != null)
                        taskDoneListener.onExeption(exeption);
                }

                @Override
                public void onExeption(JSONException exeption) {
                    if (taskDoneListener != null)
                        taskDoneListener.onExeption(exeption);
                }

                @Override
                public void onExeption(ResponseIsWarningException exeption, JSONObject errorJson) {
                    // The cache is deleted only when a result listener is present, so with a null
                    // taskDoneListener the old cached content survives a warning.
                    if (taskDoneListener != null) {
                        taskDoneListener.onExeption(exeption, errorJson);
                        DBReserves db = new DBReserves(context);
                        db.deleteContent();
                    }
                }
            }, Requestor.URL_GET_RESERVES, postData, false);
        }
    }
    /**
     * Everything is parsed before any listener is called, so a parse failure reaches the result
     * listener as a JSONException, or a toast without one. The catch also traps exceptions thrown
     * inside the listeners.
     */
    private void parseData(JSONObject jObject) {
        try {
            Update update = Parser.parseForUpdate(jObject);
            Ads ads = Parser.parseForAds(jObject);

            FilterBarber filterBarber = Parser.parseForFilterBarber(jObject);
            ArrayList<Barber> barberList = Parser.parseForBarbers(jObject);

            String errorLock = Parser.parseForErrorLock(jObject);
            boolean showGallery = Parser.parseForShowGallery(jObject);
            ArrayList<DayReserve> listDays = Parser.parseGetReservesResponse(jObject);



            // The cache write comes after onResultLoaded returns and only online. If that listener
            // throws, the catch below runs and nothing is stored. Re-storing data that came from
            // the cache is avoided.
            if (taskDoneListener != null) {
                taskDoneListener.onResultLoaded(listDays, errorLock);
                if (!isOffline) {
                    DBReserves db = new DBReserves(context);
                    db.insert(jObject);
                }
            }
            // Update must be non-null to be delivered, and so must both barber values below. Ads
            // is passed on even when it is null.
            if (updateListener != null && update != null) {
                updateListener.onUpdate(update);
            }
            if (adsListener != null) {
                adsListener.onGetAds(ads);
            }
            if (barberListener != null && filterBarber != null && barberList != null) {
                barberListener.onGetBarber(filterBarber, barberList);
            }
            // showGallery is a primitive, so it is always delivered when a gallery listener
            // exists.
            if (galleryListener != null) {
                galleryListener.onGetShowGallery(showGallery);
            }
        } catch (Exception e) {
            // The caught exception's toString becomes the JSONException message. Without a result
            // listener, the error_json_exception string goes to L.t instead.
            if (taskDoneListener != null)
                taskDoneListener.onExeption(new JSONException(String.valueOf(e)));
            else
                L.t(context, context.getString(R.string.error_json_exception));
        }
    }
}
