/*
 * Wraps a cursor so that content changes for the profiles it covers reach the observers registered
 * on the wrapper. On construction it records the wrapped cursor's notification URI and registers a
 * weak observer per profile on that URI through ProfileUtils. It also registers one on a fixed
 * notify URI. Both observers call onChange, which re-dispatches to the local ContentObservable
 * under lock. A pinned profile limits coverage to that one profile and is echoed back in respond.
 * close, deactivate and finalize remove the registrations.
 */
package com.garrobex.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dev.utils.checks.Assertions;

import java.lang.ref.WeakReference;

/**
 * ProfileCursor wraps a normal {@link android.database.Cursor} and forwards content change
 * notifications for the cursor's profiles to its observers.
 */
public class ProfileCursor extends CrossProcessCursorWrapper implements ProfileProvider
{
  /**
   * onChange dispatches to these observers, passing the current notificationUri.
   */
  private final ContentObservable observers = new ContentObservable();
  private final ContentObserver selfObserver = new WeakCursorObserver(this);
  /**
   * Per-profile registrations and the global notify registration use separate instances, so each
   * can be unregistered on its own.
   */
  private final ContentObserver valueObserver = new WeakCursorObserver(this);

  /**
   * Guards profiles and notificationUri, which setNotificationUri replaces and onChange reads when
   * an observer fires.
   */
  private final Object lock = new Object();
  private Context mContext = null;
  private ProfileValue profile = null;
  /**
   * The profiles currently registered against notificationUri; null until a notification URI is
   * first set.
   */
  private ProfileValue[] profiles = null;
  private Uri notificationUri = null;

  public ProfileCursor(Context context, Cursor cursor)
  {
    super(cursor);
    mContext = context;
    Assertions.checkNotNull(context);
    Assertions.checkNotNull(cursor);
    registerNotifications();
  }

  public ProfileCursor(Context context, Cursor cursor, ProfileValue profile)
  {
    super(cursor);
    mContext = context;
    Assertions.checkNotNull(context);
    Assertions.checkNotNull(cursor);
    this.profile = profile;
    Assertions.checkNotNull(profile);
    registerNotifications();
  }

  private void registerNotifications()
  {
    try
    {
      // The catch covers a runtime whose Cursor lacks getNotificationUri; the global observer
      // below is registered either way.
      notificationUri = getWrappedCursor().getNotificationUri();
      if (null != notificationUri)
      {
        updateNotificationUri(notificationUri);
      }
    }
    catch (NoSuchMethodError e)
    {
      Log.e("ProfileCursor", "Problem retrieving notification uri for cursor", e);
    }

    // Observe content change notifications
    Uri notifyUri = Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED");
    // With notifyForDescendants true, changes to any URI under the notify URI also trigger
    // onChange.
    mContext.getContentResolver().registerContentObserver(notifyUri, true, selfObserver);
  }

  @Override
  public void close()
  {
    super.close();
    observers.unregisterAll();
    unregisterNotifications();
  }

  private void unregisterNotifications()
  {
    synchronized (lock)
    {
      if (profiles != null)
      {
        for (ProfileValue value : profiles)
        {
          ProfileUtils.unregisterContentObserver(mContext, value.profileId, valueObserver);
        }
      }
      mContext.getContentResolver().unregisterContentObserver(selfObserver);
      if (notificationUri != null) notificationUri = null;
    }
  }

  @Override
  public void deactivate()
  {
    super.deactivate();
    unregisterNotifications();
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
    unregisterNotifications();
  }

  /* (non-Javadoc)
   * @see com.garrobex.profile.ProfileProvider#getProfile()
   */
  @Override
  public ProfileValue getProfile()
  {
    return ProfileUtils.getProfile(mContext, this);
  }

  private void onChange(boolean selfChange)
  {
    synchronized (lock)
    {
      observers.dispatchChange(selfChange, notificationUri);
    }
  }

