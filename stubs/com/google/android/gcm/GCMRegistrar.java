package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push service's registrar, which no registry serves: keeps the registration id,
 * and on register hands the app a new registration as the push service would.
 */
public final class GCMRegistrar {

  private static final String PREFS = "gcm-stand-in";
  private static final String REG_ID = "regId";

  private GCMRegistrar() {
  }

  /** The registration id, or "" while not registered. */
  public static String getRegistrationId(final Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REG_ID, "");
  }

  static void setRegistrationId(final Context context, final String regId) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REG_ID, regId).commit();
  }

  public static void register(final Context context, final String... senderIds) {
    final Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
    intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
    intent.putExtra("registration_id", senderIds[0] + ":" + UUID.randomUUID());
    context.startService(intent);
  }

}
