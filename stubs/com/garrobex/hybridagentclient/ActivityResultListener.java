package com.garrobex.hybridagentclient;

import android.content.Intent;

/**
 * Stand-in for the hybrid agent client library's listener: receives the result of an activity that
 * the agent started in another profile.
 */
public interface ActivityResultListener
{
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