  @Override
  public void registerContentObserver(ContentObserver observer)
  {
    super.registerContentObserver(observer);
    observers.registerObserver(observer);
  }

  @Override
  public Bundle respond(Bundle extras)
  {
    Bundle responseExtras = null;
    // A pinned profile means the profile-id override in the request is already satisfied by this
    // cursor.
    boolean setOverDefault = profile != null;
    boolean containsId = extras.containsKey("com.garrobex.extras.profile.id");

    // For example, a pinned cursor sent only the profile id extra skips the wrapped cursor and
    // answers with a new Bundle holding the pinned id. Any other key makes the wrapped cursor
    // respond as usual.
    if (setOverDefault && extras.size() == 1 && containsId)
    {
      // There is nothing to respond to, the only extra received is the profile override
      responseExtras = Bundle.EMPTY;
    }
    else
    {
      responseExtras = super.respond(extras);
    }

    // Bundle.EMPTY is a shared immutable instance, so it is swapped for a fresh Bundle before any
    // putLong.
    if (responseExtras == Bundle.EMPTY)
    {
      responseExtras = new Bundle();
    }

    // If a profile is pinned, its id overrides whatever the wrapped cursor returned. If the
    // wrapped cursor gave no id, the default profile from ProfileUtils fills it in.
    if (containsId && (setOverDefault || !responseExtras.containsKey("com.garrobex.extras.profile.id")))
    {
      // Add the profile id if a profile override is set or the response does not have one
      ProfileValue profile = this.profile;
      if (null == profile)
      {
        profile = ProfileUtils.getDefaultProfile(mContext);
      }

      responseExtras.putLong("com.garrobex.extras.profile.id", profile.profileId);
    }

    return responseExtras;
  }

  @Override
  public void setNotificationUri(ContentResolver cr, Uri uri)
  {
    super.setNotificationUri(cr, uri);
    try
    {
      updateNotificationUri(uri);
    }
    catch (NoSuchMethodError e)
    {
      Log.e("ProfileCursor", "Problem updating the notification uri", e);
    }
  }

  private void updateNotificationUri(Uri uri)
  {
    synchronized (lock)
    {
      // Earlier per-profile registrations are always dropped before new ones are made.
      if (profiles != null)
      {
        for (ProfileValue value : profiles)
        {
          ProfileUtils.unregisterContentObserver(mContext, value.profileId, valueObserver);
        }
      }

      // Without a pinned profile, every profile ProfileUtils returns is watched; otherwise only
      // the pinned one.
      if (profile == null)
      {
        profiles = ProfileUtils.getProfiles(mContext);
      }
      else
      {
        profiles = new ProfileValue[] {
            profile
        };
      }

      // This is stored even when uri is null: no new registrations are then made, and onChange
      // dispatches with a null URI.
      notificationUri = uri;
      if (uri != null)
      {
        for (ProfileValue value : profiles)
        {
          ProfileUtils.registerContentObserver(mContext, value.profileId, uri, true, valueObserver);
        }
      }
    }
  }

  @Override
  public void unregisterContentObserver(ContentObserver observer)
  {
    super.unregisterContentObserver(observer);
    observers.unregisterObserver(observer);
  }

  private static class WeakCursorObserver extends ContentObserver
  {
    /**
     * A weak reference stops a registration held by the content resolver from keeping the cursor
     * reachable. Once the cursor is collected, notifications are ignored.
     */
    private final WeakReference<ProfileCursor> cursorRef;

    public WeakCursorObserver(ProfileCursor cursor)
    {
      // With a null handler, ContentObserver calls onChange directly on the thread delivering the
      // notification.
      super(null);
      cursorRef = new WeakReference<ProfileCursor>(cursor);
    }

    @Override
    public void onChange(boolean selfChange)
    {
      ProfileCursor cursor = cursorRef.get();
      if (cursor != null)
      {
        // selfChange is always reported as false to the wrapper's observers.
        cursor.onChange(false);
      }
    }
  }
}
