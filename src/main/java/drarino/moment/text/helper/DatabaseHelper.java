/*
 * Local SQLite store in "mydb.db", schema version 3, with a media table and a categories table.
 * The save methods work as upserts: they insert with CONFLICT_IGNORE, and when the insert returns
 * -1 they update the existing row. Each read method returns an open cursor that the caller must
 * close, except isFavorite, which closes its own. Each call reassigns the shared db field from
 * getReadableDatabase or getWritableDatabase.
 */
package drarino.moment.text.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Main interaction with the opened database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public Context context;
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		// Raising the version from 3 runs onUpgrade, which drops both tables and any stored
		// favorites.
		super(context, "mydb.db", null, 3);
		this.context = context;
	}

	public Cursor getLatestMedia() {
		this.db = getReadableDatabase();
		// Returns the newest 500 rows by autoincrement id; the caller must close the cursor.
		return this.db.rawQuery(
				"SELECT * FROM media ORDER BY id DESC limit 500", null);
	}

	public Cursor getMediaByCategory(int catId) {
		this.db = getReadableDatabase();
		// catId is an int, so only digits reach the SQL; for example, 7 gives "cat_id=7".
		return this.db.rawQuery("SELECT * FROM media WHERE cat_id=" + catId
				+ " ORDER BY id DESC limit 100", null);
	}

	public void setFavorite(int imageId, int favorite) {
		ContentValues values = new ContentValues();
		values.put("fav", favorite);
		this.db = getWritableDatabase();
		// Changes every row with this image_id; if no row matches, nothing changes and no error is
		// raised.
		this.db.update(
				"media",
				values,
				"image_id=?",
				new String[] { Integer.toString(imageId) });
	}

	public void saveCategory(int catId, String image, String name) {
		ContentValues values = new ContentValues();
		values.put("cat_id", catId);
		values.put("image", image);
		values.put("name", name);
		this.db = getWritableDatabase();
		// The insert is ignored and returns -1 when cat_id, a UNIQUE column, already exists. The
		// update then replaces the name and image; for example, saving category 3 twice keeps one
		// row holding the second values.
		if (this.db.insertWithOnConflict("categories",
				null,
				values,
				SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			this.db.update("categories", values, "cat_id=?",
					new String[] { Integer.toString(catId) });
		}
	}

	public void saveMedia(int imageId, String image, String small, int catId) {
		ContentValues values = new ContentValues();
		values.put("image_id", imageId);
		values.put("small", small);
		values.put("cat_id", catId);
		values.put("image", image);
		this.db = getWritableDatabase();
		// In media the UNIQUE column is image, so a repeated image text makes the insert return
		// -1; the update then matches rows by image_id.
		if (this.db.insertWithOnConflict("media",
				null,
				values,
				SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			this.db.update("media", values, "image_id=?",
					new String[] { Integer.toString(imageId) });
		}
	}

	public Cursor getFavorites() {
		this.db = getReadableDatabase();
		return this.db.rawQuery("SELECT * FROM media WHERE fav=1 ORDER BY id DESC", null);
	}

	public boolean isFavorite(int imageId) {
		this.db = getReadableDatabase();
		Cursor cursor = this.db.rawQuery("SELECT * FROM media where image_id="
						+ imageId + " ORDER BY id DESC", null);
		boolean favorite = false;
		// The result follows the last row read
		while (cursor.moveToNext()) {
			favorite = cursor.getInt(cursor.getColumnIndex("fav")) == 1;
		}
		cursor.close();
		return favorite;
	}

	public Cursor getCategories() {
		db = getReadableDatabase();
		return db.rawQuery("SELECT * FROM categories", null);
	}

	/**
	 * Create our tables that will hold the informations
	 *
	 * @param database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE media (id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER,image TEXT UNIQUE, small TEXT, cat_id INTEGER, fav INTEGER DEFAULT 0)");
		database.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT,cat_id INTEGER UNIQUE,name  TEXT, image TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Drops all data on any version change and then recreates empty tables.
		database.execSQL("drop table media");
		database.execSQL("drop table categories");
		onCreate(database);
	}
}
