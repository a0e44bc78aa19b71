package com.garrobex.common.ui.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.log.Logger;
import com.dev.utils.checks.Assertions;
import com.garrobex.profile.ProfileCursor;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

/**
 * A {@link CursorLoader} for profile-aware data, see {@link ProfileUtils}.<p/>
 *
 * SecurityExceptions thrown while loading are logged and result in a null cursor.
 */
public class ProfileCursorLoader extends CursorLoader {
  private Uri notifyUri = null;
  private ProfileValue profileValue = null;
  // Dictates a special behavior when loading cursor.
  private boolean unifiedAuthority = false;

  private final Context mContext;
  private Cursor cursor; // cursor tracked to enable notifyURI registration.
  private CancellationSignal cancellationSignal;
  /**
   * Registered on every cursor this loader returns, so a change in the queried data forces a
   * reload.
   */
  private final Loader<Cursor>.ForceLoadContentObserver observer;

  public ProfileCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    super(context, uri, projection, selection, selectionArgs, sortOrder);
    mContext = context;
    observer = new ForceLoadContentObserver();
    // An empty cursor with no columns. It only carries the notifyUri registration and is never
    // returned from loadInBackground.
    cursor = new ProfileCursor(context, new MatrixCursor(new String[] {}));
  }

  /**
   * Creates a new cursor loader given the uri to query.
   * @param builder the Builder instance from which to get the parameters
   */
  protected ProfileCursorLoader(Builder builder) {
    // The uri must have an authority, or the startsWith check below throws.
    this(builder.mContext, builder.uri, builder.projection, builder.selection, builder.selectionArgs, builder.sortOrder);

    notifyUri = builder.notifyUri;
    if (notifyUri != null)
      cursor.setNotificationUri(builder.mContext.getContentResolver(), notifyUri);

    profileValue = builder.profileValue;
    // A missing profile resolves to the current profile once, at construction, not on each load.
    if(profileValue == null)
      profileValue = ProfileUtils.getCurrentProfile(getContext());

    // Authorities under this prefix make onStartLoading check for pending content changes first.
    unifiedAuthority = builder.uri.getAuthority().startsWith("com.garrobex.unified.");
  }

  @Override
  public void cancelLoadInBackground() {
    super.cancelLoadInBackground();

    // Same lock as queryContentResolver. A cancel before the signal exists is caught there by
    // isLoadInBackgroundCanceled; a later one cancels the running query.
    synchronized (this) {
      if (cancellationSignal != null) {
        cancellationSignal.cancel();
      }
    }
  }

  private Cursor queryContentResolver() {

    Cursor cursor = null;
    final Context context = getContext();

    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        throw new OperationCanceledException();
      }
      // Created under the lock together with the cancel check, so no cancel can fall between the
      // two.
      cancellationSignal = new CancellationSignal();
    }
    try {
      cursor = context.getContentResolver().query(
          getUri(),
          getProjection(),
          getSelection(),
          getSelectionArgs(), getSortOrder(),
          cancellationSignal
      );
      if (cursor != null) {
        final ProfileCursor profileCursor = new ProfileCursor(context, cursor);
        cursor = profileCursor;
        profileCursor.registerContentObserver(observer);
      }
    } catch (Exception ex) {
      Logger.error("CursorLoader", ex.getMessage());
      // Any cursor already obtained is closed before rethrowing, so a failed load holds no open
      // cursor.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      throw ex;
    } finally {
      synchronized (this) {
        // Cleared in finally so a later cancel never targets a finished query.
        cancellationSignal = null;
      }
    }
    return cursor;
  }

  /**
   * Cross-profile path. It has no CancellationSignal, so a cancel is honoured only before the
   * query starts.
   */
  private Cursor queryProfile(final ProfileValue profileValue) {

    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        throw new OperationCanceledException();
      }
    }

    Cursor doubleLoaderCursor = ProfileUtils.query(
        mContext,
        profileValue,
        getUri(),
        getProjection(),
        getSelection(),
        getSelectionArgs(),
        getSortOrder()
    );

    if(doubleLoaderCursor != null) {
      // The wrapper records which profile the rows came from.
      doubleLoaderCursor = new ProfileCursor(mContext, doubleLoaderCursor, profileValue);
      doubleLoaderCursor.registerContentObserver(observer);
    }

    return doubleLoaderCursor;
  }

  @Override
  public Cursor loadInBackground() {
    Cursor cursor = null;

    try {
      // Changes on notifyUri reach the observer only while a load runs; it is unregistered again
      // in finally.
      if (notifyUri != null)
        this.cursor.registerContentObserver(observer);

      if(ProfileUtils.isCurrentProfile(mContext, profileValue))
        cursor = queryContentResolver();
      else
        cursor = queryProfile(profileValue);


    } catch (SecurityException ex) {
      // Only SecurityException is swallowed and yields a null cursor. OperationCanceledException
      // and all other exceptions propagate.
      Logger.error("CursorLoader", ex.getMessage());
    } finally {
      // Ensure the cursor window is filled.
      if(cursor != null)
        cursor.getCount();

      if (notifyUri != null)
        this.cursor.unregisterContentObserver(observer);
    }
    return cursor;
  }

  @Override
  public void onCanceled(final Cursor cursor) {
    Logger.info("CursorLoader", "CursorLoader.onCanceled() invoked: cursor is %s", cursor == null ? "NULL" : "not null");
    super.onCanceled(cursor);
  }

  @Override
  protected void onReset() {
    super.onReset();
    // Closing the placeholder releases its notifyUri registration with the content resolver.
    cursor.close();
  }

  /**
   * For a {@link #unifiedAuthority} loader, triggers a reload on start when {@link ProfileUtils} reports
   * a pending content change.
   */
  @Override
  protected void onStartLoading() {
    // After a reset the placeholder was closed; recreate it so notifyUri changes are seen again.
    if (notifyUri != null && cursor.isClosed()) {
      cursor = new ProfileCursor(mContext, new MatrixCursor(new String[] {}));
      cursor.setNotificationUri(mContext.getContentResolver(), notifyUri);
    }
    // A pending change forces a fresh load instead of letting super deliver the cached cursor.
    if (unifiedAuthority && ProfileUtils.hasPendingContentChange(mContext)) {
      onContentChanged();
    } else {
      super.onStartLoading();
    }
  }

  /**
   * Static helper class used for constructing instances of {@link ProfileCursorLoader}.
   */
  public static class Builder<T extends Builder> {
    private final Context mContext;
    private Uri uri = null;
    private String[] projection = null;
    private String selection = null;
    private String[] selectionArgs = null;
    private String sortOrder = null;
    private Uri notifyUri = null;
    private ProfileValue profileValue = null;

    public Builder(Context context, Uri uri) {
      this.mContext = context;

      Assertions.checkNotNullWithMessage(context, "Context is null");

      this.uri = uri;

      Assertions.checkNotNullWithMessage(uri, "Uri is null");
    }

    /**
     * Creates a new {@link ProfileCursorLoader} instance with configuration provided in {@link Builder}
     *
     * @return an instance of {@link ProfileCursorLoader}
     */
    public ProfileCursorLoader build() {
      // If no profile was set, the loader uses the profile that is current at this call.
      return new ProfileCursorLoader(this);
    }

    /**
     * @param notifyUri the uri to be registered for notification
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     * @see {@link com.garrobex.common.ui.loader.ProfileCursorLoader#notifyUri}
     */
    public T setNotifyUri(Uri notifyUri) {
      this.notifyUri = notifyUri;
      return (T) this;
    }

    /**
     * @param projection the projection to be used
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     */
    public T setProjection(String[] projection) {
      this.projection = projection;
      return (T) this;
    }

    /**
     * @param selection the selection to be used
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     */
    public T setSelection(String selection) {
      this.selection = selection;
      return (T) this;
    }

    /**
     * @param selectionArgs the selectionArgs to be used
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     */
    public T setSelectionArgs(String[] selectionArgs) {
      this.selectionArgs = selectionArgs;
      return (T) this;
    }

    /**
     * @param sortOrder the sortOrder to be used
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     */
    public T setSortOrder(String sortOrder) {
      this.sortOrder = sortOrder;
      return (T) this;
    }

    /**
     * @param profileValue to be used when loading the underlying cursor
     *
     * @return a reference this {@link ProfileCursorLoader.Builder} instance
     */
    public T setProfileValue(final ProfileValue profileValue) {
      this.profileValue = profileValue;
      return (T) this;
    }

  }
}
