/*
 * Collects the helpers the list tests share. They find a tab fragment's view, its RecyclerView and
 * item count, tap a row with a real touch sequence, call a SwipeRefreshLayout's refresh listener
 * and read its refreshing state. answering starts a local HTTP server that returns one fixed body
 * and makes it the JVM's HTTP proxy.
 */
package drarino.moment.text.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import drarino.moment.text.R;

final class ListScreens {
    /**
     * Returns the view of the first attached fragment of the given type, or null if there is none.
     */
    static View tab(Activity home, Class<?> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    static RecyclerView list(View screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    static int count(View screen) {
        return list(screen).getAdapter().getItemCount();
    }

    /**
     * Sends a down and then, 50 ms later, an up at the row's centre, so the list handles it as a
     * finger tap; index counts only laid-out rows, since getChildAt covers only those.
     */
    static void tap(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        // getX and getY are relative to the list, which is the coordinate space the list's
        // dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The widget's own call when a pull ends (its animation never ends undrawn). */
    static void pull(View screen) throws Exception {
        // mListener is the widget's private listener field, read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    static boolean refreshing(View screen) {
        return ((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** Answers body to everything; the JVM's proxy points at it. */
    static HttpServer answering(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The declared length is body.length(), so bodies must be ASCII for it to equal the
            // number of bytes written.
            ex.sendResponseHeaders(200, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        server.start();
        // Setting http.proxyHost and http.proxyPort sends the JVM's plain HTTP requests to this
        // server whatever host they name; the properties stay set after the server stops.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return server;
    }
}
