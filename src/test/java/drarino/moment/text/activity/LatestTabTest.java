/*
 * Tests the latest-images tab. It pages in images as the grid scrolls, 18 at first and 20 in all,
 * shows the loading toast, hides the floating button on scrolling down and shows it on scrolling
 * up. Every image is cached, and a relaunch refreshes from the server. A second test checks that a
 * pull starts paging over at 18 and that the four column menu items set spans 1 to 4.
 */
package drarino.moment.text.activity;

import static drarino.moment.text.activity.ListScreens.count;
import static drarino.moment.text.activity.ListScreens.list;
import static drarino.moment.text.activity.ListScreens.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
public class LatestTabTest {
    private ImageApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void latestTabPagesInEveryImageCachesThemAndMovesTheFab() throws Exception {
        server = Host.serve();
        Activity home = Host.launch();
        View screen = tab(home, ImageListFragment.class);
        RecyclerView grid = list(screen);
        // The first thumbnail's drawable must be set too, so image loading is done before the grid
        // is checked.
        assertTrue(Host.settle(() -> count(screen) == 18
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null));
        // The grid starts with three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(ShadowToast.showedToast("loading more..."));
        View fab = home.findViewById(R.id.fab);
        // A 3000 px downward scroll reaches the end of the grid, which loads the next page (20 in
        // all) and hides the floating button.
        grid.scrollBy(0, 3000);
        assertEquals(View.GONE, fab.getVisibility());
        assertTrue(Host.settle(() -> count(screen) == 20));
        // A small upward scroll shows the floating button again.
        grid.scrollBy(0, -100);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Scrolling to the end again after the last page adds nothing: the count stays 20 once
        // refreshing stops.
        grid.scrollBy(0, 3000);
        assertTrue(Host.settle(() -> !ListScreens.refreshing(screen)));
        assertEquals(20, count(screen));
        // All 20 loaded images are stored as latest media.
        assertEquals(20, new DatabaseHelper(home).getLatestMedia().getCount());
        View again = tab(Host.launch(), ImageListFragment.class); // 20 cached rows, then pages 1-3 in their place
        assertTrue(Host.settle(() -> count(again) == 18 && !ListScreens.refreshing(again)));
    }

    @Test
    public void pullStartsPagingOverAndMenuSetsColumns() throws Exception {
        server = Host.serve();
        Activity home = Host.launch();
        View screen = tab(home, ImageListFragment.class);
        RecyclerView grid = list(screen);
        assertTrue(Host.settle(() -> count(screen) == 18));
        ListScreens.pull(screen);
        // A pull goes back to the first pages, 18 images, rather than adding to the 18 already
        // shown.
        assertTrue(Host.settle(() -> count(screen) == 18 && !ListScreens.refreshing(screen)));
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        for (int i = 0; i < 4; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(i + 1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        }
        // Paging still works after the pull: scrolling to the end loads up to 20 again.
        grid.scrollBy(0, 3000);
        assertTrue(Host.settle(() -> count(screen) == 20));
    }
}
