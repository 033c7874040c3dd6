/*
 * Lists the packs in PACKS as rows in the same order, so a row's position is its index there. A
 * tap asks the purchase call for that pack and adds its points only when the call returns true.
 */
package smoke.six.bill;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import billing.BillingStandIn;

import com.actionbarsherlock.app.SherlockListActivity;

import smoke.six.R;
import smoke.six.user.UserPrefStore;

/**
 * Offers a few point packs; a pack the store reports paid adds its points.
 */
public class BuyPointsActivity extends SherlockListActivity {

  private static final int[] PACKS = {100, 500, 1000};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.buyPoints);

    final String[] rows = new String[PACKS.length];
    for (int i = 0; i < PACKS.length; i++) {
      rows[i] = getString(R.string.pointPack, PACKS[i]);
    }
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    final int points = PACKS[position];
    // The product id joins "points_" and the count, giving points_500 for the second row.
    if (BillingStandIn.purchase("points_" + points)) {
      UserPrefStore.getInstance().addPoints(this, points);
      // Finishes only after a paid purchase; otherwise the list stays open after the toast.
      finish();
    } else {
      Toast.makeText(this, R.string.notPaid, Toast.LENGTH_SHORT).show();
    }
  }

}
