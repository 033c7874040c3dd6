/*
 * Displays a server-hosted image and, when opened with a user's JSON, that user's details, letting
 * the viewer pay points to contact the user or report the image as spam. onCreate takes the image
 * id from the last segment of the intent's data string, else from a PARA_IMAGE_ID long extra, else
 * from the PARA_USER_JSON extra. setImageId keeps the id that reportSpam later sends, sets the
 * title and starts the download. Tapping a parsed user's image, or the contact menu item, shows
 * the points dialog; once payment is reported through pointsPaid, S6SendActivity opens with the
 * parsed name and userId.
 */
package smoke.six;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import smoke.six.bill.PointsDialogListener;
import smoke.six.bill.PointsDialogUtil;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;
import smoke.six.util.ImageUtil;
import smoke.six.util.UserUtil;

public class S6ImageView extends SherlockActivity implements DialogInterface.OnDismissListener, PointsDialogListener {

  public static final String PARA_IMAGE_ID = "PARA_IMAGE_ID";
  public static final String PARA_USER_JSON = "PARA_USER_JSON";
  public static final String PARA_SHOW_POINTS = "PARA_SHOW_POINTS";

  /**
   * Dialog ids for showDialog; the points dialog is removed on dismiss, so it is rebuilt on the
   * next show.
   */
  private static final int POINTS_DIALOG = 1;
  private static final int SPAM_DIALOG = 2;

  /**
   * Initialized per instance, so this refers to the activity; the anonymous listeners and tasks
   * use it as their Context.
   */
  private Context context = S6ImageView.this;

  private ImageView imageView;

  private String imageId;

  private String name;
  private long userId;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_view);

    imageView = (ImageView) findViewById(R.id.imageView);
    // The image has no tap action until showUser attaches one for a parsed user.
    imageView.setOnClickListener(null);

    String dataString = getIntent().getDataString();
    if (dataString != null) {
      // Takes the text after the last slash, e.g. a data string ending in a/b/123 gives id 123.
      String[] idSplits = dataString.split("/");
      setImageId(idSplits[idSplits.length - 1]);
    } else {
      Intent intent = getIntent();
      // 0 is the default when the extra is absent, so an id of 0 falls through to the user JSON.
      long avatarIdValue = intent.getLongExtra(PARA_IMAGE_ID, 0);
      if (avatarIdValue != 0) {
        setImageId(Long.toString(avatarIdValue));
      } else {
        String userJson = intent.getStringExtra(PARA_USER_JSON);
        // A missing extra passes null, which showUser ignores, leaving the screen without an image
        // or title.
        showUser(userJson);
      }
    }
  }

  private void showUser(String userJson) {
    if (userJson != null) {
      try {
        JSONObject jsonO = new JSONObject(userJson);
        // optLong yields 0 when avatarId is absent or not a number, so the image for id 0 is
        // requested. The fields below use get methods, which throw JSONException when a field is
        // missing; parsing then stops after the image load has already started, and the error goes
        // to BugSense.
        long avatarId = jsonO.optLong("avatarId");
        setImageId(Long.toString(avatarId));

        name = jsonO.getString("name");
        userId = jsonO.getLong("id");

        String gender = jsonO.getString("gender");
        int age = jsonO.getInt("age");

        // Joins name, localized gender, age and the years label with single spaces, replacing the
        // title set by setImageId.
        setTitle(name + " " + UserUtil.getGenderString(context, gender) + " " + age + " "
            + getString(R.string.years));

        // Only a fully parsed user gets a tap action, since sendMessage needs name and userId.
        imageView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            showDialog(POINTS_DIALOG);
          }
        });
      } catch (JSONException e) {
        BugSenseHandler.sendException(e);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void setImageId(String imageId) {
    this.imageId = imageId;

    setTitle(ImageUtil.getImageLabel(context, imageId));

    String imageUrl = HttpClientUtil.SHOW_IMAGE_URL + "?id=" + imageId;
    setImage(imageUrl);
  }

  private void setImage(String url) {
    new AsyncTask<String, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(String... params) {
        return downloadImage(params[0]);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        // A failed download yields null, which clears the view.
        imageView.setImageBitmap(bitmap);
      }

    }.execute(url);
  }

  /**
   * Returns null on any failure, such as a bad URL, an I/O error or undecodable data; the
   * exception goes to BugSense, and a stream that was opened is always closed.
   */
  public Bitmap downloadImage(String downloadUrl) {
    Bitmap ret = null;

    InputStream inputStream = null;
    try {
      URL url = new URL(downloadUrl);
      inputStream = url.openStream();
      ret = BitmapFactory.decodeStream(inputStream);
    } catch (Exception e) {
      BugSenseHandler.sendException(e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return ret;
  }

  @Override
  @Deprecated
  protected Dialog onCreateDialog(int id) {
    // Ids other than the two below return null.
    Dialog ret = null;

    if (POINTS_DIALOG == id) {
      // This activity is passed as both the PointsDialogListener and the OnDismissListener.
      ret = PointsDialogUtil.createPointsDialog(this, R.string.searchContact,
          49, this, this);
    } else if (SPAM_DIALOG == id) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.imageIsSpam).setPositiveButton(R.string.yes,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              reportSpam();
            }
          }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

        // The No button only closes the dialog.
        public void onClick(DialogInterface dialog, int id) {
        }
      });
      ret = builder.create();
    }

    return ret;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Discards the cached points dialog so the next showDialog call builds a fresh one through
    // onCreateDialog.
    removeDialog(POINTS_DIALOG);
  }

  @Override
  public void pointsPaid(int function) {
    // The function argument is ignored; any reported payment opens the message screen.
    sendMessage();
  }

  public void sendMessage() {
    // When no user JSON was parsed, name is null and userId is 0.
    Intent sendIntent = new Intent(this, S6SendActivity.class);

    sendIntent.putExtra("name", name);
    sendIntent.putExtra("userId", userId);
    startActivity(sendIntent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.image_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
    case R.id.contactItem:
      showDialog(POINTS_DIALOG);
      ret = true;
      break;
    case R.id.reportSpam:
      showDialog(SPAM_DIALOG);
      ret = true;
      break;
    }

    return ret;
  }

  @SuppressWarnings("unused")
  private void turnImage() {
    Matrix matrix = new Matrix();
    imageView.setScaleType(ImageView.ScaleType.MATRIX); // required

    matrix.postRotate(90, imageView.getDrawable().getBounds().width() / 2,
        imageView.getDrawable().getBounds().height() / 2);
  }

  private void reportSpam() {
    String deviceID = DeviceUtil.getDeviceID(this);
    // E.g. device id D and image id 123 give REPORT_SPAM_URL?deviceId=D&imageSpamId=123.
    final String url = HttpClientUtil.REPORT_SPAM_URL + "?deviceId="
        + deviceID + "&imageSpamId=" + imageId;

    new AsyncTask<String, Void, Void>() {

      @Override
      protected Void doInBackground(String... params) {
        // Failures are swallowed, so the user sees no error.
        try {
          HttpGet get = new HttpGet(params[0]);
          HttpClientUtil.execute(get);
        } catch (Exception e) {
          // Ignore
        }

        return null;
      }

    }.execute(url);

    // The toast shows as soon as the task is started, before the request has completed or failed.
    Toast.makeText(this, R.string.imageSpamSent, Toast.LENGTH_SHORT).show();
  }

}
