/*
 * Fills a complete profile, pushes one message from each of two senders, then starts S6Activity
 * with native graphics so its window can really be drawn. printTexts walks the view tree and
 * prints the visible texts, then the decor view is drawn into a bitmap and saved as PNG.
 */
package smoke.six;

import static smoke.six.TestUtil.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import smoke.six.user.UserPrefStore;

/**
 * Not part of the suite: mvn test -Dtest=ShowStart starts the stand-in backend, opens the start
 * screen after two pushed messages, prints what it shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStart {

  /**
   * Depth-first: a shown TextView with non-empty text is printed indented, any other ViewGroup is
   * searched through, and all other views are skipped.
   */
  private static void printTexts(View view) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  @Test
  public void show() throws Exception {
    // Calling backend() starts the server before the pushes and the activity.
    System.out.println("backend on port " + TestUtil.backend().getPort());
    UserPrefStore store = UserPrefStore.getInstance();
    store.updateName(app(), "Ann");
    store.updateGender(app(), "FEMALE");
    store.updateAge(app(), 30);
    store.updateFrom(app(), 25);
    store.updateTo(app(), 35);
    store.updateAvatarId(app(), 1);
    String[][] pushes = {{"7", "Bob", "Hi Ann"}, {"8", "Cleo", "Hello"}};
    for (String[] push : pushes) {
      // The sender id doubles as uuid, giving the two pushes distinct uuids, so both messages are
      // kept.
      TestUtil.push(push[0], push[1], null, push[2], push[0], null);
    }

    S6Activity activity = Robolectric.buildActivity(S6Activity.class).setup().get();
    View screen = activity.getWindow().getDecorView();
    System.out.println("title: " + activity.getTitle());
    printTexts(screen);
    // The bitmap takes the decor view's laid-out size; the quality 100 has no effect for lossless
    // PNG.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/start-screen.png");
    FileOutputStream out = new FileOutputStream(png);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("picture: " + png.getAbsolutePath());
  }
}
