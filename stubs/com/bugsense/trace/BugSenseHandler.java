package com.bugsense.trace;

import android.util.Log;

/**
 * Stand-in for the BugSense crash-report service, which no registry serves: it logs the exception.
 */
public class BugSenseHandler {

  public static void sendException(final Exception exception) {
    Log.e("BugSense", "exception sent", exception);
  }

}
