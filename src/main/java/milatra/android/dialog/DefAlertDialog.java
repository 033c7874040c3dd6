/*
 * A dialog fragment that keeps a string resource id in its arguments and builds from it an alert
 * whose OK button has no listener, so the button only closes the dialog.
 */
package milatra.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows one message with an OK button.
 */
public class DefAlertDialog extends DialogFragment {

  private static final String MESSAGE_ID = "messageId";

  public static DefAlertDialog newInstance(final int messageId) {
    final DefAlertDialog ret = new DefAlertDialog();
    final Bundle args = new Bundle();
    args.putInt(MESSAGE_ID, messageId);
    ret.setArguments(args);
    return ret;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    // Reads the id that newInstance put in the arguments, so an instance built any other way has
    // no arguments to read.
    return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getInt(MESSAGE_ID))
        .setPositiveButton(android.R.string.ok, null).create();
  }

}
