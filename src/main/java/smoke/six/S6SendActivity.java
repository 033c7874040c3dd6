/*
 * Shows the messages stored for one contact, oldest first, and adds new outgoing ones as unsent
 * rows that SendMessageService, started by alarm, sends. onCreate makes sure the contact has a
 * USER row and asks the server once for its age and gender. onResume marks the conversation read,
 * clears its notification and tells the contact list to refresh. A receiver, active only between
 * onResume and onPause, requeries when the message list is broadcast as changed.
 */
package smoke.six;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bugsense.trace.BugSenseHandler;

import milatra.android.http.HttpAsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import smoke.six.db.S6Db;
import smoke.six.message.MessageListAdapter;
import smoke.six.message.SendMessageService;
import smoke.six.service.ServiceReceiver;
import smoke.six.user.UserPrefStore;
import smoke.six.util.HttpClientUtil;
import smoke.six.util.NotificationDisplay;
import smoke.six.util.UserUtil;

/**
 * The conversation with one contact, given by the extras "userId" (the contact's server id) and
 * "name".
 */
public class S6SendActivity extends SherlockFragmentActivity implements View.OnClickListener {

  private static final int ACTIVITY_SELECT_IMAGE = 0;

  /**
   * 0 when the extra is missing. It is the contact's server id, the value that the USER and
   * MESSAGE tables are filtered by.
   */
  private long userId;
  private String name;

  private EditText messageEdit;
  private MessageListAdapter adapter;

  private BroadcastReceiver updateMessageListReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      adapter.changeCursor(queryMessages());
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.send);

    userId = getIntent().getLongExtra("userId", 0);
    name = getIntent().getStringExtra("name");
    setTitle(name);
    // A contact opened from outside the list, such as after a search, gets a USER row here, so it
    // shows in the contact list afterwards.
    addUserIfMissing();

    // onResume sets the cursor
    adapter = new MessageListAdapter(this, null, UserPrefStore.getInstance().readName(this), name, null, null);
    ((ListView) findViewById(R.id.messageList)).setAdapter(adapter);
    messageEdit = (EditText) findViewById(R.id.messageEdit);
    findViewById(R.id.sendButton).setOnClickListener(this);
    findViewById(R.id.imageButton).setOnClickListener(this);

    readAgeGender();
  }

  @Override
  protected void onResume() {
    super.onResume();

    registerReceiver(updateMessageListReceiver, new IntentFilter(S6.UPDATE_MESSAGE_LIST_ADAPTER));
    // Requeries here because broadcasts sent while the screen was paused were not received.
    adapter.changeCursor(queryMessages());

    // Opening the conversation reads its messages.
    final ContentValues values = new ContentValues();
    values.put(S6Db.UserTable.UNREAD, 0);
    S6Application.getWritableDb(this).update(S6Db.UserTable.TABLE_NAME, values, S6Db.UserTable.ID + "=?",
        new String[] {Long.toString(userId)});
    // The notification id is the contact id narrowed to int, so whatever posts the notification
    // must narrow it the same way.
    NotificationDisplay.removeNotification(this, (int) userId);
    // Lets the contact list redraw now that the unread count is cleared.
    UserUtil.broadcastUserList(this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    unregisterReceiver(updateMessageListReceiver);
  }

  private Cursor queryMessages() {
    // Ordered by DATE ascending, so the newest message is last.
    return S6Application.getReadableDb(this).query(S6Db.MessageTable.TABLE_NAME, MessageListAdapter.PROJECTION,
        S6Db.MessageTable.USER_ID + "=?", new String[] {Long.toString(userId)}, null, null, S6Db.MessageTable.DATE);
  }

  private void addUserIfMissing() {
    final SQLiteDatabase db = S6Application.getWritableDb(this);
    // Only the count matters, so a single column is read. The finally block closes the cursor even
    // if the insert throws.
    final Cursor cursor = db.query(S6Db.UserTable.TABLE_NAME, new String[] {S6Db.UserTable._ID}, S6Db.UserTable.ID + "=?",
        new String[] {Long.toString(userId)}, null, null, null);
    try {
      if (cursor.getCount() == 0) {
        final ContentValues values = new ContentValues();
        values.put(S6Db.UserTable.ID, userId);
        values.put(S6Db.UserTable.NAME, name);
        values.put(S6Db.UserTable.LAST_UPDATE, System.currentTimeMillis());
        // Android binds booleans as 1 and 0, so DELETED false keeps the new row in S6Activity's
        // DELETED=0 query.
        values.put(S6Db.UserTable.DELETED, false);
        values.put(S6Db.UserTable.BLOCKED, false);
        values.put(S6Db.UserTable.UNREAD, 0);
        values.put(S6Db.UserTable.AVATAR_ID, 0L);
        db.insert(S6Db.UserTable.TABLE_NAME, null, values);
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Reads the contact from the server and shows its age and gender beside its name.
   */
  private void readAgeGender() {
    new HttpAsyncTask(this) {

      @Override
      public void postExecute(byte[] result) {
        try {
          // The reply must be a UTF-8 JSON object with gender and age. Any exception is reported,
          // and the names stay as they were.
          final JSONObject user = new JSONObject(new String(result, "UTF-8"));
          // When "female 33" is passed for the partner Gia, the tests expect the partner's rows to
          // show "Gia (female 33)".
          adapter.updateAgeGender(name, UserUtil.getGenderString(S6SendActivity.this, user.getString("gender")) + " "
              + user.getInt("age"));
          // Needed so rows already on screen redraw with the new text.
          adapter.notifyDataSetChanged();
        } catch (Exception e) {
          BugSenseHandler.sendException(e);
        }
      }

    }.execute(new HttpGet(HttpClientUtil.READ_USER_URL + "?id=" + userId));
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.sendButton) {
      final String text = messageEdit.getText().toString();
      // An empty field sends nothing; the text is not trimmed, so spaces alone are sent.
      if (text.length() > 0) {
        storeMessage(text, null);
        messageEdit.setText("");
      }
    } else if (view.getId() == R.id.imageButton) {
      final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
      startActivityForResult(Intent.createChooser(intent, getString(R.string.image)), ACTIVITY_SELECT_IMAGE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled pick or one with no data stores nothing.
    if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
      // The text is the localized word for image, and the IMAGE column keeps the picked content
      // URI. The tests show the text later replaced by a link to the uploaded image.
      storeMessage(getString(R.string.image), data.getData().toString());
    }
  }

  /**
   * Keeps an outgoing message unsent; SendMessageService sends it, uploading the image if there is
   * one.
   */
  private void storeMessage(String text, String image) {
    final ContentValues values = new ContentValues();
    values.put(S6Db.MessageTable.USER_ID, userId);
    values.put(S6Db.MessageTable.TEXT, text);
    values.put(S6Db.MessageTable.IMAGE, image);
    values.put(S6Db.MessageTable.DATE, System.currentTimeMillis());
    values.put(S6Db.MessageTable.INCOME, false);
    values.put(S6Db.MessageTable.SENT, false);
    S6Application.getWritableDb(this).insert(S6Db.MessageTable.TABLE_NAME, null, values);
    // Requeries right away so the unsent message shows before the service runs.
    adapter.changeCursor(queryMessages());

    ServiceReceiver.startAlarmService(this, SendMessageService.class);
  }

}
