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

	public DatabaseHelper(Context paramContext) {
		// Raising this version number runs onUpgrade, which drops both tables and loses all stored
		// media and favorites.
		super(paramContext, "mydb.db", null, 3);
		this.context = paramContext;
	}

	/**
	 * Newest rows first by autoincrement id, capped at 500. The caller owns the returned cursor
	 * and must close it.
	 */
	public Cursor getLatestMedia() {
		this.db = getReadableDatabase();
		return this.db.rawQuery(
				"SELECT * FROM media ORDER BY id DESC limit 500", null);
	}

	/**
	 * Same ordering as the latest list, but capped at 100 rows for one category.
	 */
	public Cursor getMediaByCategory(int paramInt) {
		this.db = getReadableDatabase();
		return this.db.rawQuery("SELECT * FROM media WHERE cat_id=" + paramInt
				+ " ORDER BY id DESC limit 100", null);
	}

	public void setFavorite(int paramInt1, int paramInt2) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("fav", Integer.valueOf(paramInt2));
		this.db = getWritableDatabase();
		this.db.update(
				"media",
				localContentValues,
				"image_id=?",
				new String[] { Integer.toString(Integer.valueOf(paramInt1)
						.intValue()) });
	}

	/**
	 * Insert-or-update keyed on the UNIQUE cat_id. A conflicting insert returns -1, and the
	 * existing row is then overwritten.
	 */
	public void saveCategory(int paramInt, String paramString1, String paramString2) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("cat_id", Integer.valueOf(paramInt));
		localContentValues.put("image", paramString1);
		localContentValues.put("name", paramString2);
		this.db = getWritableDatabase();
		if ((int) this.db.insertWithOnConflict("categories",
				null,
				localContentValues,
				SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			this.db.update("categories", localContentValues, "cat_id=?",
					new String[] { Integer.toString(paramInt) });
		}
	}

	/**
	 * The only UNIQUE column in media is image, so the insert is skipped when that value already
	 * exists. The fallback then updates every row with this image_id. fav is never set here, so
	 * saving again keeps a favorite flag.
	 */
	public void saveMedia(int paramInt1, String paramString1, String paramString2, int paramInt2) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("image_id", Integer.valueOf(paramInt1));
		localContentValues.put("small", paramString2);
		localContentValues.put("cat_id", Integer.valueOf(paramInt2));
		localContentValues.put("image", paramString1);
		this.db = getWritableDatabase();
		if ((int) this.db.insertWithOnConflict("media",
				null,
				localContentValues,
				SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			this.db.update("media", localContentValues, "image_id=?",
					new String[] { Integer.toString(paramInt1) });
		}
	}

	/**
	 * No row limit, unlike the other media queries.
	 */
	public Cursor getFavorites() {
		this.db = getReadableDatabase();
		return this.db.rawQuery("SELECT * FROM media WHERE fav=1 ORDER BY id DESC", null);
	}

	public boolean isFavorite(int paramInt) {
		this.db = getReadableDatabase();
		Cursor localCursor = this.db.rawQuery("SELECT * FROM media where image_id="
						+ paramInt + " ORDER BY id DESC", null);
		boolean bool = false;
		int i;
		// The result follows the last row read
		while (localCursor.moveToNext()) {
			i = localCursor.getInt(localCursor.getColumnIndex("fav"));
			if (i == 1) {
				bool = true;
			} else {
				bool = false;
			}
		}
		localCursor.close();
		return bool;
	}

	public Cursor getCategories() {
		db = getReadableDatabase();
		return db.rawQuery("SELECT * FROM categories", null);
	}

	/**
	 * Create our tables that will hold the informations
	 *
	 * @param paramSQLiteDatabase
	 */
	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase.execSQL("CREATE TABLE media (id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER,image TEXT UNIQUE, small TEXT, cat_id INTEGER, fav INTEGER DEFAULT 0)");
		paramSQLiteDatabase.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT,cat_id INTEGER UNIQUE,name  TEXT, image TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
		// Both tables are dropped whatever the old and new versions are.
		paramSQLiteDatabase.execSQL("drop table media");
		paramSQLiteDatabase.execSQL("drop table categories");
		onCreate(paramSQLiteDatabase);
	}
}
