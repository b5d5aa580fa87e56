/*
 * Tests the category gallery activity, started with the cat_id and name extras a categories-tab
 * tap sends. It checks the title and tracked screen name, paging in every photo of the category,
 * caching them by category, and the up button. It also checks the error layout and toasts when the
 * server is down or answers badly. open and ids are also used by SlideshowTest.
 */
package drarino.moment.text.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import drarino.moment.text.Host;
import drarino.moment.text.R;
import drarino.moment.text.app.AppController;
import drarino.moment.text.helper.DatabaseHelper;
import drarino.moment.text.model.Photo;
import imageapi.ImageApiServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryGalleryTest {
    private ImageApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Started with the extras a tap in the categories tab gives. */
    static CategoryGalleryActivity open(int catId, String name) {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), CategoryGalleryActivity.class)
                .putExtra("cat_id", catId).putExtra("name", name);
        // setup runs the full lifecycle, so the returned gallery is resumed and visible.
        return Robolectric.buildActivity(CategoryGalleryActivity.class, tap).setup().get();
    }

    private static int count(CategoryGalleryActivity gallery) {
        return ListScreens.count(gallery.getWindow().getDecorView());
    }

    static String ids(CategoryGalleryActivity gallery) {
        String ids = "";
        // Reads the activity's private photos list by reflection and joins the ids, each followed
        // by a space, e.g. ids 4 and 6 give "4 6 ", so callers can check order as well as content.
        for (Photo photo : ReflectionHelpers.<List<Photo>>getField(gallery, "photos")) {
            ids += photo.getId() + " ";
        }
        return ids;
    }

    @Test
    public void galleryShowsAllPagesOfTheCategoryAndGoesBackUp() throws Exception {
        server = Host.serve();
        // Each pair is a category id and its expected photo count: category 3 has 8 photos,
        // category 1 has 7.
        int[][] categories = {{3, 8}, {1, 7}};
        String[] names = {"Abstract Art", "Nature"};
        for (int i = 0; i < 2; i++) {
            CategoryGalleryActivity gallery = open(categories[i][0], names[i]);
            assertEquals(names[i], gallery.getTitle());
            // The &cd value read back from the default tracker is the last screen name set, here
            // "Category : " plus the name.
            assertEquals("Category : " + names[i], AppController.getInstance().getDefaultTracker().get("&cd"));
            int all = categories[i][1];
            assertTrue(Host.settle(() -> count(gallery) == all));
            // Every fetched photo is also stored under its category, so the database count matches
            // the list.
            assertEquals(all, new DatabaseHelper(gallery).getMediaByCategory(categories[i][0]).getCount());
            assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Clicking android.R.id.home, the up button, must finish the gallery.
            shadowOf(gallery).clickMenuItem(android.R.id.home);
            assertTrue(gallery.isFinishing());
        }
        CategoryGalleryActivity again = open(3, "Abstract Art"); // cached rows, then the pages in their place
        // Waiting for this exact id sequence shows that the fetched pages replaced the cached rows
        // in server order and left no duplicates.
        assertTrue(Host.settle(() -> ids(again).equals("4 6 9 10 13 15 18 20 ")));
    }

    @Test
    public void errorLayoutOnlyWhenNothingIsShownAndABadAnswerIsReported() throws Exception {
        server = Host.serve();
        // Stopping right after serve leaves the app aimed at a closed port, so the first fetch
        // fails with the connection toast.
        server.stop();
        CategoryGalleryActivity gallery = open(3, "Abstract Art");
        View error = gallery.findViewById(R.id.ll_err);
        assertTrue(Host.settle(() -> error.getVisibility() == View.VISIBLE));
        assertTrue(ShadowToast.showedToast("Check your internet connection !"));
        // The server is started again before the retry so the reload succeeds.
        server = Host.serve();
        ((ViewGroup) error).getChildAt(1).performClick();
        // The error layout's second child is the reload link; clicking it hides the layout before
        // the fetch finishes.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(Host.settle(() -> count(gallery) == 8));
        server.stop();
        // With the server stopped, a new gallery shows the 8 cached rows at once and keeps the
        // error layout hidden after its fetch fails, because rows are on screen.
        CategoryGalleryActivity cached = open(3, "Abstract Art");
        assertEquals(8, count(cached));
        assertTrue(Host.settle(() -> !ListScreens.refreshing(cached.getWindow().getDecorView())));
        assertEquals(View.GONE, cached.findViewById(R.id.ll_err).getVisibility());
        // Every request now gets an array whose only object has none of the expected fields; the
        // parser error is toasted and the 8 cached rows stay.
        HttpServer bad = ListScreens.answering("[{\"x\":1}]");
        CategoryGalleryActivity answered = open(3, "Abstract Art");
        assertTrue(Host.settle(() -> ShadowToast.showedToast("JSONParser Error")));
        assertEquals(8, count(answered));
        bad.stop(0);
    }
}
