package com.garrobex.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;

/**
 * Stand-in for the profile agent's client library (the hybrid agent, a separate app not available
 * here), which routes calls to the personal or work profile. Here there is one profile, the current
 * user, identified by its user serial number: content calls go to this context's resolver and
 * activities, services and broadcasts start here.
 */
public final class ProfileUtils
{
  /** The extra, and the cursor respond() key, that carries a profile id. */
  private static final String EXTRA_PROFILE_ID = "com.garrobex.extras.profile.id";

  private static ProfileValue currentProfile = null;
  private static boolean pendingContentChange = false;

  private ProfileUtils()
  {
  }

  public static synchronized ProfileValue getCurrentProfile(Context context)
  {
    if (currentProfile == null)
    {
      currentProfile = ProfileValue.forProfileId(getUserManager(context).getSerialNumberForUser(Process.myUserHandle()));
    }
    return currentProfile;
  }

  /** The personal profile; with one profile it is the current one. */
  public static ProfileValue getDefaultProfile(Context context)
  {
    return getCurrentProfile(context);
  }

  public static ProfileValue[] getProfiles(Context context)
  {
    return new ProfileValue[] {
        getCurrentProfile(context)
    };
  }

  public static boolean isCurrentProfile(Context context, ProfileValue profile)
  {
    return getCurrentProfile(context).equals(profile);
  }

  /** A profile is locked while its user's storage is locked. */
  public static boolean isProfileLocked(Context context, ProfileValue profile)
  {
    return !getUserManager(context).isUserUnlocked();
  }

  public static CharSequence getProfileName(Context context, ProfileValue profile)
  {
    return getUserManager(context).getUserName();
  }

  /** The profile that the cursor reports through respond(); the current one if it reports none. */
  public static ProfileValue getProfile(Context context, Cursor cursor)
  {
    Bundle request = new Bundle();
    request.putLong(EXTRA_PROFILE_ID, -1);
    return getProfile(context, cursor.respond(request));
  }

  /** The profile whose id the extras hold; the current one if they hold none. */
  public static ProfileValue getProfile(Context context, Bundle extras)
  {
    if (extras != null && extras.containsKey(EXTRA_PROFILE_ID))
    {
      return ProfileValue.forProfileId(extras.getLong(EXTRA_PROFILE_ID));
    }
    return getCurrentProfile(context);
  }

  public static ProfileValue getProfileFromIntent(Activity activity, Intent intent)
  {
    return getProfile(activity, intent.getExtras());
  }

  public static void putProfile(Intent intent, ProfileValue profile)
  {
    intent.putExtra(EXTRA_PROFILE_ID, profile.profileId);
  }

  /** With one profile, no launch is redirected to another profile. */
  public static boolean launchesOtherProfile(Activity activity, Intent intent)
  {
    return false;
  }

  public static void startActivity(Context context, ProfileValue profile, Intent intent)
  {
    context.startActivity(intent);
  }

  /**
   * Started here, the activity returns its result to the caller's own onActivityResult, so the
   * agent's callback, which carries results across profiles, is not used.
   */
  public static void startActivityForResult(Activity activity, ProfileValue profile, Intent intent, int requestCode,
      ResultCallback callback)
  {
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startService(Context context, ProfileValue profile, Intent intent)
  {
    context.startService(intent);
  }

  public static void sendBroadcast(Context context, ProfileValue profile, Intent intent, String receiverPermission)
  {
    context.sendBroadcast(intent, receiverPermission);
  }

  public static Cursor query(Context context, ProfileValue profile, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder)
  {
    return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
  }

  public static Uri insert(Context context, long profileId, Uri uri, ContentValues values)
  {
    return context.getContentResolver().insert(uri, values);
  }

  public static int update(Context context, long profileId, Uri uri, ContentValues values, String selection,
      String[] selectionArgs)
  {
    return context.getContentResolver().update(uri, values, selection, selectionArgs);
  }

  public static int delete(Context context, long profileId, Uri uri, String selection, String[] selectionArgs)
  {
    return context.getContentResolver().delete(uri, selection, selectionArgs);
  }

  public static void registerContentObserver(Context context, long profileId, Uri uri, boolean notifyForDescendants,
      ContentObserver observer)
  {
    context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
  }

  public static void unregisterContentObserver(Context context, long profileId, ContentObserver observer)
  {
    context.getContentResolver().unregisterContentObserver(observer);
  }

  /** Forgets what is known of the profiles; they are read again on next use. */
  public static synchronized void reset()
  {
    currentProfile = null;
  }

  /**
   * Marks content as changed (see hasPendingContentChange) and notifies the infrastructure-wide URI
   * that every ProfileCursor observes.
   */
  public static void onCrossProfileStateChanged(Context context)
  {
    synchronized (ProfileUtils.class)
    {
      pendingContentChange = true;
    }
    context.getContentResolver().notifyChange(
        Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED"), null);
  }

  /** True once after a cross-profile state change. */
  public static synchronized boolean hasPendingContentChange(Context context)
  {
    boolean pending = pendingContentChange;
    pendingContentChange = false;
    return pending;
  }

  private static UserManager getUserManager(Context context)
  {
    return (UserManager) context.getSystemService(Context.USER_SERVICE);
  }
}
