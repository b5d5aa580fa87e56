/*
 * Tests the full-screen slideshow dialog opened by tapping a grid image. It covers the page label,
 * pinch zoom, favourite toggling, sharing and downloading to the pictures folder with their
 * failure toasts, the ad counter, and images that fail to load. The static helpers open the
 * slideshow from a grid, find views inside it, read its favourite icon and photo list, and build
 * two-finger touches; FavoritesTabTest reuses them. Each test starts the local image API server
 * before it runs and stops it afterwards.
 */
package drarino.moment.text.activity;

import static org.junit.Assert.*;
import static android.content.Intent.*;
import static android.os.Environment.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.MotionEvent.*;
import android.widget.*;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import drarino.moment.text.Host;
import drarino.moment.text.R;
import drarino.moment.text.helper.DatabaseHelper;
import drarino.moment.text.model.Photo;
import drarino.moment.text.util.NotifierTest;
import imageapi.ImageApiServer;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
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

    /**
     * Builds one MotionEvent with two pointers, the second with id 1, placed at -d and +d on both
     * axes around (x, y); only the first n pointers are sent. E.g. x 150 and d 80 put the fingers
     * at (70, 70) and (230, 230).
     */
    static void touch(View v, int action, int n, float x, float y, float d) {
        PointerProperties[] p = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] c = {new PointerCoords(), new PointerCoords()};
        p[1].id = 1;
        c[0].x = c[0].y = -d;
        c[1].x = c[1].y = d;
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        e.offsetLocation(x, y);
        v.dispatchTouchEvent(e);
    }

    static void allowStorage(Home a) {
        // Grants the storage write permission that the share and download buttons check before
        // they start.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static DialogFragment open(Home a, RecyclerView grid, int i) throws Exception {
        ListScreens.tap(grid, i);
        // Waits until the fragment tagged slideshow exists and its preloader is gone; the wait's
        // result is ignored, and the fragment, or null, is returned.
        Host.settle(() -> slideshow(a) != null && v(a, R.id.preloader).getVisibility() == View.GONE);
        return slideshow(a);
    }

    static DialogFragment slideshow(Home a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("slideshow");
    }

    static DialogFragment openLatest(Home a, int i) throws Exception {
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.recycler_view);
        // grid.getParent() is the tab's SwipeRefreshLayout; the wait needs more than three
        // laid-out rows and the first refresh finished before the tap.
        Host.settle(() -> grid.getChildCount() > 3 && !((SwipeRefreshLayout) grid.getParent()).isRefreshing());
        return open(a, grid, i);
    }

    static RecyclerView favourites(Home a) throws Exception {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        Host.settle(() -> true);
        // A FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
        // this finds the third tab's fragment.
        return (RecyclerView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.container + ":2").getView().findViewById(R.id.recycler_view);
    }

    static View v(Home a, int id) {
        return slideshow(a).getView().findViewById(id);
    }

    static String label(Home a) {
        return ((TextView) v(a, R.id.lbl_count)).getText().toString();
    }

    static int icon(Home a) {
        return shadowOf(((ImageView) v(a, R.id.ibtn_fav)).getDrawable()).getCreatedFromResId();
    }

    /** The opened page is the pager's first child. */
    static ImageView shown(Home a) {
        return (ImageView) ((ViewGroup) v(a, R.id.viewpager)).getChildAt(0).findViewById(R.id.image_preview);
    }

    @SuppressWarnings("unchecked")
    static List<Photo> photos(DialogFragment s) {
        // The slideshow receives its photos as the serializable images argument.
        return (List<Photo>) s.getArguments().getSerializable("images");
    }

    @Test
    public void slideshowFromLatestTab() throws Exception {
        Home home = (Home) Host.launch();
        DialogFragment s = openLatest(home, 1);
        ViewPager pager = (ViewPager) v(home, R.id.viewpager);
        // Tapping row 1 opens page index 1, labelled 2 of the list's size.
        assertEquals("2 of " + photos(s).size(), label(home));
        assertEquals(1, pager.getCurrentItem());
        ImageView image = shown(home);
        assertNotNull(image.getDrawable());
        // The matrix is copied so the later comparison is against its state before the pinch.
        Matrix before = new Matrix(image.getImageMatrix());
        touch(image, ACTION_DOWN, 1, 150, 150, 80);
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits puts the second finger down.
        touch(image, ACTION_POINTER_DOWN | 1 << 8, 2, 150, 150, 80);
        // Moves at d 140, 200 and 260 spread the fingers beyond the 80 at which they went down, so
        // the image zooms and its matrix changes.
        for (int d = 140; d < 300; d += 60) {
            touch(image, ACTION_MOVE, 2, 150, 150, d);
        }
        assertNotEquals(before, image.getImageMatrix());

        CategoryGalleryActivity nature = CategoryGalleryTest.open(1, "Nature"); // saves photo 2 again
        // The gallery must list photos 1 and 2 first, so photo 2 is in the database before its
        // favourite button is clicked.
        assertTrue(Host.settle(() -> CategoryGalleryTest.ids(nature).startsWith("1 2 ")));
        // Page 1 shows photo index 1; one click marks it favourite and shows the filled icon.
        v(home, R.id.ibtn_fav).performClick();
        assertTrue(db.isFavorite(photos(s).get(1).getId()));
        assertEquals(R.drawable.ic_favorite, icon(home));
        // Page 2 starts unmarked; two clicks mark it and unmark it, so it ends as it began.
        pager.setCurrentItem(2);
        assertEquals("3 of " + photos(s).size(), label(home));
        assertEquals(R.drawable.ic_favorite_border, icon(home));
        v(home, R.id.ibtn_fav).performClick();
        v(home, R.id.ibtn_fav).performClick();
        assertFalse(db.isFavorite(photos(s).get(2).getId()));
        assertEquals(R.drawable.ic_favorite_border, icon(home));
        // Back on page 1 the icon again shows favourite.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.ic_favorite, icon(home));
        s.dismiss();
        // Only the photo marked on page 1 appears in the favourites tab after the dialog closes.
        assertEquals(1, favourites(home).getAdapter().getItemCount());
    }

    @Test
    public void share() throws Exception {
        Home home = (Home) Host.launch();
        allowStorage(home);
        DialogFragment s = openLatest(home, 0);
        v(home, R.id.ibtn_share).performClick();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] chooser = new Intent[1];
        // Started intents are taken one by one until a chooser appears, skipping any others.
        Host.settle(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null
                && ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        File file = new File(((Uri) send.getParcelableExtra(EXTRA_STREAM)).getPath());
        assertEquals("image_" + photos(s).get(0).getId() + ".jpg", file.getName());
        // The file sits in a subfolder of the public Pictures folder.
        assertEquals(getExternalStoragePublicDirectory(DIRECTORY_PICTURES), file.getParentFile().getParentFile());
        assertTrue(file.length() > 0);
        // A media-scanner broadcast for the saved file must be among the sent broadcasts.
        assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals(ACTION_MEDIA_SCANNER_SCAN_FILE) && Uri.fromFile(file).equals(i.getData())));
        assertTrue(file.delete() && file.mkdir()); // a folder in its place: the file can't be written
        v(home, R.id.ibtn_share).performClick();
        assertTrue(Host.settle(() -> ShadowToast.showedToast(home.getString(R.string.download_failed))));
    }

    @Test
    public void download() throws Exception {
        // Registers NotifierTest.Media as the provider for authority media, so the downloaded
        // image gets a content URI whose id indexes that provider's paths list.
        Robolectric.setupContentProvider(NotifierTest.Media.class, "media");
        Home home = (Home) Host.launch();
        allowStorage(home);
        DialogFragment s = openLatest(home, 2);
        // The shadow notification manager records the posted notifications.
        ShadowNotificationManager manager = shadowOf((NotificationManager) home.getSystemService("notification"));
        v(home, R.id.ibtn_download).performClick();
        Host.settle(() -> manager.size() > 0);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.downloaded)));
        // The download notification is posted with tag NewPhotos and id 0.
        Notification n = manager.getNotification("NewPhotos", 0);
        assertEquals(home.getString(R.string.new_photos_notification_title_template, "Downloaded successfuly !"),
                shadowOf(n).getContentTitle());
        assertNotNull(n.getLargeIcon());
        Intent view = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ACTION_VIEW, view.getAction());
        // Content URI ids start at 1, so the id minus one picks the stored path.
        File file = new File(NotifierTest.Media.paths.get((int) ContentUris.parseId(view.getData()) - 1));
        assertEquals("image_" + photos(s).get(2).getId() + ".jpg", file.getName());
        // The first notification action wraps a share chooser whose stream is the same content URI
        // as the view intent.
        Intent send = shadowOf(n.actions[0].actionIntent).getSavedIntent().getParcelableExtra(EXTRA_INTENT);
        assertEquals(view.getData(), send.getParcelableExtra(EXTRA_STREAM));

        File pictures = file.getParentFile().getParentFile();
        for (int fault = 0; fault < 2; fault++) { // a folder in the file's place, then no Pictures folder
            ShadowToast.reset();
            // Fault 0 replaces the file with a folder; fault 1 moves the Pictures folder aside and
            // puts a plain file in its place, so nothing can be written there.
            assertTrue(fault == 0 ? file.delete() && file.mkdir()
                    : pictures.renameTo(new File(pictures.getParent(), "moved")) && pictures.createNewFile());
            v(home, R.id.ibtn_download).performClick();
            assertTrue(Host.settle(() -> ShadowToast.showedToast("something is wrong ! try again")));
            assertFalse(ShadowToast.showedToast(home.getString(R.string.downloaded)));
        }
    }

    @Test
    public void adCounterSteps() throws Exception {
        Home home = (Home) Host.launch();
        DialogFragment s = openLatest(home, 0);
        Field ads = ImageSlideshowFragment.class.getDeclaredField("adCounter");
        ads.setAccessible(true);
        // A freshly opened slideshow holds adCounter 2.
        assertEquals(2, ads.getInt(s));
        // Each page change adds one. The expected values run 3, 4, 5, 6, then 1 on the fifth
        // change and 2 on the sixth, when the pager returns to item 0.
        for (int page = 1; page <= 6; page++) {
            ((ViewPager) v(home, R.id.viewpager)).setCurrentItem(page % 6);
            assertEquals(page == 5 ? 1 : page % 6 + 2, ads.getInt(s));
        }
    }

    @Test
    public void failures() throws Exception {
        // Photo 50 is saved and marked favourite, so the favourites tab holds one row, whose image
        // at /none the test expects to fail to load.
        db.saveMedia(50, "http://api.example/none", "", 1);
        db.setFavorite(50, 1);
        Home home = (Home) Host.launch();
        open(home, favourites(home), 0);
        assertEquals(View.GONE, v(home, R.id.preloader).getVisibility());
        // After the load fails, the preloader is hidden and a toast with a fixed prefix is shown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u062e\u0637\u0627 "));
        int[] buttons = {R.id.ibtn_share, R.id.ibtn_download};
        for (int button : buttons) {
            v(home, button).performClick(); // no storage permission yet: nothing starts
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        allowStorage(home);
        for (int button : buttons) {
            ShadowToast.reset();
            v(home, button).performClick();
            assertTrue(Host.settle(() -> ShadowToast.showedToast(home.getString(R.string.download_failed))));
            // The progress dialog shown for the attempt is closed again after the failure.
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        }
    }
}
