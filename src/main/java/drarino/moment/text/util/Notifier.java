/*
 * Builds and posts a notification for a saved image, using the given message, count and bitmap.
 * Its title and text come from string templates. Tapping the notification opens the image in a
 * viewer, and a share action opens a chooser to send it. Both intents point at the MediaStore
 * content Uri for the file, found by its path, or inserted when the file is not yet indexed. Each
 * post uses the same tag and id, so it replaces the previous notification.
 */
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
	 * Matches the MediaStore row whose _data equals the absolute path; for example, row id 42
	 * gives EXTERNAL_CONTENT_URI/42. Returns null when the file has no row and does not exist.
	 */
	private static Uri getShareUri(Context context, File file) {
		String searchString = file.getAbsolutePath();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id" }, "_data=? ",
				new String[] { searchString }, null);
		int id;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		}
		// Closes the cursor when no row matched as well.
		if (cursor != null) cursor.close();

		// Not yet in the media store: register the file
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put("_data", searchString);
			// Returns the Uri of the new row, which the view and share intents then use.
			return contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void postNotification(Context context,
			Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 5 on, the tag "NewPhotos" with id 0 is the key. On older versions the tag's
		// hashCode is the id. Either way, a new post replaces the earlier one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			notificationManager.notify("NewPhotos", 0, notification);
			return;
		}
		notificationManager.notify("NewPhotos".hashCode(),
				notification);
	}

	public static void showNewPhotosNotification(Context context,
			String message, int number, Bitmap bitmap,
			File file) {
		Resources resources = context.getResources();
		String title = resources.getString(
				R.string.new_photos_notification_title_template,
				message);
		String text = resources.getString(
				R.string.new_photos_notification_placeholder_text_template,
				"click to view");
		// getShareUri runs once for each intent. Both PendingIntents use request code 0 with
		// FLAG_UPDATE_CURRENT, so posting again refreshes their data; setAutoCancel dismisses the
		// notification when it is tapped.
		Notification notification = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_stat_new_photos).setContentTitle(title).setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT).setLargeIcon(bitmap).setTicker(message).setNumber(number)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						new Intent(Intent.ACTION_VIEW).setDataAndType(getShareUri(context, file), "image/*"),
						PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(R.drawable.ic_action_stat_share, resources
						.getString(R.string.action_share),
						PendingIntent
								.getActivity(context,
										0,
										Intent.createChooser(
												new Intent(Intent.ACTION_SEND).putExtra(
														Intent.EXTRA_STREAM,
														getShareUri(
																context,
																file))
														.setType("image/*"),
												"title"), PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true)
				.build();

		postNotification(context, notification);
	}
}
