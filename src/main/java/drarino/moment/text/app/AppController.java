/*
 * Application subclass that keeps itself in a static field when the process starts, so other code
 * can reach it through getInstance. It creates one Volley request queue and one analytics tracker
 * on first use, and shares them with its callers. Every request added through addToRequestQueue
 * gets this class's name as its tag. trackScreen sends a screen view and pushes queued hits out at
 * once. getInstance returns null until onCreate has run.
 */
package drarino.moment.text.app;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import drarino.moment.text.R;
import drarino.moment.text.activity.Home;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class
            .getSimpleName();
    private RequestQueue requestQueue;
    /**
     * Set only in onCreate; any call to getInstance before that returns null.
     */
    private static AppController instance;
    private Tracker tracker;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // A shared tag lets one cancelAll(TAG) call on the queue cancel every request added here.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Sends queued hits now rather than waiting for the next periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue never holds on to an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(false);
            tracker = analytics.newTracker(R.xml.app_tracker); // xml/app_tracker.xml

        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Creates the tracker at startup, so trackScreen finds it already built.
        getDefaultTracker();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(instance, "LowMemory !", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The Application is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Toast.makeText(instance, "onTerminate APP!", Toast.LENGTH_SHORT).show();

    }
}
