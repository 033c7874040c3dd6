/*
 * Shows the contacts from the USER table that are not deleted, newest update first. A tap opens
 * the chat screen and a long tap offers block or delete. Two receivers are registered only between
 * onResume and onPause; while the screen is paused, the list and status are refreshed on the next
 * onResume instead. onCreate registers with GCM when not yet registered, schedules
 * ShareUserService and starts prompt. Each dismissal of a prompt dialog calls prompt again, so the
 * setup dialogs follow one another until the profile and search are complete.
 */
package smoke.six;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import smoke.six.service.ServiceReceiver;
import smoke.six.user.IamDialog;
import smoke.six.user.IsearchDialog;
import smoke.six.user.ShareUserService;
import smoke.six.user.UserListAdapter;
import smoke.six.user.UserPrefStore;
import smoke.six.util.UserUtil;

/**
 * The contact list, and the start of the app.
 */
public class S6Activity extends SherlockActivity implements AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, DialogInterface.OnDismissListener {

  private static final int I_AM_DIALOG = 0;
  private static final int I_SEARCH_DIALOG = 1;

  private UserListAdapter adapter;
  private TextView statusView;

  /**
   * Swaps in a fresh query. An "error" extra is shown as the status; without one, the open request
   * count is shown.
   */
  private BroadcastReceiver updateUserListReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      adapter.changeCursor(queryUsers());
      updateStatus(intent.getStringExtra("error"));
    }

  };

  /**
   * Only the status line changes; the count is read from UserPrefStore.
   */
  private BroadcastReceiver openContactRequestsReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateStatus(null);
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    statusView = (TextView) findViewById(R.id.status);
    // onResume sets the cursor
    adapter = new UserListAdapter(this, null);
    final ListView userList = (ListView) findViewById(R.id.userList);
    userList.setAdapter(adapter);
    userList.setOnItemClickListener(this);
    userList.setOnItemLongClickListener(this);

    // Asks GCM for a registration only until the registered flag is set.
    if (!S6PrefStore.getInstance().readRegistered(this)) {
      GCMRegistrar.register(this, S6.SENDER_ID);
    }
    ServiceReceiver.startAlarmService(this, ShareUserService.class);
    prompt();
  }

  /**
   * Asks for what the user has not given yet: the profile, then the search, then the avatar at most
   * once a day.
   */
  private void prompt() {
    final UserPrefStore userPrefStore = UserPrefStore.getInstance();
    // Each call asks only for the first missing step. onDismiss calls prompt again for the next
    // step, and a dialog dismissed before its step is complete comes back.
    if (!userPrefStore.isAmComplete(this)) {
      showDialog(I_AM_DIALOG);
    } else if (!userPrefStore.isSearchComplete(this)) {
      showDialog(I_SEARCH_DIALOG);
    } else if (userPrefStore.readAvatarId(this) == 0 && userPrefStore.isAvatarSelectTime(this)) {
      startActivity(new Intent(this, S6AvatarView.class));
    }
  }

  @Override
  @Deprecated
  protected Dialog onCreateDialog(int id) {
    // The base class result stays for ids other than the two here, and only a non-null dialog gets
    // the dismiss listener.
    Dialog ret = super.onCreateDialog(id);

    if (id == I_AM_DIALOG) {
      ret = new IamDialog(this);
    } else if (id == I_SEARCH_DIALOG) {
      ret = new IsearchDialog(this);
    }
    if (ret != null) {
      ret.setOnDismissListener(this);
    }

    return ret;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    prompt();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Registered here and removed in onPause, so broadcasts reach the screen only while it is in
    // front; the requery just below covers what changed while it was paused.
    registerReceiver(updateUserListReceiver, new IntentFilter(S6.UPDATE_USER_LIST_ADAPTER));
    registerReceiver(openContactRequestsReceiver, new IntentFilter(S6.UPDATE_OPEN_CONTACT_REQUESTS));
    adapter.changeCursor(queryUsers());
    updateStatus(null);
  }

  @Override
  protected void onPause() {
    super.onPause();

    unregisterReceiver(updateUserListReceiver);
    unregisterReceiver(openContactRequestsReceiver);
  }

  private Cursor queryUsers() {
    // The column list comes from UserListAdapter.PROJECTION, which must include the ID and NAME
    // columns that onItemClick reads.
    return S6Application.getReadableDb(this).query("USER", UserListAdapter.PROJECTION, "DELETED=?",
        new String[] {"0"}, null, null, "LAST_UPDATE DESC");
  }

  /**
   * Shows the error when there is one, else the open contact requests.
   */
  private void updateStatus(String error) {
    if (error != null) {
      statusView.setText(error);
    } else {
      statusView.setText(getString(R.string.openRequests, UserPrefStore.getInstance().readOpenContactRequests(this)));
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter item is a Cursor placed on the tapped row; the chat gets the contact's ID column
    // as userId.
    final Cursor cursor = (Cursor) adapter.getItem(position);
    final Intent intent = new Intent(this, S6SendActivity.class);
    intent.putExtra("userId", cursor.getLong(cursor.getColumnIndex("ID")));
    intent.putExtra("name", cursor.getString(cursor.getColumnIndex("NAME")));
    startActivity(intent);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
    final CharSequence[] items = {getString(R.string.block), getString(R.string.delete)};
    new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        // Index 0 is block and any other index is delete, matching the order of items.
        if (which == 0) {
          UserUtil.blockUser(S6Activity.this, id);
        } else {
          UserUtil.deleteUser(S6Activity.this, id);
        }
      }
    }).show();
    // Returns true so the long tap is consumed.
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Keeps the base class result for items not handled here; each of the four items below sets
    // true.
    boolean ret = super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
    case R.id.pointsItem:
      startActivity(new Intent(this, S6PointsActivity.class));
      ret = true;
      break;
    case R.id.idItem:
      startActivity(new Intent(this, S6IdActivity.class));
      ret = true;
      break;
    case R.id.avatarItem:
      startActivity(new Intent(this, S6AvatarView.class));
      ret = true;
      break;
    case R.id.settingsItem:
      startActivity(new Intent(this, S6PrefActivity.class));
      ret = true;
      break;
    }

    return ret;
  }

}
