package drarino.moment.text.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import drarino.moment.text.R;

public class Notifier {
	/**
	 * Looks up the image's media store row by its absolute path and registers the file when there
	 * is no row. Returns null when the file is neither indexed nor present on disk.
	 */
	private static Uri getShareUri(Context paramContext, File paramFile) {
		String searchString = paramFile.getAbsolutePath();
		ContentResolver contentResolver = paramContext.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id" }, "_data=? ",
				new String[] { searchString }, null);
		int columnIndex;
		if (cursor != null && cursor.moveToFirst()) {
			columnIndex = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + columnIndex);
		}
		if (cursor != null) cursor.close();

		// Not yet in the media store: register the file
		if (paramFile.exists()) {
			ContentValues contentValues1 = new ContentValues();
			contentValues1.put("_data", searchString);
			return contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					contentValues1);
		}

		return null;
	}

	/**
	 * From SDK 5 the notification is posted with a tag and id 0. Older devices get the tag's hash
	 * as the id instead. Either way, each new-photos notification replaces the previous one.
	 */
	@TargetApi(5)
	private static void postNotification(Context paramContext,
			Notification paramNotification) {
		NotificationManager localNotificationManager = (NotificationManager) paramContext
				.getSystemService("notification");
		if (Build.VERSION.SDK_INT >= 5) {
			localNotificationManager.notify("NewPhotos", 0, paramNotification);
			return;
		}
		localNotificationManager.notify("NewPhotos".hashCode(),
				paramNotification);
	}

	public static void showNewPhotosNotification(Context paramContext,
			String paramString1, int paramInt, Bitmap paramBitmap,
			File paramFile) {
		Resources localResources = paramContext.getResources();
		// The title template is filled with the same text that is also passed to the builder
		// below.
		String str1 = localResources.getString(
				R.string.new_photos_notification_title_template,
				new Object[] { paramString1 });
		String str2 = localResources.getString(
				R.string.new_photos_notification_placeholder_text_template,
				new Object[] { "click to view" });
		// Both PendingIntents use request code 0. They stay distinct because one wraps a VIEW
		// intent and the other a chooser around SEND.
		Notification localNotification = new NotificationCompat.Builder(paramContext).setDefaults(-1).setSmallIcon(R.drawable.ic_stat_new_photos).setContentTitle((CharSequence) str1).setContentText(str2)
				.setPriority(0).setLargeIcon(paramBitmap).setTicker(paramString1).setNumber(paramInt)
				.setContentIntent(PendingIntent.getActivity(paramContext, 0,
						new Intent("android.intent.action.VIEW").setDataAndType(getShareUri(paramContext, paramFile), "image/*"),
						134217728))
				.addAction(R.drawable.ic_action_stat_share, localResources
						.getString(R.string.action_share),
						PendingIntent
								.getActivity(paramContext,
										0,
										Intent.createChooser(
												new Intent("android.intent.action.SEND").putExtra(
														"android.intent.extra.STREAM",
														getShareUri(
																paramContext,
																new File(
																		paramFile
																				.getPath())))
														.setType("image/*"),
												"title"), 134217728)).setAutoCancel(true)
				.build();

		// getShareUri runs twice with the same path. If the first call inserted a row, the second
		// finds that row by query instead of inserting again.
		postNotification(paramContext, localNotification);
	}
}
