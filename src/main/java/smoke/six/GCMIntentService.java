/*
 * Handles push-messaging callbacks. onMessage skips messages whose uuid is already stored, updates
 * or inserts the sender in USER, and stores the message in MESSAGE unless the sender is marked
 * deleted. It notifies and broadcasts unless the sender is blocked, then adds any points.
 * Registration schedules UpdateUserService and records the registered state, while unregistration
 * schedules DeleteUserService.
 */
package smoke.six;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMBaseIntentService;

import smoke.six.service.ServiceReceiver;
import smoke.six.user.DeleteUserService;
import smoke.six.user.UpdateUserService;
import smoke.six.user.UserPrefStore;
import smoke.six.util.MessageUtil;
import smoke.six.util.NotificationDisplay;
import smoke.six.util.UserUtil;

public class GCMIntentService extends GCMBaseIntentService {
  
  private final static long hour = 1000 * 60 * 60;

  @Override
  protected void onError(final Context context, final String errorId) {
    Log.i(S6.LOG_TAG, errorId);
    String error = null;
    // Only these two error ids produce text for the user; any other id is sent to BugSense and
    // nothing is shown.
    if ("ACCOUNT_MISSING".equals(errorId)) {
      error = getResources().getString(R.string.accountMissing);
    } else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
      error = getResources().getString(R.string.phoneRegistrationError);
    } else {
      BugSenseHandler.sendException(new RuntimeException(errorId));
    }
    if (error != null) {
      UserUtil.broadcastUserListError(context, error);
    }
  }

  @Override
  protected void onMessage(final Context context, final Intent intent) {
    Log.i(S6.LOG_TAG, intent.toString());
    final SQLiteDatabase db = S6Application.getWritableDb(context);
    boolean uuidExist = false;
    final String uuid = intent.getExtras().getString("uuid");
    // A missing or empty uuid skips the duplicate check, so such a message is always processed.
    if (uuid != null && uuid.length() > 0) {
      // The limit of 1 is enough because only whether a match exists matters.
      Cursor cursor = db.query("MESSAGE", new String[] {"_id"}, "UUID=?", new String[] {uuid}, null, null, null, "1");
      try {
        uuidExist = cursor.getCount() != 0;
      } finally {
        cursor.close();
      }
    }
    if (!uuidExist) {
      // One timestamp serves as both the user's LAST_UPDATE and the message's DATE.
      long time = System.currentTimeMillis();
      final String id = intent.getExtras().getString("id");
      final String name = intent.getExtras().getString("name");
      final String avatarIdStr = intent.getExtras().getString("avatarId");
      final String text = intent.getExtras().getString("text");
      final String pointsStr = intent.getExtras().getString("points");
      boolean blocked = false;
      boolean deleted = false;
      Cursor userCursor = db.query("USER", new String[] {"_id", "NAME", "BLOCKED", "DELETED", "AVATAR_ID", "UNREAD"}, "ID=?", new String[] {id}, null, null, null, "1");
      final UserPrefStore userPrefStore = UserPrefStore.getInstance();
      try {
        ContentValues values = new ContentValues();
        values.put("LAST_UPDATE", time);
        // For a known sender the unread count goes up by one (3 becomes 4), and name and avatar
        // are written only when they differ from the stored values.
        if (userCursor.moveToFirst()) {
          blocked = userCursor.getInt(userCursor.getColumnIndex("BLOCKED")) == 1;
          deleted = userCursor.getInt(userCursor.getColumnIndex("DELETED")) == 1;
          values.put("UNREAD", userCursor.getInt(userCursor.getColumnIndex("UNREAD")) + 1);
          final String dbName = userCursor.getString(userCursor.getColumnIndex("NAME"));
          if (!name.equals(dbName)) {
            values.put("NAME", name);
          }
          final long dbAvatarId = userCursor.getLong(userCursor.getColumnIndex("AVATAR_ID"));
          // Without an avatarId extra the stored avatar stays as it is.
          if (avatarIdStr != null) {
            final long avatarId = Long.parseLong(avatarIdStr);
            if (avatarId != dbAvatarId) {
              values.put("AVATAR_ID", avatarId);
            }
          }
          db.update("USER", values, "ID=?", new String[] {id});
          UserUtil.broadcastUserList(this);
        } else {
          values.put("ID", id);
          values.put("NAME", name);
          values.put("DELETED", false);
          values.put("BLOCKED", false);
          values.put("UNREAD", 1);
          values.put("AVATAR_ID", (avatarIdStr != null ? Long.parseLong(avatarIdStr) : 0L));
          db.insert("USER", null, values);
          userPrefStore.removeContactRequest(this);
          ServiceReceiver.startAlarmService(context, UpdateUserService.class);
          UserUtil.broadcastUserList(this);
          UserUtil.broadcastOpenContactRequests(this);
        }
      } finally {
        userCursor.close();
      }
      // Messages from a deleted sender are dropped. Messages from a blocked sender are stored, but
      // no notification or message-list broadcast is sent.
      if (!deleted) {
        ContentValues values = new ContentValues();
        values.put("DATE", time);
        values.put("TEXT", text);
        values.put("USERID", id);
        values.put("INCOME", true);
        values.put("UUID", uuid);
        db.insert("MESSAGE", text, values);
        if (!blocked) {
          // The id extra must be numeric here, since it is parsed as a long to key the
          // notification.
          NotificationDisplay.getInstance(context).displayMessage(context, Long.parseLong(id), text, name, text, S6SendActivity.class);
          MessageUtil.broadcastMessageList(this);
        }
      }
      // Points are added even when the message is dropped or not shown, though not for a duplicate
      // uuid; "5" adds 5.
      if (pointsStr != null) {
        final int points = Integer.parseInt(pointsStr);
        userPrefStore.addPoints(context, points);
      }
    }
  }

  @Override
  protected void onRegistered(final Context context, final String regId) {
    ServiceReceiver.startAlarmService(context, UpdateUserService.class);
    S6PrefStore.getInstance().updateRegistered(context, true);
    UserUtil.broadcastOpenContactRequests(context);
  }

  @Override
  protected void onUnregistered(final Context context, final String regId) {
    ServiceReceiver.startAlarmService(context, DeleteUserService.class);
  }

}
