/*
 * Tests the favourites tab and the database's favourite queries. Saved media appear in the tab
 * only once marked favourite and the activity resumes. The column menu sets the grid's span, a tap
 * opens the slideshow on that photo, and unmarking empties the tab again. The slideshow helpers
 * come from SlideshowTest, and a database helper on the test application is created for each test.
 */
package drarino.moment.text.activity;

import static drarino.moment.text.activity.SlideshowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import drarino.moment.text.Host;
import drarino.moment.text.R;
import drarino.moment.text.helper.DatabaseHelper;
import imageapi.ImageApiServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    ImageApiServer server;
    DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Before
    public void serve() throws Exception {
        server = Host.serve();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void favouritesTab() throws Exception {
        // Both photos are saved in category 2 but not yet marked favourite, so the tab starts
        // empty with its error layout shown.
        db.saveMedia(3, "http://api.example/images/uploads/3.jpg", "", 2);
        db.saveMedia(7, "http://api.example/images/uploads/7.jpg", "", 2);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        RecyclerView grid = favourites(home);
        View empty = ((View) grid.getParent().getParent()).findViewById(R.id.ll_err);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        db.setFavorite(3, 1);
        db.setFavorite(7, 1);
        // The test relies on the pause and resume to make the tab read the favourites again after
        // the flags change.
        controller.pause().resume();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        for (int i = 0; i < 4; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(i + 1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        }
        // settle's result is ignored; it only gives the grid time to lay out both rows before the
        // second is tapped.
        Host.settle(() -> grid.getChildCount() > 1);
        open(home, grid, 1);
        // The second favourite opens as position 2 of 2 and shows the filled favourite icon.
        assertEquals("2 of 2", label(home));
        assertEquals(R.drawable.ic_favorite, icon(home));
        assertNotNull(shown(home).getDrawable());
        db.setFavorite(3, 0);
        db.setFavorite(7, 0);
        controller.pause().resume();
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void favouriteQueries() {
        // Ids 1 to 3 get favourite flags 1, 0, 1 from id % 2.
        for (int id = 1; id <= 3; id++) {
            db.saveMedia(id, "http://x/" + id, "", 1);
            db.setFavorite(id, id % 2);
        }
        assertTrue(db.isFavorite(1));
        // Id 9 was never saved, and it is not a favourite, just like the unflagged id 2.
        assertFalse(db.isFavorite(2) || db.isFavorite(9));
        String found = "";
        for (Cursor c = db.getFavorites(); c.moveToNext(); ) {
            found += c.getInt(c.getColumnIndex("image_id")) + c.getString(c.getColumnIndex("image")) + " ";
        }
        // The expected string fixes the order: id 3 comes back before id 1.
        assertEquals("3http://x/3 1http://x/1 ", found);
    }
}
