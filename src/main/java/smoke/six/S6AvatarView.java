/*
 * Lets the user view, replace or clear their avatar image. The avatar id stored in UserPrefStore
 * picks which image is fetched from the show-image URL. Picking a new image goes through the
 * system chooser, then an upload via ImageUtil.postImage on a background task, then updateImageId,
 * which shows the new id, stores it and starts UpdateUserService through ServiceReceiver.
 * Downloads and uploads run in AsyncTasks, and their results are applied on the UI thread.
 */
package smoke.six;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import smoke.six.service.ServiceReceiver;
import smoke.six.user.UpdateUserService;
import smoke.six.user.UserPrefStore;
import smoke.six.util.HttpClientUtil;
import smoke.six.util.ImageUtil;

public class S6AvatarView extends SherlockActivity implements View.OnClickListener {

  /**
   * Request code that onActivityResult checks to recognise the chooser's result.
   */
  private static final int ACTIVITY_SELECT_IMAGE = 0;

  /**
   * The field initializer runs per instance, so this refers to the activity itself; the anonymous
   * tasks use it as their Context.
   */
  private Context context = S6AvatarView.this;

  private ImageView imageView;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_view);
    setTitle(R.string.avatar);

    imageView = (ImageView) findViewById(R.id.imageView);
    imageView.setOnClickListener(this);

    long imageId = UserPrefStore.getInstance().readAvatarId(this);
    // An id of 0 means no avatar is stored, so the chooser opens at once; the image for id 0 is
    // still requested below.
    if (imageId == 0) {
      selectImage();
    }
    showId(Long.toString(imageId));
  }

  public void selectImage() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, getString(R.string.chooseAvatar)),
        ACTIVITY_SELECT_IMAGE);
  }

  public void showId(String imageId) {
    // The id is sent as the id query parameter, e.g. id 42 gives SHOW_IMAGE_URL followed by
    // ?id=42.
    String imageUrl = HttpClientUtil.SHOW_IMAGE_URL + "?id=" + imageId;
    setImage(imageUrl);
  }

  private void setImage(String url) {
    // Downloads off the UI thread; a null bitmap from a failed download clears the view.
    new AsyncTask<String, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(String... params) {
        return downloadImage(params[0]);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
      }

    }.execute(url);
  }

  /**
   * Returns null when the URL is malformed, the stream fails or the data can't be decoded.
   * Failures are reported to BugSense, and a stream that was opened is closed in every case.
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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // This toast appears for every result, including a cancelled pick.
    Toast.makeText(this, R.string.pleaseWait, Toast.LENGTH_LONG).show();

    // Only a successful pick that returned data carries a content Uri to upload.
    if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
      Uri imageUri = data.getData();
      postImage(imageUri);
    }
  }

  private void postImage(Uri imageUri) {
    new AsyncTask<Uri, Void, String>() {

      @Override
      protected String doInBackground(Uri... params) {
        return ImageUtil.postImage(context, params[0]);
      }

      @Override
      protected void onPostExecute(String id) {
        // A null id means the upload failed, so the stored avatar stays unchanged.
        if (id != null) {
          updateImageId(id);
        } else {
          Toast.makeText(context, R.string.processImageError, Toast.LENGTH_LONG).show();
        }
      }

    }.execute(imageUri);
  }

  /**
   * Displays, persists and then starts the user update service. The id must parse as a long, or
   * Long.parseLong throws NumberFormatException.
   */
  public void updateImageId(String id) {
    showId(id);

    UserPrefStore.getInstance().updateAvatarId(context, Long.parseLong(id));

    ServiceReceiver.startAlarmService(context, UpdateUserService.class);
  }

  @Override
  public void onClick(View view) {
    if (imageView == view) {
      selectImage();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.avatar_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items not handled below keep the superclass result.
    boolean ret = super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
    case R.id.changeAvatar:
      selectImage();
      ret = true;
      break;
    case R.id.deleteAvatar:
      // Deleting stores id 0, the same value onCreate treats as no avatar.
      updateImageId(Long.toString(0));
      ret = true;
      break;
    }

    return ret;
  }

}
