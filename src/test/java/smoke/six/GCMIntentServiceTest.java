/*
 * Tests that push messages handed to GCMIntentService store the sender and message in the local
 * database, update the points and contact-request counters, and raise notifications. A last test
 * checks which registration errors reach the activity's status text. The three helpers read
 * results back: a user row as "name/avatar/unread", the message count for one user id, and the
 * shadow notification manager. Each test builds its starting rows through TestUtil, pushes, then
 * asserts on the database, the preference store, started services and notifications.
 */
package smoke.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static smoke.six.TestUtil.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.TextView;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import smoke.six.user.UserPrefStore;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {


  /**
   * Returns the USER row for id as NAME/AVATAR_ID/UNREAD joined by slashes, or null when no row
   * matches; e.g. "Bob/3/1" is name Bob, avatar 3, one unread message. The cursor is closed before
   * returning.
   */
  private static String user(long id) {
    Cursor cursor = S6Application.getReadableDb(app()).rawQuery("SELECT NAME, AVATAR_ID, UNREAD FROM USER WHERE ID=?",
        new String[] {Long.toString(id)});
    String ret = cursor.moveToFirst() ? cursor.getString(0) + "/" + cursor.getLong(1) + "/" + cursor.getInt(2) : null;
    cursor.close();
    return ret;
  }

  /**
   * Counts MESSAGE rows whose USERID equals id, so a message stored twice would count as 2.
   */
  private static long messages(long id) {
    return DatabaseUtils.queryNumEntries(S6Application.getReadableDb(app()), "MESSAGE", "USERID=?", new String[] {Long.toString(id)});
  }

  private static ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
  }

  @Test
  public void newSenderBecomesContactAndIsNotified() {
    // One open contact request is set first, so the test can see a push from an unknown sender use
    // it up (1 becomes 0).
    UserPrefStore.getInstance().updateOpenContactRequests(app(), 1);
    // Arguments are id, name, avatarId, text, uuid and points as strings, in the order
    // TestUtil.push puts them into intent extras.
    TestUtil.push("7", "Bob", "3", "hi", "u1", "5");
    assertEquals("Bob/3/1", user(7));
    assertEquals(1, messages(7));
    assertEquals(0, UserPrefStore.getInstance().readOpenContactRequests(app()));
    // The points extra "5" becomes the balance, which starts at zero.
    assertEquals(5, UserPrefStore.getInstance().readPoints(app()));
    assertEquals("smoke.six.user.UpdateUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
    assertNotNull(notifications().getNotification(7));
  }

  @Test
  public void knownSenderCountsUpTakesNewNameAndAvatarAndRepeatIsSkipped() {
    // Bob starts with 3 unread, so one new message gives 4, while the name and avatar take the
    // pushed values.
    TestUtil.insertUser(7, "Bob", false, false, 3);
    TestUtil.push("7", "Bobby", "9", "hi", "u1", "5");
    assertEquals("Bobby/9/4", user(7));
    // Same uuid "u1" again: unread stays 4, the message count 1 and the points 5, so a repeated
    // uuid is handled as already received.
    TestUtil.push("7", "Bobby", "9", "hi again", "u1", "5");
    assertEquals("Bobby/9/4", user(7));
    assertEquals(1, messages(7));
    assertEquals(5, UserPrefStore.getInstance().readPoints(app()));
    // An empty uuid with null avatar and points still counts as new: unread rises to 5 and avatar
    // 9 is kept.
    TestUtil.push("7", "Bobby", null, "no uuid", "", null);
    assertEquals("Bobby/9/5", user(7));
  }

  @Test
  public void blockedSenderIsKeptSilentlyAndDeletedSenderDropped() {
    // Eve is blocked and Gone is marked deleted, both with zero unread.
    TestUtil.insertUser(7, "Eve", true, false, 0);
    TestUtil.insertUser(8, "Gone", false, true, 0);
    TestUtil.push("7", "Eve", null, "spam", "u1", null);
    TestUtil.push("8", "Gone", null, "hello", "u2", "4");
    // The blocked sender's message is stored but gets no notification 7; the deleted sender's
    // message is not stored, yet its points extra of 4 is still credited.
    assertEquals(1, messages(7));
    assertNull(notifications().getNotification(7));
    assertEquals(0, messages(8));
    assertEquals(4, UserPrefStore.getInstance().readPoints(app()));
  }

  @Test
  public void onlyAccountAndPhoneErrorsReachTheUser() {
    TextView status = (TextView) Robolectric.buildActivity(S6Activity.class).setup().get().findViewById(R.id.status);
    // errors[i] pairs with shown[i]; SERVICE_NOT_AVAILABLE expects the text left by the step
    // before, so that error does not change the status.
    String[] errors = {"ACCOUNT_MISSING", "SERVICE_NOT_AVAILABLE", "PHONE_REGISTRATION_ERROR"};
    String[] shown = {app().getString(R.string.accountMissing), app().getString(R.string.accountMissing),
        app().getString(R.string.phoneRegistrationError)};
    for (int i = 0; i < errors.length; i++) {
      Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", errors[i]);
      Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
      // Idling the main looper runs the status update posted to the UI thread before the text is
      // read.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals(shown[i], status.getText().toString());
    }
    // Only the latest broadcast is checked, and it must carry S6.UPDATE_USER_LIST_ADAPTER.
    List<Intent> sent = shadowOf(app()).getBroadcastIntents();
    assertEquals(S6.UPDATE_USER_LIST_ADAPTER, sent.get(sent.size() - 1).getAction());
  }
}
