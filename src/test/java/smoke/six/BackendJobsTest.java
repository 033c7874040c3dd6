/*
 * Drives the app's activities, dialogs and background services in Robolectric against a backend
 * started once for the class. The tests then check the backend's users, messages, images and
 * reports and the app's preferences and database. ServiceReceiver.startAlarmService queues
 * services, and TestUtil.runNextService runs them one at a time; asynchronous HTTP results are
 * waited for with await. A user is created by setting preferences and running UpdateUserService,
 * and the backend keys users by device id. All tests share the backend field, which is replaced
 * when a test restarts the server.
 */
package smoke.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static smoke.six.TestUtil.app;
import static smoke.six.TestUtil.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smoke.six.ad.AdDistributionReader;
import smoke.six.message.MessageListAdapter;
import smoke.six.service.ServiceReceiver;
import smoke.six.user.DeleteUserService;
import smoke.six.user.ShareUserService;
import smoke.six.user.UpdateUserService;
import smoke.six.user.UserPrefStore;

/**
 * Native graphics mode lets bitmaps really be encoded and decoded, which the image size checks
 * need. The config installs the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackendJobsTest.PlatformMediaBitmap.class)
public class BackendJobsTest {

  /** The platform's MediaStore bitmap reading, in place of Robolectric's fixed 100x100 bitmap. */
  @Implements(MediaStore.Images.Media.class)
  public static class PlatformMediaBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
      // Decodes the file behind the URI, so a picked image keeps its real width and height.
      InputStream input = resolver.openInputStream(uri);
      Bitmap ret = BitmapFactory.decodeStream(input);
      input.close();
      return ret;
    }
  }

  /**
   * Set in startBackend and replaced after a restart; tests read its users, messages, images and
   * reports directly.
   */
  private static BackendStandIn backend;

  @BeforeClass
  public static void startBackend() {
    backend = TestUtil.backend();
  }

  /** Registers this device's user on the backend through UpdateUserService; gives its id. */
  private static long register(String deviceId, String name, String gender, int age) throws Exception {
    // The device id is the backend's key for the user, so registering again with the same id
    // updates that user and keeps its id.
    S6PrefStore.getInstance().updateDeviceId(app(), deviceId);
    UserPrefStore store = UserPrefStore.getInstance();
    store.updateName(app(), name);
    store.updateGender(app(), gender);
    store.updateAge(app(), age);
    // Queues the service; runNextService runs it, and afterwards the user id it stored is read
    // back.
    ServiceReceiver.startAlarmService(app(), UpdateUserService.class);
    TestUtil.runNextService();
    return store.readUserId(app());
  }

  private static Activity started(Activity from) throws Exception {
    // getNextStartedActivity takes the intent off the queue, unlike the peek used inside await.
    // The intent's class is then built and set up with that intent.
    Intent intent = shadowOf(from).getNextStartedActivity();
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
  }


  /** A picture file named as a camera names it. */
  private static Uri image(int width, int height) throws IOException {
    // The name carries only the width, so two images of equal width write the same file.
    File file = new File(app().getCacheDir(), "IMG_" + width + ".png");
    FileOutputStream png = new FileOutputStream(file);
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    png.close();
    return Uri.fromFile(file);
  }

  @Test
  public void updateUserKeepsItsIdAndTheIdScreenShowsIt() throws Exception {
    S6IdActivity idScreen = Robolectric.buildActivity(S6IdActivity.class).setup().get();
    long id = register("dev-update", "Ann", "FEMALE", 30);
    assertEquals(backend.users.get("dev-update").id, id);
    assertEquals(30, backend.users.get("dev-update").age);
    // Lets the title update posted to the main thread run before it is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app().getString(R.string.idp, id), idScreen.getTitle().toString());
    // The same device id with a new age must give the same id back.
    assertEquals(id, register("dev-update", "Ann", "FEMALE", 31));
  }

  @Test
  public void searchShowsResultsAndOpensUserForPointsThenChat() throws Exception {
    long id = register("dev-search", "Cleo", "FEMALE", 71);
    S6PointsActivity points = Robolectric.buildActivity(S6PointsActivity.class).setup().get();
    points.findViewById(R.id.searchLink).performClick();
    Dialog search = ShadowDialog.getLatestDialog();
    // The range 72 to 70 is entered with the bounds reversed; the only result expected is the
    // 71-year-old user between them.
    TestUtil.fillAndOk(search, new int[] {R.id.from, R.id.to}, "72", "70");
    await(() -> shadowOf(points).peekNextStartedActivity() != null);
    S6SearchResultActivity result = (S6SearchResultActivity) started(points);
    ListView list = result.getListView();
    assertEquals(1, list.getCount());
    // No location is known, so the row has no distance part.
    assertEquals("Cleo female 71 years", list.getItemAtPosition(0));

    list.performItemClick(null, 0, 0);
    S6ImageView user = (S6ImageView) started(result);
    assertEquals("Cleo female 71 years", user.getTitle().toString());
    UserPrefStore.getInstance().updatePoints(app(), 50);
    user.findViewById(R.id.imageView).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Clicking yes is expected to leave 1 of the 50 points set above, so the unlock costs 49.
    assertEquals(1, UserPrefStore.getInstance().readPoints(app()));
    // Paying opens the chat with the found user's server id.
    Intent chat = shadowOf(user).getNextStartedActivity();
    assertEquals(S6SendActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(id, chat.getLongExtra("userId", 0));
  }

  @Test
  public void findByIdShowsUserOrSaysNotFound() throws Exception {
    long id = register("dev-find", "Dan", "MALE", 40);
    S6IdActivity idScreen = Robolectric.buildActivity(S6IdActivity.class).setup().get();
    idScreen.findViewById(R.id.findByIdLink).performClick();
    Dialog find = ShadowDialog.getLatestDialog();
    // A non-number gets the doComplete toast, checked at once without await; an unknown id waits
    // for the idNotFound toast.
    TestUtil.fillAndOk(find, new int[] {R.id.userId}, "x");
    assertEquals(app().getString(R.string.doComplete), ShadowToast.getTextOfLatestToast());
    TestUtil.fillAndOk(find, new int[] {R.id.userId}, "999999");
    await(() -> app().getString(R.string.idNotFound).equals(ShadowToast.getTextOfLatestToast()));
    // A known id opens the user screen, titled with name, gender, age and years.
    TestUtil.fillAndOk(find, new int[] {R.id.userId}, Long.toString(id));
    await(() -> shadowOf(idScreen).peekNextStartedActivity() != null);
    assertEquals("Dan male 40 years", started(idScreen).getTitle().toString());
  }

  @Test
  public void sendsTextAndShrunkImageAndLinksIt() throws Exception {
    long to = register("dev-to", "Eva", "FEMALE", 25);
    // The sender registers last, so the app's preferences hold this user when messages are sent.
    register("dev-from", "Finn", "MALE", 26);
    Intent open = new Intent(app(), S6SendActivity.class).putExtra("userId", to).putExtra("name", "Eva");
    S6SendActivity chat = Robolectric.buildActivity(S6SendActivity.class, open).setup().get();
    ((EditText) chat.findViewById(R.id.messageEdit)).setText("hello Eva");
    chat.findViewById(R.id.sendButton).performClick();
    // Runs the queued send service once for the text message.
    TestUtil.runNextService();

    chat.findViewById(R.id.imageButton).performClick();
    // Answers the image chooser with a 1600x1200 picture.
    shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image(1600, 1200)));
    TestUtil.runNextService();

    BackendStandIn.Message image = backend.messages.get(backend.messages.size() - 1);
    assertEquals("hello Eva", backend.messages.get(backend.messages.size() - 2).text);
    Bitmap uploaded = BitmapFactory.decodeByteArray(backend.images.get(Integer.valueOf(image.imageId)), 0,
        backend.images.get(Integer.valueOf(image.imageId)).length);
    // The upload is expected halved to 800x600.
    assertEquals(800, uploaded.getWidth());
    assertEquals(600, uploaded.getHeight());
    Cursor cursor = S6Application.getReadableDb(app()).rawQuery("SELECT TEXT, SENT FROM MESSAGE ORDER BY _id", null);
    cursor.moveToLast();
    // After sending, the local TEXT of the image message becomes a link with the smoke.six.image
    // scheme to the uploaded image id, and SENT is 1.
    assertEquals("<a href=\"smoke.six.image://" + image.imageId + "\">Image " + image.imageId + "</a>", cursor.getString(0));
    assertEquals(1, cursor.getInt(1));
    // The first row, the text message, must be marked sent too.
    cursor.moveToFirst();
    assertEquals(1, cursor.getInt(1));
    cursor.close();
  }

  @Test
  public void chatShowsPartnerClearsUnreadAndOpensImageLinks() throws Exception {
    long id = register("dev-chat", "Gia", "FEMALE", 33);
    UserPrefStore.getInstance().updateName(app(), "Me");
    TestUtil.insertUser(id, "Gia", false, false, 2);
    ContentValues values = new ContentValues();
    values.put("USERID", id);
    values.put("TEXT", "<a href=\"smoke.six.image://5\">Image 5</a>");
    values.put("INCOME", true);
    values.put("DATE", 1000L);
    S6Application.getWritableDb(app()).insert("MESSAGE", null, values);
    values.put("INCOME", false);
    values.put("DATE", 2000L);
    S6Application.getWritableDb(app()).insert("MESSAGE", null, values);
    Intent open = new Intent(app(), S6SendActivity.class).putExtra("userId", id).putExtra("name", "Gia");
    S6SendActivity chat = Robolectric.buildActivity(S6SendActivity.class, open).setup().get();
    // onResume has already run during setup, so no user may still have unread messages.
    assertEquals(0, S6Application.getReadableDb(app()).rawQuery("SELECT UNREAD FROM USER WHERE UNREAD > 0", null).getCount());
    ListView list = (ListView) chat.findViewById(R.id.messageList);
    // Waits for the age and gender reply, which changes the partner's name line.
    await(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.messageName)).getText().toString()
        .equals("Gia (female 33)"));
    // A view made for the partner's row is reused for the outgoing row and must then show the
    // user's own name "Me", even after another age and gender update.
    View recycled = list.getAdapter().getView(0, null, list);
    list.getAdapter().getView(1, recycled, list);
    ((MessageListAdapter) list.getAdapter()).updateAgeGender("Gia", "female 33");
    assertEquals("Me", ((TextView) recycled.findViewById(R.id.messageName)).getText().toString());

    TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.messageText);
    ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
    Intent link = shadowOf(app()).getNextStartedActivity();
    assertEquals(S6ImageView.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    S6ImageView shown = Robolectric.buildActivity(S6ImageView.class, link).setup().get();
    assertEquals("Image 5", shown.getTitle().toString());
  }

  @Test
  public void withoutServerTheChatShowsErrorDialogAndSearchSaysSo() throws Exception {
    // Stops the backend to check error handling; the finally block restarts it so that later tests
    // and the last part of this one have a server.
    backend.stop();
    try {
      Intent open = new Intent(app(), S6SendActivity.class).putExtra("userId", 1L).putExtra("name", "Hal");
      S6SendActivity chat = Robolectric.buildActivity(S6SendActivity.class, open).setup().get();
      // With no server, opening the chat must bring up a fragment tagged AlertDialog.
      await(() -> chat.getSupportFragmentManager().findFragmentByTag("AlertDialog") != null);

      S6PointsActivity points = Robolectric.buildActivity(S6PointsActivity.class).setup().get();
      points.findViewById(R.id.searchLink).performClick();
      TestUtil.fillAndOk(ShadowDialog.getLatestDialog(), new int[] {R.id.from, R.id.to}, "20", "30");
      await(() -> app().getString(R.string.searchUserError).equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      backend = TestUtil.restartBackend();
    }
    S6PointsActivity points = Robolectric.buildActivity(S6PointsActivity.class).setup().get();
    points.findViewById(R.id.searchLink).performClick();
    // With the server back, the age range 98 to 99 is expected to find nobody.
    TestUtil.fillAndOk(ShadowDialog.getLatestDialog(), new int[] {R.id.from, R.id.to}, "98", "99");
    await(() -> app().getString(R.string.noSearchResults).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void avatarIsPickedUploadedShownAndDeleted() throws Exception {
    register("dev-avatar", "Ida", "FEMALE", 28);
    S6AvatarView avatar = Robolectric.buildActivity(S6AvatarView.class).setup().get();
    // Answers the avatar screen's image pick with a 100x80 picture.
    shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image(100, 80)));
    await(() -> UserPrefStore.getInstance().readAvatarId(app()) != 0);
    long avatarId = UserPrefStore.getInstance().readAvatarId(app());
    assertNotNull(backend.images.get((int) avatarId));
    // The upload stores the avatar id locally; running the next service sends it to the user
    // record on the backend.
    TestUtil.runNextService();
    assertEquals(avatarId, backend.users.get("dev-avatar").avatarId);
    ImageView view = (ImageView) avatar.findViewById(R.id.imageView);
    await(() -> view.getDrawable() != null);

    shadowOf(avatar).clickMenuItem(R.id.deleteAvatar);
    // Deleting resets the stored avatar id to 0 at once.
    assertEquals(0, UserPrefStore.getInstance().readAvatarId(app()));
  }

  @Test
  public void imageIsReportedAsSpam() throws Exception {
    Intent open = new Intent(app(), S6ImageView.class).putExtra(S6ImageView.PARA_IMAGE_ID, 42L);
    S6ImageView view = Robolectric.buildActivity(S6ImageView.class, open).setup().get();
    shadowOf(view).clickMenuItem(R.id.reportSpam);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The report is sent asynchronously; the last report must name image 42.
    await(() -> !backend.reports.isEmpty() && "42".equals(backend.reports.get(backend.reports.size() - 1).imageSpamId));
  }

  @Test
  public void locationIsSharedAndUserDeleted() throws Exception {
    register("dev-share", "Jo", "MALE", 50);
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(48.1);
    location.setLongitude(11.5);
    // The network provider's last known location is what the share service is expected to send.
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    ServiceReceiver.startAlarmService(app(), ShareUserService.class);
    TestUtil.runNextService();
    assertEquals(48.1, backend.users.get("dev-share").lat, 0.001);

    ServiceReceiver.startAlarmService(app(), DeleteUserService.class);
    TestUtil.runNextService();
    // DeleteUserService must remove the user from the backend entirely.
    assertFalse(backend.users.containsKey("dev-share"));
  }

  @Test
  public void adShareIsReadAndBannerShownByIt() throws Exception {
    // Math.random is at least 0 and below 1, so AdFactory's draw always shows the banner at share
    // 1 and never at share 0. This makes the child count check deterministic.
    for (float share : new float[] {1f, 0f}) {
      backend.adShare = share;
      new AdDistributionReader(app()).execute();
      // The exact float comparison holds because 1 and 0 are parsed and stored without rounding.
      await(() -> S6PrefStore.getInstance().readAdDistribution(app()) == share);
      S6IdActivity idScreen = Robolectric.buildActivity(S6IdActivity.class).setup().get();
      assertEquals(share == 1f, ((ViewGroup) idScreen.findViewById(R.id.adView)).getChildCount() == 1);
    }
  }
}
