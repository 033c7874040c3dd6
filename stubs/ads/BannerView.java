package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which can't be had here: a plain orange bar saying "Ad".
 */
public class BannerView extends TextView {

  public BannerView(final Context context) {
    super(context);
    setText("Ad");
    setGravity(Gravity.CENTER);
    setTextColor(Color.BLACK);
    setBackgroundColor(Color.rgb(0xff, 0xbb, 0x33));
    setMinHeight(100);
  }

}
