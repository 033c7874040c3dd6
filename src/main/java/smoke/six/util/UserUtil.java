/*
 * Broadcasts the refresh actions that list screens listen for and marks users as blocked or
 * deleted in the local USER table. Each database change is followed by a user list broadcast so
 * lists can reload.
 */
package smoke.six.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import smoke.six.R;
import smoke.six.S6Application;
import smoke.six.user.Gender;

public class UserUtil {
	
	public static void broadcastUserList(Context c) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_USER_LIST_ADAPTER");
		c.sendBroadcast(intent);
	}

	public static void broadcastOpenContactRequests(Context c) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_OPEN_CONTACT_REQUESTS");
		c.sendBroadcast(intent);
	}

	public static void broadcastPoints(Context c) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_POINTS");
		c.sendBroadcast(intent);
			
	}

	public static void broadcastSmokeSixId(Context c) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_SMOKESIX_ID");
		c.sendBroadcast(intent);
	}

	/**
	 * Uses the same action as broadcastUserList and adds an "error" extra, so a receiver tells an
	 * error apart by checking for that extra.
	 */
	public static void broadcastUserListError(Context c, String error) {
		Intent intent = new Intent();
		intent.putExtra("error", error);
		intent.setAction("UPDATE_USER_LIST_ADAPTER");
		c.sendBroadcast(intent);
	}

	/**
	 * Sets a flag instead of removing the row; if no row has this _id, update changes nothing but
	 * the broadcast still goes out.
	 */
	public static void blockUser(Context c, long userId) {
		SQLiteDatabase db = S6Application.getWritableDb(c);
		ContentValues cv = new ContentValues();
		cv.put("BLOCKED", true);
		db.update("USER", cv, "_id=?",
				new String[] { Long.toString(userId) });
		broadcastUserList(c);
	}

	public static void deleteUser(Context c, long userId) {
		SQLiteDatabase db = S6Application.getWritableDb(c);
		ContentValues cv = new ContentValues();
		cv.put("DELETED", true);
		db.update("USER", cv, "_id=?",
				new String[] { Long.toString(userId) });
		broadcastUserList(c);
	}

	public static String getGenderString(Context c, String fromGender) {
		String ret = "";
		if(fromGender != null && fromGender.length() > 0) {
			// Anything not equal to Gender.FEMALE's string, including unknown values, maps to the
			// male label; null or empty input gives an empty string.
			int genderId = fromGender.equals(Gender.FEMALE.toString()) ? R.string.female : R.string.male;
			ret = c.getResources().getString(genderId);
		}
		return ret;
	}
}
