package drarino.moment.text.helper;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static String rows(Cursor c, String... cols) {
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (String col : cols) {
                s.append(c.getString(c.getColumnIndex(col))).append(' ');
            }
            s.append('|');
        }
        c.close();
        return s.toString();
    }

    @Test
    public void mediaAndCategoriesAreInsertedOrUpdated() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveMedia(1, "a.jpg", "sa.jpg", 1);
        db.saveMedia(2, "b.jpg", "sb.jpg", 2);
        db.saveMedia(3, "c.jpg", "sc.jpg", 1);
        db.getWritableDatabase().execSQL("UPDATE media SET fav=1 WHERE image_id=1");
        db.saveMedia(1, "a.jpg", "sa2.jpg", 1);
        assertEquals("3 sc.jpg 0 |1 sa2.jpg 1 |", rows(db.getMediaByCategory(1), "image_id", "small", "fav"));
        assertEquals("3 |2 |1 |", rows(db.getLatestMedia(), "image_id"));

        db.saveCategory(1, "n.jpg", "Nature");
        db.saveCategory(2, "c.jpg", "City");
        db.saveCategory(1, "t.jpg", "Trees");
        assertEquals("1 Trees t.jpg |2 City c.jpg |", rows(db.getCategories(), "cat_id", "name", "image"));
    }
}
