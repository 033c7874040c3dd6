/*
 * Routes push intents by action, storing the registration id; errors go straight to onError, while
 * the real library retries a service-unavailable error with backoff.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's client library, which no registry serves: turns the push
 * service's registration and message intents into the callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

  public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

  protected GCMBaseIntentService() {
    super("GCMIntentService");
  }

  @Override
  public void onHandleIntent(final Intent intent) {
    final Context context = getApplicationContext();
    if (ACTION_MESSAGE.equals(intent.getAction())) {
      onMessage(context, intent);
    } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
      final String regId = intent.getStringExtra("registration_id");
      final String unregistered = intent.getStringExtra("unregistered");
      if (regId != null) {
        GCMRegistrar.setRegistrationId(context, regId);
        onRegistered(context, regId);
      } else if (unregistered != null) {
        GCMRegistrar.setRegistrationId(context, "");
        onUnregistered(context, unregistered);
      } else {
        onError(context, intent.getStringExtra("error"));
      }
    }
  }

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onError(Context context, String errorId);

  protected abstract void onRegistered(Context context, String regId);

  protected abstract void onUnregistered(Context context, String regId);

}
