/*
 * Tests the profile (IamDialog) and search (IsearchDialog) dialogs opened from S6PrefActivity, and
 * the notification settings. openPref builds the settings screen, fires a preference's click
 * listener and returns the dialog it showed. Tests type values with TestUtil.fillAndOk, then check
 * toasts, UserPrefStore values, open contact requests and started services.
 */
package smoke.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smoke.six.TestUtil.app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import smoke.six.user.IamDialog;
import smoke.six.user.IsearchDialog;
import smoke.six.user.UserPrefStore;
import smoke.six.util.NotificationDisplay;

@RunWith(RobolectricTestRunner.class)
public class UserDialogsTest {

  private final UserPrefStore store = UserPrefStore.getInstance();

  /**
   * Calls the listener directly instead of clicking the row, then takes the latest dialog, which
   * is the one the preference opened.
   */
  private static Dialog openPref(String key) {
    S6PrefActivity activity = Robolectric.buildActivity(S6PrefActivity.class).setup().get();
    Preference pref = activity.findPreference(key);
    pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    return ShadowDialog.getLatestDialog();
  }


  @Test
  public void iamKeepsCompleteProfileAndRefusesIncompleteOrUnder16() {
    Dialog iam = openPref("iam");
    assertTrue(iam instanceof IamDialog);
    int[] ids = {R.id.name, R.id.age};
    // With no gender chosen, OK gives the doComplete toast.
    TestUtil.fillAndOk(iam, ids, "Ann", "30");
    assertEquals(app().getString(R.string.doComplete), ShadowToast.getTextOfLatestToast());
    ((RadioButton) iam.findViewById(R.id.female)).setChecked(true);
    // Age 15 is refused with ageLimit: the dialog stays open and no service starts.
    TestUtil.fillAndOk(iam, ids, "Ann", "15");
    assertEquals(app().getString(R.string.ageLimit), ShadowToast.getTextOfLatestToast());
    assertTrue(iam.isShowing());
    assertNull(shadowOf(app()).getNextStartedService());

    // Age 30 with a gender closes the dialog, completes the profile, stores "FEMALE" and starts
    // UpdateUserService.
    TestUtil.fillAndOk(iam, ids, "Ann", "30");
    assertFalse(iam.isShowing());
    assertTrue(store.isAmComplete(app()));
    assertEquals("FEMALE", store.readGender(app()));
    assertEquals("smoke.six.user.UpdateUserService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void isearchSwapsRangeRefusesUnder16AndOpensOneContactRequest() {
    Dialog isearch = openPref("isearch");
    assertTrue(isearch instanceof IsearchDialog);
    int[] ids = {R.id.from, R.id.to};
    // The range 30 to 15 is refused because 15 is under 16, and no contact request opens.
    TestUtil.fillAndOk(isearch, ids, "30", "15");
    assertEquals(app().getString(R.string.ageLimit), ShadowToast.getTextOfLatestToast());
    assertEquals(0, store.readOpenContactRequests(app()));

    ((RadioButton) isearch.findViewById(R.id.searchMale)).setChecked(true);
    // Entered as 40 then 20, the range is stored swapped as from 20, to 40, with search gender
    // MALE, one open request and a started service.
    TestUtil.fillAndOk(isearch, ids, "40", "20");
    assertEquals(20, store.readFrom(app()));
    assertEquals(40, store.readTo(app()));
    assertEquals("MALE", store.readSearchGender(app()));
    assertEquals(1, store.readOpenContactRequests(app()));
    assertNotNull(shadowOf(app()).getNextStartedService());

    // Saving the same range again keeps the count at 1 and does not add another request.
    TestUtil.fillAndOk(openPref("isearch"), ids, "20", "40");
    assertEquals(1, store.readOpenContactRequests(app()));
  }

  @Test
  public void notificationSettingsTurnNoticeAndVibrationOff() {
    NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowNotificationManager notifications = shadowOf(manager);
    // With default settings displayMessage posts notification 7 plus one tagged "vibrate" with id
    // 10.
    NotificationDisplay.getInstance(app()).displayMessage(app(), 7, "hi", "Bob", "hi", S6SendActivity.class);
    assertNotNull(notifications.getNotification(7));
    assertNotNull(notifications.getNotification("vibrate", 10));
    manager.cancelAll();

    S6PrefActivity settings = Robolectric.buildActivity(S6PrefActivity.class).setup().get();
    // Unchecking these three preferences turns the notice off, so the same call posts nothing.
    for (String key : new String[] {"not_on", "not_sound_on", "not_vib_on"}) {
      ((CheckBoxPreference) settings.findPreference(key)).setChecked(false);
    }
    NotificationDisplay.getInstance(app()).displayMessage(app(), 7, "hi", "Bob", "hi", S6SendActivity.class);
    assertEquals(0, notifications.size());
  }
}
