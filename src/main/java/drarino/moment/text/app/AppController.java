package drarino.moment.text.app;

import android.content.Context;
import android.content.Intent;
import android.support.d.b;
import android.widget.Toast;

import com.a.a.a.k;
import com.a.a.l;
import com.a.a.m;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;

import drarino.moment.text.R;
import drarino.moment.text.activity.Home;

/**
 * Application object, one per process. It holds the request queue and analytics tracker that the
 * rest of the app reaches through getInstance.
 */
public class AppController extends b {
    public static final String TAG = AppController.class
            .getSimpleName();
    private m requestQueue;
    private static AppController instance;
    private h tracker;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(l<T> req) {
        req.a((Object) TAG);
        getRequestQueue().a(req);
    }

    public void trackScreen(String screendName) {
        h tracker = getDefaultTracker();
        tracker.a(screendName);
        tracker.a(new e.c().a());
        d.a((Context) this).f();
    }

    public m getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context so the queue never holds on to an activity. It is built
            // on first use and reused after that.
            requestQueue = k.a(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Synchronized so two threads cannot both see null and build separate trackers.
     */
    synchronized public h getDefaultTracker() {
        if (tracker == null) {
            d analytics = d.a((Context) this);
            analytics.a(false);
            tracker = analytics.a(R.xml.app_tracker); // xml/app_tracker.xml

        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance is non-null for anything that runs after startup.
        instance = this;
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
        startActivity(new Intent(this, Home.class));
        Toast.makeText(instance, "onTerminate APP!", Toast.LENGTH_SHORT).show();

    }
}
