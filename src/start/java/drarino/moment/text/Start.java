/*
 * Runs the whole app once through JUnit under Robolectric and prints what the main screen holds.
 * It starts the local image API server, launches the launcher activity, and waits until the latest
 * grid has items or its error layout shows. It then prints the server port, the tab titles, the
 * grid counts and the error state. The server is stopped in finally, so it is stopped even when a
 * lookup or the wait throws.
 */
package drarino.moment.text;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import imageapi.ImageApiServer;

/**
 * The start (not part of the test run): runs the app in its host, Robolectric, as Android starts
 * it, against the image API stand-in, and prints what the main screen holds.
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ImageApiServer server = Host.serve();
        try {
            Activity home = Host.launch();
            RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
            // Other tabs hold views with these same ids, so the error layout is looked up from the
            // grid's grandparent, which ties it to this grid's own screen.
            View error = ((ViewGroup) grid.getParent().getParent()).findViewById(R.id.ll_err);
            // settle's result is ignored: if neither condition holds within its time limit, the
            // printout reports whatever state was reached.
            Host.settle(() -> grid.getAdapter().getItemCount() > 0 || error.getVisibility() == View.VISIBLE);
            TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
            }
            System.out.println("Image API stand-in on 127.0.0.1:" + server.port());
            System.out.println("Tabs: " + titles);
            System.out.println("Latest grid: " + grid.getAdapter().getItemCount() + " thumbnails ("
                    + grid.getChildCount() + " laid out on screen)");
            System.out.println("Error layout: " + (error.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        } finally {
            server.stop();
        }
    }
}
