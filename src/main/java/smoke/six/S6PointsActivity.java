/*
 * Shows the user's point balance in the title and offers ways to get points: a search link that
 * opens SearchDialog, buying through BuyPointsActivity, and Tapjoy offers; the options menu adds
 * share and rate actions. The balance comes from UserPrefStore and is re-read on create, on each
 * resume, and on any UPDATE_POINTS broadcast while the screen is resumed. The receiver is
 * registered in onResume and unregistered in onPause.
 */
package smoke.six;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tapjoy.TapjoyConnect;

import smoke.six.ad.AdFactory;
import smoke.six.bill.BuyPointsActivity;
import smoke.six.user.SearchDialog;
import smoke.six.user.UserPrefStore;
import smoke.six.util.S6Util;

public class S6PointsActivity extends SherlockActivity implements View.OnClickListener {

  private static final int SEARCH_USER_DIALOG = 0;

  private TextView pointView;
  private TextView searchLink;
  private TextView buyPoints;

  /**
   * Refreshes the title only between onResume and onPause, while it is registered.
   */
  private BroadcastReceiver updatePointsReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updatePoints();
    }

  };

  @Override
  protected void onPause() {
    super.onPause();

    // Pairs with registerReceiver in onResume; unregistering a receiver that isn't registered
    // throws IllegalArgumentException.
    unregisterReceiver(updatePointsReceiver);
  }

  @Override
  protected void onResume() {
    super.onResume();

    registerReceiver(updatePointsReceiver, new IntentFilter("UPDATE_POINTS"));
    updatePoints();

    // The ad view is loaded on every resume, not only on create.
    AdFactory.loadAdView(this, (ViewGroup) findViewById(R.id.adView));
  }

  private void updatePoints() {
    final int points = UserPrefStore.getInstance().readPoints(S6PointsActivity.this);
    // The balance is passed as a format argument to the points string resource.
    setTitle(getString(R.string.points, points));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.points);

    searchLink = (TextView) findViewById(R.id.searchLink);
    searchLink.setOnClickListener(this);
    buyPoints = (TextView) findViewById(R.id.buyPoints);
    buyPoints.setOnClickListener(this);

    updatePoints();
  }

  @Override
  @SuppressWarnings("deprecation")
  protected Dialog onCreateDialog(int id) {
    // showDialog calls this once per id and reuses the result; ids other than SEARCH_USER_DIALOG
    // keep the superclass result.
    Dialog ret = super.onCreateDialog(id);

    if (id == SEARCH_USER_DIALOG) {
      ret = new SearchDialog(this);
    }

    return ret;
  }

  @Override
  public void onClick(View view) {
    if (view == searchLink) {
      showDialog(SEARCH_USER_DIALOG);
    } else if (view == buyPoints) {
      buyPoints();
    }
  }

  private void buyPoints() {
    Intent intent = new Intent(this, BuyPointsActivity.class);
    startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.points_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items not handled below keep the superclass result.
    boolean ret = super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
    case R.id.shareItem:
      S6Util.recommend(this);
      ret = true;
      break;
    case R.id.starItem:
      judge();
      ret = true;
      break;
    case R.id.tapjoyItem:
      openTapjoy();
      ret = true;
      break;
    case R.id.buyPointsItem:
      buyPoints();
      ret = true;
      break;
    }

    return ret;
  }

  /**
   * Public and taking a View, the form Android requires for an android:onClick handler; the view
   * argument is ignored.
   */
  public void freePoints(View view) {
    openTapjoy();
  }

  private void openTapjoy() {
    TapjoyConnect tci = TapjoyConnect.getTapjoyConnectInstance();
    // Does nothing when no Tapjoy connect instance is available.
    if (tci != null) {
      tci.showOffers();
    }
  }

  private void judge() {
    // Opens this app's market page; the flags keep it off the back stack and drop it when the task
    // is reset.
    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=smoke.six"));
    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    startActivity(marketIntent);
  }

}
