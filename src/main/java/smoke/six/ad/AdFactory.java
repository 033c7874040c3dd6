package smoke.six.ad;

import android.app.Activity;
import android.view.ViewGroup;

import ads.BannerView;

import smoke.six.S6PrefStore;

public class AdFactory {

  /**
   * Shows the ad network's banner in the container when a random draw falls under the kept ad
   * share, else leaves the container empty.
   */
  public static void loadAdView(final Activity activity, final ViewGroup container) {
    container.removeAllViews();
    if (Math.random() < S6PrefStore.getInstance().readAdDistribution(activity)) {
      container.addView(new BannerView(activity));
    }
  }

}
