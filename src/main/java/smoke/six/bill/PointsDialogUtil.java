/*
 * Builds a yes/no dialog for spending points on a function, choosing the positive button from the
 * balance read when the dialog is created. The dismiss listener runs however the dialog closes.
 */
package smoke.six.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import smoke.six.R;
import smoke.six.user.UserPrefStore;

public class PointsDialogUtil {

  /**
   * The function's string is the title. With enough points, yes takes them and tells the listener;
   * with too few, it offers to buy points instead.
   */
  public static Dialog createPointsDialog(final Activity activity, final int function, final int points,
      final DialogInterface.OnDismissListener dismissListener, final PointsDialogListener listener) {
    final UserPrefStore userPrefStore = UserPrefStore.getInstance();
    final int userPoints = userPrefStore.readPoints(activity);
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(function).setMessage(activity.getString(R.string.pointsCost, points, userPoints));
    // With 50 points and a cost of 49, the yes button is set. With 48 points it becomes the buy
    // button, which only opens BuyPointsActivity and spends nothing.
    if (userPoints >= points) {
      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int id) {
          // Points are taken before the listener is told, and the listener must not be null on
          // this path.
          userPrefStore.addPoints(activity, -points);
          listener.pointsPaid(function);
        }
      });
    } else {
      builder.setPositiveButton(R.string.buyPoints, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int id) {
          activity.startActivity(new Intent(activity, BuyPointsActivity.class));
        }
      });
    }
    builder.setNegativeButton(R.string.no, null);
    final AlertDialog ret = builder.create();
    ret.setOnDismissListener(dismissListener);
    return ret;
  }

}
