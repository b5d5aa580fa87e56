package drarino.moment.text.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    /** A media store that takes _data (Robolectric's refuses it). */
    public static class Media extends ContentProvider {
        public static final List<String> paths = new ArrayList<>();

        public boolean onCreate() {
            paths.clear();
            return true;
        }

        public Cursor query(Uri u, String[] c, String w, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
            if (paths.contains(a[0])) {
                rows.addRow(new Object[] {paths.indexOf(a[0]) + 1});
            }
            return rows;
        }

        public Uri insert(Uri u, ContentValues v) {
            paths.add(v.getAsString("_data"));
            return ContentUris.withAppendedId(u, paths.size());
        }

        public String getType(Uri u) { return null; }

        public int delete(Uri u, String w, String[] a) { return 0; }

        public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
    }

    static String viewUri(Context context, File file) {
        Notifier.showNewPhotosNotification(context, "t", 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), file);
        return String.valueOf(shadowOf(shadowOf((NotificationManager) context.getSystemService("notification"))
                .getNotification("NewPhotos", 0).contentIntent).getSavedIntent().getData());
    }

    @Test
    public void shareUri() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        File indexed = new File(context.getFilesDir(), "a.jpg");
        File unindexed = new File(context.getFilesDir(), "b.jpg");
        assertTrue(indexed.createNewFile() && unindexed.createNewFile());
        Media.paths.add(indexed.getAbsolutePath());
        String images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";
        assertEquals(images + 1, viewUri(context, indexed));
        assertEquals(images + 2, viewUri(context, unindexed));
        assertEquals(2, Media.paths.size());
        assertEquals("null", viewUri(context, new File(context.getFilesDir(), "none.jpg")));
    }
}
