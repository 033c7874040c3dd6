package com.tapjoy;

import android.util.Log;

/**
 * Stand-in for the Tapjoy offer wall, which no registry serves: a plain offer wall that has no
 * offers and only logs that it was shown.
 */
public class TapjoyConnect {

  private static final TapjoyConnect INSTANCE = new TapjoyConnect();

  public static TapjoyConnect getTapjoyConnectInstance() {
    return INSTANCE;
  }

  public void showOffers() {
    Log.i("TapjoyConnect", "offer wall shown, no offers");
  }

}
