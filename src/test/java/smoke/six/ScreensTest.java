/*
 * Covers the secondary screens and background work: the points screen and its links, the id
 * screen, buying point packs, the points check before contacting a user, alarm-driven service
 * reruns and the upgrade of a version-14 database. The helpers read the next started activity as a
 * class name or as action plus data, check the share chooser, and expose the shadow alarm manager
 * so tests can count pending alarms. Each test starts from the app's default state and checks
 * toasts, titles, balances, started intents or rows.
 */
package smoke.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smoke.six.TestUtil.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import smoke.six.bill.BuyPointsActivity;
import smoke.six.db.S6Db;
import smoke.six.db.S6DbHelper;
import smoke.six.message.SendMessageService;
import smoke.six.service.ServiceReceiver;
import smoke.six.user.ShareUserService;
import smoke.six.user.UserPrefStore;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  private static ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
  }

  /**
   * Explicit intents give their class name; implicit ones give action and data joined by a space,
   * e.g. "android.intent.action.VIEW" then the data URI.
   */
  private static String nextStarted() {
    Intent intent = shadowOf(app()).getNextStartedActivity();
    return intent.getComponent() != null ? intent.getComponent().getClassName()
        : intent.getAction() + " " + intent.getDataString();
  }

  /**
   * Recommending opens an ACTION_CHOOSER wrapping an ACTION_SEND whose text contains the app's
   * store page URI.
   */
  private static void assertRecommended() {
    Intent chooser = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=smoke.six"));
  }

  @Test
  public void pointsScreenKeepsTitleCurrentAndLeadsToSearchBuyFreeShareRate() {
    S6PointsActivity points = Robolectric.buildActivity(S6PointsActivity.class).setup().get();
    // From 0 points, adding 7 and idling the looper turns the title into "7 points", so the screen
    // follows later changes to the store.
    assertEquals("0 points", points.getTitle().toString());
    UserPrefStore.getInstance().addPoints(app(), 7);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("7 points", points.getTitle().toString());

    points.findViewById(R.id.buyPoints).performClick();
    assertEquals(BuyPointsActivity.class.getName(), nextStarted());
    ((ViewGroup) points.findViewById(R.id.buyPoints).getParent()).getChildAt(2).performClick();
    assertEquals("offer wall shown, no offers", ShadowLog.getLogsForTag("TapjoyConnect").get(0).msg);
    // The star item opens a VIEW of the store page; the share item opens the recommend chooser.
    shadowOf(points).clickMenuItem(R.id.starItem);
    assertEquals("android.intent.action.VIEW market://details?id=smoke.six", nextStarted());
    shadowOf(points).clickMenuItem(R.id.shareItem);
    assertRecommended();
  }

  @Test
  public void idScreenRecommendsAndRates() {
    // The title shows the stored user id, "My id: 12".
    UserPrefStore.getInstance().updateUserId(app(), 12);
    S6IdActivity id = Robolectric.buildActivity(S6IdActivity.class).setup().get();
    assertEquals("My id: 12", id.getTitle().toString());
    id.findViewById(R.id.recommendLink).performClick();
    assertRecommended();
    id.findViewById(R.id.rateLink).performClick();
    assertEquals("android.intent.action.VIEW market://details?id=smoke.six", nextStarted());
  }

  @Test
  public void buyingPointsAddsThemOnlyWhenPaid() {
    BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
    ListView packs = buy.getListView();
    // Position 1 is the pack worth 500 points; while unpaid the balance stays 0 and the notPaid
    // toast appears.
    packs.performItemClick(null, 1, 1);
    assertEquals(0, UserPrefStore.getInstance().readPoints(app()));
    assertEquals(app().getString(R.string.notPaid), ShadowToast.getTextOfLatestToast());
    // setPaidForTest(true) makes the purchase succeed; the finally block resets it so later tests
    // start unpaid even if the click throws.
    BillingStandIn.setPaidForTest(true);
    try {
      packs.performItemClick(null, 1, 1);
    } finally {
      BillingStandIn.setPaidForTest(false);
    }
    // After a paid click the 500 points are added and the activity finishes.
    assertEquals(500, UserPrefStore.getInstance().readPoints(app()));
    assertTrue(buy.isFinishing());
  }

  @Test
  public void tooFewPointsOfferBuyingAndTakeNothing() {
    // With a balance of 10, the contact item shows the pointsCost message formatted with 49 and
    // 10.
    UserPrefStore.getInstance().updatePoints(app(), 10);
    Intent open = new Intent(app(), S6ImageView.class)
        .putExtra(S6ImageView.PARA_USER_JSON, "{\"id\":3,\"name\":\"Kim\",\"gender\":\"FEMALE\",\"age\":22,\"avatarId\":0}");
    S6ImageView user = Robolectric.buildActivity(S6ImageView.class, open).setup().get();
    shadowOf(user).clickMenuItem(R.id.contactItem);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(app().getString(R.string.pointsCost, 49, 10), shadowOf(dialog).getMessage().toString());
    // Confirming opens BuyPointsActivity and the balance stays 10, so nothing is charged.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(BuyPointsActivity.class.getName(), nextStarted());
    assertEquals(10, UserPrefStore.getInstance().readPoints(app()));
  }

  @Test
  public void alarmsRerunServicesUntilTheyReportDone() throws Exception {
    // An unknown action starts no service; ShareUserService's class name as action schedules one
    // alarm, and running the started service removes it.
    new ServiceReceiver().onReceive(app(), new Intent("unknown"));
    assertNull(shadowOf(app()).getNextStartedService());
    new ServiceReceiver().onReceive(app(), new Intent(ShareUserService.class.getName()));
    assertEquals(1, alarms().getScheduledAlarms().size());
    TestUtil.runNextService();
    assertEquals(0, alarms().getScheduledAlarms().size());

    UserPrefStore.getInstance().updateAge(app(), 30);
    // With an unsent MESSAGE row present, the SendMessageService run leaves one alarm scheduled.
    ContentValues unsent = new ContentValues();
    unsent.put("USERID", 999999);
    unsent.put("TEXT", "hi");
    unsent.put("INCOME", false);
    unsent.put("SENT", false);
    S6Application.getWritableDb(app()).insert("MESSAGE", null, unsent);
    ServiceReceiver.startAlarmService(app(), SendMessageService.class);
    TestUtil.runNextService();
    assertEquals(1, alarms().getScheduledAlarms().size());

    // After ShareUserService runs directly, adding another AlarmService entry for it gives two
    // scheduled alarms.
    Robolectric.buildService(ShareUserService.class).create().get().onHandleIntent(new Intent());
    ServiceReceiver.addAlarm(app(), new smoke.six.service.AlarmService(2, ShareUserService.class.getName(), 1000));
    assertEquals(2, alarms().getScheduledAlarms().size());
    SendMessageService notAsked = Robolectric.buildService(SendMessageService.class).create().get();
    // With the AlarmServicePrefStore value for SendMessageService set to false, its run removes
    // its alarm, leaving one.
    smoke.six.service.AlarmServicePrefStore.getInstance().updateValue(app(), SendMessageService.class.getName(), false);
    notAsked.onHandleIntent(new Intent());
    assertEquals(1, alarms().getScheduledAlarms().size());
  }

  @Test
  public void version14DatabaseIsUpgradedAndKeepsItsRows() {
    // A database is built by hand in the version-14 shape: USER without AVATAR_ID and UNREAD,
    // MESSAGE without IMAGE and UUID, one row each.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(S6Db.DATABASE_NAME), null);
    old.execSQL("CREATE TABLE USER (_id INTEGER PRIMARY KEY, NAME TEXT, ID INTEGER, LAST_UPDATE INTEGER, DELETED INTEGER, BLOCKED INTEGER)");
    old.execSQL("CREATE TABLE MESSAGE (_id INTEGER PRIMARY KEY, USERID INTEGER, TEXT TEXT, DATE INTEGER, SENT INTEGER, INCOME INTEGER)");
    old.execSQL("INSERT INTO USER (NAME, ID, DELETED, BLOCKED) VALUES ('Old', 4, 0, 0)");
    old.execSQL("INSERT INTO MESSAGE (USERID, TEXT, SENT, INCOME) VALUES (4, 'kept', 1, 1)");
    old.setVersion(14);
    old.close();

    // Opening through S6DbHelper upgrades to DATABASE_VERSION; the queries below fail if the new
    // columns are missing, and exactly one message row must remain.
    SQLiteDatabase db = new S6DbHelper(app()).getWritableDatabase();
    assertEquals(S6Db.DATABASE_VERSION, db.getVersion());
    Cursor user = db.rawQuery("SELECT NAME, AVATAR_ID, UNREAD FROM USER", null);
    assertTrue(user.moveToFirst());
    assertEquals("Old", user.getString(0));
    Cursor message = db.rawQuery("SELECT TEXT, IMAGE, UUID FROM MESSAGE", null);
    assertTrue(message.moveToFirst());
    assertEquals("kept", message.getString(0));
    assertFalse(message.moveToNext());
  }
}
