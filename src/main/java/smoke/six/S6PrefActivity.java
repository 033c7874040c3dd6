/*
 * Shows the preferences from R.xml.preferences and turns the "iam" and "isearch" entries into
 * buttons that open IamDialog and IsearchDialog through the managed-dialog ids below.
 */
package smoke.six;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import smoke.six.user.IamDialog;
import smoke.six.user.IsearchDialog;

public class S6PrefActivity extends PreferenceActivity {

  private static final int I_AM_DIALOG = 0;
  private static final int I_SEARCH_DIALOG = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);

    // The preferences XML must define the keys iam and isearch, since findPreference returns null
    // for a missing key.
    Preference iAmButton = findPreference("iam");
    iAmButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      public boolean onPreferenceClick(Preference preference) {
        showDialog(I_AM_DIALOG);
        // Returning true marks the click as handled.
        return true;
      }
    });

    Preference iSearchButton = findPreference("isearch");
    iSearchButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        showDialog(I_SEARCH_DIALOG);
        return true;
      }
    });
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Any id other than the two below returns null.
    Dialog ret = null;

    if (id == I_AM_DIALOG) {
      ret = new IamDialog(this);
    } else if (I_SEARCH_DIALOG == id) {
      ret = new IsearchDialog(this);
    }

    return ret;
  }

}
