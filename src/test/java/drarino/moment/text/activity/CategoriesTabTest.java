/*
 * Tests the categories tab against the local image API server. One test covers its three rows,
 * saving them to the database, and the extras a tap sends to the gallery. Another covers a pull
 * that fetches again and a malformed answer that is toasted while the readable entry is kept. A
 * third covers the error layout, shown only while a tab is empty, its reload link, and a relaunch
 * with the server down that shows cached rows. Each test starts its own server, and stop closes
 * whichever one the field last holds.
 */
package drarino.moment.text.activity;

import static drarino.moment.text.activity.ListScreens.count;
import static drarino.moment.text.activity.ListScreens.list;
import static drarino.moment.text.activity.ListScreens.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import drarino.moment.text.Host;
import drarino.moment.text.R;
import drarino.moment.text.helper.DatabaseHelper;
import imageapi.ImageApiServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTabTest {
    private ImageApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void categoriesTabListsSavesAndOpensTheTappedCategory() throws Exception {
        server = Host.serve();
        Activity home = Host.launch();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView rows = list(tab(home, CategoriesFragment.class));
        // Waiting for the third row's image drawable as well as three rows makes sure the
        // thumbnails have loaded before the rows are read.
        assertTrue(Host.settle(() -> rows.getChildCount() == 3
                && ((ImageView) rows.getChildAt(2).findViewById(R.id.imageView)).getDrawable() != null));
        String[] names = {"Nature", "City Lights", "Abstract Art"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_cat_name)).getText());
        }
        // The fetched categories are also stored, so the cursor from getCategories holds three
        // rows.
        assertEquals(3, new DatabaseHelper(home).getCategories().getCount());
        // Rows 1 and 2 are tapped; each must send a cat_id one above its row index and that row's
        // name, e.g. row 2 sends cat_id 3 and "Abstract Art".
        for (int i = 1; i < 3; i++) {
            ListScreens.tap(rows, i);
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(CategoryGalleryActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(i + 1, open.getIntExtra("cat_id", 0));
            assertEquals(names[i], open.getStringExtra("name"));
        }
    }

    @Test
    public void pullFetchesAgainAndABadAnswerIsReported() throws Exception {
        server = Host.serve();
        Activity home = Host.launch();
        View screen = tab(home, CategoriesFragment.class);
        // The first load must have finished refreshing so the pull below is measured on its own.
        assertTrue(Host.settle(() -> count(screen) == 3 && !ListScreens.refreshing(screen)));
        ListScreens.pull(screen);
        assertTrue(Host.settle(() -> !ListScreens.refreshing(screen)));
        // After the pull settles the same three categories are shown, not six, so a refresh
        // replaces the list rather than appending to it.
        assertEquals(3, count(screen));
        // Every request now gets one valid category and one whose id is not a number; the test
        // expects the error toast and a single row, the entry read before the bad one.
        HttpServer bad = ListScreens.answering("[{\"id\":2,\"image\":\"\",\"name\":\"City\"},{\"id\":\"seven\"}]");
        ListScreens.pull(screen);
        RecyclerView rows = list(screen);
        assertTrue(Host.settle(() -> ShadowToast.showedToast("JSONParser Error") && rows.getChildCount() == 1));
        ListScreens.tap(rows, 0);
        // The one remaining row is the valid entry, so tapping it sends cat_id 2.
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("cat_id", 0));
        bad.stop(0);
    }

    @Test
    public void tabsShowTheErrorLayoutOnlyWhenEmptyAndReloadFetches() throws Exception {
        // Starting then stopping the server leaves the app aimed at a closed port, so every first
        // load fails.
        server = Host.serve();
        server.stop();
        Activity home = Host.launch();
        Class<?>[] tabs = {ImageListFragment.class, CategoriesFragment.class};
        // Counts once loaded: 18 latest images and 3 categories.
        int[] full = {18, 3};
        for (int i = 0; i < 2; i++) {
            View error = tab(home, tabs[i]).findViewById(R.id.ll_err);
            // Both tabs show their error layout while they hold nothing.
            assertTrue(Host.settle(() -> error.getVisibility() == View.VISIBLE));
        }
        // A new server is started before the reloads so the retried fetches succeed.
        server = Host.serve();
        for (int i = 0; i < 2; i++) {
            View screen = tab(home, tabs[i]), error = screen.findViewById(R.id.ll_err);
            screen.findViewById(R.id.tv_Reload).performClick();
            // The reload click hides the error layout at once, before any answer arrives.
            assertEquals(View.GONE, error.getVisibility());
            // Copied to a local so the lambda captures an effectively final value.
            int all = full[i];
            assertTrue(Host.settle(() -> count(screen) == all && !ListScreens.refreshing(screen)));
        }
        server.stop();
        // Relaunching with the server stopped shows the rows saved by the earlier loads at once.
        // Once the failing fetch ends, the error layout stays hidden and the count is unchanged.
        Activity again = Host.launch();
        for (int i = 0; i < 2; i++) {
            View screen = tab(again, tabs[i]);
            assertEquals(full[i], count(screen));
            assertTrue(Host.settle(() -> !ListScreens.refreshing(screen)));
            assertEquals(View.GONE, screen.findViewById(R.id.ll_err).getVisibility());
            assertEquals(full[i], count(screen));
        }
    }
}
