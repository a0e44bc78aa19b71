/*
 * Reacts to the hybrid agent's cross-profile state change broadcast by resetting ProfileUtils and
 * then notifying it of the change, in that order. Other actions are ignored. Any exception from
 * these calls is logged as a warning instead of escaping onReceive.
 */
package com.garrobex.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the cross-profile state changed broadcast from the hybrid agent.
 */
public class ProfileUnifiedChangeReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {

    if ("com.garrobex.hybridagent.CROSS_PROFILE_STATE_CHANGED".equals(intent.getAction()))
    {
      Log.i("ProfilePolicy", "Cross-profile state changed");

      try
      {
        ProfileUtils.reset();
        ProfileUtils.onCrossProfileStateChanged(context);
      }
      catch (Exception e)
      {
        Log.w("ProfilePolicy", "onReceive: can't communicate with profile manager, " +
            "signature mismatch? Caused by " + e.getMessage());
      }
    }
  }
}
