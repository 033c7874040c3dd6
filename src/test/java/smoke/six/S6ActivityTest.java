/*
 * Drives S6Activity through Robolectric: the contact list built from the USER table, the
 * first-start dialog chain, push registration and the options menu. completeProfile fills every
 * profile field and sets the registered flag; tests that want the setup dialogs or registration to
 * happen leave one of these unset. Each test then inspects started activities or services, the
 * latest dialog and database rows.
 */
package smoke.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smoke.six.TestUtil.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import smoke.six.user.IamDialog;
import smoke.six.user.IsearchDialog;
import smoke.six.user.UserPrefStore;

@RunWith(RobolectricTestRunner.class)
public class S6ActivityTest {

  /**
   * Sets name, gender, age, a search range of 20 to 40, avatar and the registered flag, for tests
   * that expect neither the profile dialog nor a registration run.
   */
  private static void completeProfile() {
    UserPrefStore store = UserPrefStore.getInstance();
    store.updateName(app(), "Ann");
    store.updateGender(app(), "FEMALE");
    store.updateAge(app(), 30);
    store.updateFrom(app(), 20);
    store.updateTo(app(), 40);
    store.updateAvatarId(app(), 5);
    S6PrefStore.getInstance().updateRegistered(app(), true);
  }

  @Test
  public void contactListShowsOpensBlocksAndDeletes() {
    completeProfile();
    // Bob has two unread, Eve is blocked, Gone is deleted; insertUser returns the row id, kept for
    // Eve to pass as the long-click id.
    TestUtil.insertUser(7, "Bob", false, false, 2);
    long eveRow = TestUtil.insertUser(8, "Eve", true, false, 0);
    TestUtil.insertUser(9, "Gone", false, true, 0);
    S6Activity activity = Robolectric.buildActivity(S6Activity.class).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.userList);

    // The deleted contact is not listed, leaving two rows, with Eve at position 0 and Bob at
    // position 1.
    assertEquals(2, list.getCount());
    TextView eve = (TextView) list.getAdapter().getView(0, null, list);
    TextView bob = (TextView) list.getAdapter().getView(1, null, list);
    // A row reads the name plus the unread count in parentheses; blocked contacts are drawn struck
    // through, others not.
    assertEquals("Bob (2)", bob.getText().toString());
    assertEquals(0, bob.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    assertTrue((eve.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

    // A click opens S6SendActivity with the contact's id and name as extras.
    list.performItemClick(bob, 1, list.getItemIdAtPosition(1));
    Intent chat = shadowOf(activity).getNextStartedActivity();
    assertEquals(S6SendActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(7L, chat.getLongExtra("userId", 0));
    assertEquals("Bob", chat.getStringExtra("name"));

    // A long-click shows a choice list; item 0 on Bob sets BLOCKED and item 1 on Eve sets DELETED.
    // Each dumped entry is name, BLOCKED, DELETED, so "Bob10" is blocked only and "Eve11" is both.
    list.getOnItemLongClickListener().onItemLongClick(list, bob, 1, list.getItemIdAtPosition(1));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    list.getOnItemLongClickListener().onItemLongClick(list, eve, 0, eveRow);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Cursor cursor = S6Application.getReadableDb(app()).rawQuery("SELECT NAME, BLOCKED, DELETED FROM USER ORDER BY ID", null);
    StringBuilder rows = new StringBuilder();
    while (cursor.moveToNext()) {
      rows.append(cursor.getString(0)).append(cursor.getInt(1)).append(cursor.getInt(2)).append(' ');
    }
    assertEquals("Bob10 Eve11 Gone01 ", rows.toString());
    // Once the looper runs, the list refreshes and only Bob, now blocked, remains.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, list.getCount());
  }

  @Test
  public void firstStartAsksProfileThenSearchThenAvatarOnceADay() {
    // Only the registered flag is set, so with an empty profile the activity opens IamDialog
    // first.
    S6PrefStore.getInstance().updateRegistered(app(), true);
    S6Activity activity = Robolectric.buildActivity(S6Activity.class).setup().get();
    Dialog iam = ShadowDialog.getLatestDialog();
    assertTrue(iam instanceof IamDialog);
    ((RadioButton) iam.findViewById(R.id.female)).setChecked(true);
    TestUtil.fillAndOk(iam, new int[] {R.id.name, R.id.age}, "Ann", "30");
    shadowOf(Looper.getMainLooper()).idle();

    // Accepting the profile leads to IsearchDialog; pressing OK with untouched fields stores 20 as
    // the lower age bound.
    Dialog isearch = ShadowDialog.getLatestDialog();
    assertTrue(isearch instanceof IsearchDialog);
    ((Button) isearch.findViewById(R.id.okButton)).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(20, UserPrefStore.getInstance().readFrom(app()));
    assertEquals(S6AvatarView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // A second start right away starts no activity, so the avatar screen does not come up again
    // (once a day, as the test name says).
    S6Activity again = Robolectric.buildActivity(S6Activity.class).setup().get();
    assertNull(shadowOf(again).getNextStartedActivity());
  }

  @Test
  public void registersWithPushServiceWhileNotRegistered() throws Exception {
    completeProfile();
    // With a complete profile but not registered, starting the activity queues a GCMIntentService
    // start.
    S6PrefStore.getInstance().updateRegistered(app(), false);
    Robolectric.buildActivity(S6Activity.class).setup();
    // runNextService executes that intent synchronously; afterwards the registered flag is true
    // and the registration id begins with S6.SENDER_ID.
    Intent registration = TestUtil.runNextService();
    assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
    assertTrue(S6PrefStore.getInstance().readRegistered(app()));
    assertTrue(GCMRegistrar.getRegistrationId(app()).startsWith(S6.SENDER_ID));
    // Registration then starts ShareUserService and UpdateUserService, in that order.
    assertEquals("smoke.six.user.ShareUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
    assertEquals("smoke.six.user.UpdateUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());

    // A further start while registered starts ShareUserService and nothing after it.
    Robolectric.buildActivity(S6Activity.class).setup();
    assertEquals("smoke.six.user.ShareUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
    assertNull(shadowOf(app()).getNextStartedService());

    // A registration callback carrying "unregistered" leads to a DeleteUserService start.
    Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "smoke.six");
    Robolectric.buildService(GCMIntentService.class, unregistered).create().get().onHandleIntent(unregistered);
    assertEquals("smoke.six.user.DeleteUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void menuOpensTheOtherScreens() {
    completeProfile();
    S6Activity activity = Robolectric.buildActivity(S6Activity.class).setup().get();
    // items[i] must open screens[i]; the two arrays are paired by index.
    int[] items = {R.id.pointsItem, R.id.idItem, R.id.avatarItem, R.id.settingsItem};
    Class<?>[] screens = {S6PointsActivity.class, S6IdActivity.class, S6AvatarView.class, S6PrefActivity.class};
    for (int i = 0; i < items.length; i++) {
      shadowOf(activity).clickMenuItem(items[i]);
      assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
