package smoke.six;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import backend.BackendStandIn;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the tests. */
final class TestUtil {

  private static BackendStandIn backend;

  /** The stand-in backend on the port that the s6.backend.url setting names, started once. */
  static synchronized BackendStandIn backend() {
    if (backend == null) {
      backend = new BackendStandIn(Integer.getInteger("backend.port"));
      backend.start();
    }
    return backend;
  }

  static synchronized BackendStandIn restartBackend() {
    backend = null;
    return backend();
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper until done holds, for at most ten seconds. */
  static void await(Callable<Boolean> done) throws Exception {
    final long end = System.currentTimeMillis() + 10000;
    shadowOf(Looper.getMainLooper()).idle();
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Runs the next service the app started, as the system would, and gives its intent. */
  static Intent runNextService() throws Exception {
    final Intent intent = shadowOf(app()).getNextStartedService();
    final Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
    final IntentService service = (IntentService) Robolectric.buildService(serviceClass.asSubclass(IntentService.class), intent).create().get();
    serviceClass.getMethod("onHandleIntent", Intent.class).invoke(service, intent);
    return intent;
  }

  /** Types the texts into the dialog's fields and presses its OK button. */
  static void fillAndOk(Dialog dialog, int[] ids, String... texts) {
    for (int i = 0; i < ids.length; i++) {
      ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
    }
    ((Button) dialog.findViewById(R.id.okButton)).performClick();
  }

  /** Delivers a chat message through the push service stand-in to GCMIntentService. */
  static void push(String id, String name, String avatarId, String text, String uuid, String points) {
    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id).putExtra("name", name)
        .putExtra("avatarId", avatarId).putExtra("text", text).putExtra("uuid", uuid).putExtra("points", points);
    Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
  }

  static long insertUser(long id, String name, boolean blocked, boolean deleted, int unread) {
    final ContentValues values = new ContentValues();
    values.put("ID", id);
    values.put("NAME", name);
    values.put("BLOCKED", blocked);
    values.put("DELETED", deleted);
    values.put("UNREAD", unread);
    values.put("LAST_UPDATE", id);
    values.put("AVATAR_ID", 0L);
    return S6Application.getWritableDb(app()).insert("USER", null, values);
  }

}
