/*
 * Announces an incoming message through a status bar notification, a sound and a vibration, each
 * switched by its own default preference. displayMessage reads those switches and calls
 * notificate, playNotificationSound and vibrate in turn; the class is used as one lazily created
 * shared instance. Message notifications use the sender id as their notification id, and
 * removeNotification cancels one by that id.
 */
package smoke.six.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

import smoke.six.R;

public class NotificationDisplay {

	private final static int NOTIFICATION_ID = 0;
	private static NotificationDisplay INSTANCE;
	
	private NotificationDisplay(Context c) {
	}
	
	/**
	 * Synchronized so two threads calling at once cannot create two instances; the context is
	 * passed to the constructor but not kept.
	 */
	public synchronized static NotificationDisplay getInstance(Context c) {
		if(INSTANCE == null) {
			INSTANCE = new NotificationDisplay(c);
		}
		return INSTANCE;
	}
	
	public void displayMessage(Context c, long id, String ticker, String name, String text, Class<? extends Activity> act) {
		SharedPreferences acSettings = PreferenceManager.getDefaultSharedPreferences(c);
		
		// Each of the three switches defaults to true, so a user who never opened the settings
		// gets notification, sound and vibration.
		if (acSettings.getBoolean("not_on", true)) {
			notificate(c, id, ticker, name, text, act);
		}

		if (acSettings.getBoolean("not_sound_on", true)) {
			Uri notToneUri = null;
			String notTone = acSettings.getString("not_tone", null);
			if (notTone != null) {
				notToneUri = Uri.parse(notTone);
			}
			// With no saved tone the system default notification sound is used.
			if (notToneUri == null) {
				notToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			
			playNotificationSound(c, notToneUri);
		}

		if (acSettings.getBoolean("not_vib_on", true)) {
			vibrate(c);
		}
	}
	
	private void playNotificationSound(Context c, Uri uri) {
		if (uri != null) {
			Ringtone rt = RingtoneManager.getRingtone(c, uri);
			if (rt != null) {
				rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
				rt.play();
			}
		}
	}
	

	private void notificate(Context c, long id, String ticker, String name, String text, Class<? extends Activity> act) {
		int icon = R.drawable.ic_launcher;
		long curTime = System.currentTimeMillis();
		Notification notification = new Notification(icon, Html.fromHtml(ticker).toString(), curTime);
		
		Intent notIntent = new Intent(c, act);
		notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notIntent.putExtra("userId", id);
		notIntent.putExtra("name", name);
		// The timestamp makes each action unique, and Intent equality compares actions but not
		// extras, so every message gets its own PendingIntent instead of FLAG_UPDATE_CURRENT
		// rewriting an earlier one's userId and name.
		notIntent.setAction("s6Send" + System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(c, name, Html.fromHtml(text).toString(), contentIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is cast to int, so each sender keeps one notification slot and a newer message
		// from the same sender replaces the older one.
		mNotificationManager.notify((int) id, notification);
	}
	
	public static void removeNotification(Context c, int notificationId) {
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}
	

	private static void vibrate(Context c) {
		NotificationManager nManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		// Times in milliseconds: wait 100, vibrate 200, wait 100, vibrate 500. This is posted as a
		// separate notification with tag "vibrate" and id 10, apart from the message notifications.
		n.vibrate = new long[] { 100, 200, 100, 500 };
		nManager.notify("vibrate", 10, n);
	}
}
