/*
 * Shows the user's id in the title and offers links to rate the app in the market, recommend it,
 * or search for a user by id; the options menu offers the same actions. The title is refreshed on
 * every resume and, while the screen is resumed, whenever an S6.UPDATE_SMOKESIX_ID broadcast
 * arrives. The receiver is registered in onResume and unregistered in onPause, so the two calls
 * stay paired.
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

import smoke.six.ad.AdFactory;
import smoke.six.user.SearchIdDialog;
import smoke.six.user.UserPrefStore;
import smoke.six.util.S6Util;

public class S6IdActivity extends SherlockActivity implements View.OnClickListener {

  private static final int SEARCH_ID_DIALOG = 0;

  private TextView rateLink;
  private TextView recommendLink;
  private TextView findByIdLink;

  /**
   * Refreshes the id title when the user id arrives while this screen is resumed.
   */
  private BroadcastReceiver updateIdReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateId();
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.find_id);

    rateLink = (TextView) findViewById(R.id.rateLink);
    rateLink.setOnClickListener(this);
    recommendLink = (TextView) findViewById(R.id.recommendLink);
    recommendLink.setOnClickListener(this);
    findByIdLink = (TextView) findViewById(R.id.findByIdLink);
    findByIdLink.setOnClickListener(this);

    AdFactory.loadAdView(this, (ViewGroup) findViewById(R.id.adView));
  }

  private void updateId() {
    final long userId = UserPrefStore.getInstance().readUserId(S6IdActivity.this);
    // The id is passed as a format argument to the idp string resource.
    setTitle(getString(R.string.idp, userId));
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Updates reach the title only while the screen is resumed; the direct updateId call covers
    // changes made while it was paused.
    registerReceiver(updateIdReceiver, new IntentFilter(S6.UPDATE_SMOKESIX_ID));
    updateId();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Must pair with the registration in onResume; unregistering a receiver that isn't registered
    // throws IllegalArgumentException.
    unregisterReceiver(updateIdReceiver);
  }

  @Override
  public void onClick(View view) {
    if (view.equals(rateLink)) {
      judge();
    } else if (view.equals(recommendLink)) {
      S6Util.recommend(this);
    } else if (view.equals(findByIdLink)) {
      showDialog(SEARCH_ID_DIALOG);
    }
  }

  private void judge() {
    // Opens this app's market details page. NO_HISTORY keeps that activity off the back stack once
    // the user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is reset.
    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=smoke.six"));
    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    startActivity(marketIntent);
  }

  @Override
  @Deprecated
  protected Dialog onCreateDialog(int id) {
    // showDialog calls this once per id and reuses the dialog on later calls; ids other than
    // SEARCH_ID_DIALOG keep the superclass result.
    Dialog ret = super.onCreateDialog(id);

    if (id == SEARCH_ID_DIALOG) {
      ret = new SearchIdDialog(this);
    }

    return ret;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.id_menu, menu);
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
    case R.id.addUserItem:
      showDialog(SEARCH_ID_DIALOG);
      ret = true;
      break;
    case R.id.starItem:
      judge();
      ret = true;
      break;
    }

    return ret;
  }

}
