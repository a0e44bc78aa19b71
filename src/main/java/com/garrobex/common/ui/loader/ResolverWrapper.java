/*
 * Runs content resolver operations for a profile through ProfileUtils, or directly on the
 * context's resolver for query, turning a SecurityException into a logged error and a neutral
 * result. delete and update then return 0, while insert and both queries return null, the same
 * values as a call that matched nothing. Exceptions other than SecurityException pass through
 * unchanged.
 */
package com.garrobex.common.ui.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

public final class ResolverWrapper {

  public static int delete(
      final Context context,
      final ProfileValue profileValue,
      final Uri uri,
      final String selection,
      final String[] selectionArgs) {

    int deleteCount = 0;

    try {
      // profileValue must be non-null; only its profileId is passed on, whereas queryForProfile
      // passes the whole ProfileValue.
      deleteCount = ProfileUtils.delete(context, profileValue.profileId, uri, selection, selectionArgs);
    } catch (SecurityException ex) {
      Logger.error("ResolverWrapper", ex.toString());
    }
    return deleteCount;
  }

  public static Uri insert(
      final Context context,
      final ProfileValue profileValue,
      final Uri uri,
      final ContentValues values) {

    Uri insertedUri = null;

    try {
      // A denied insert returns null, with the exception text logged.
      insertedUri = ProfileUtils.insert(context, profileValue.profileId, uri, values);
    } catch (SecurityException ex) {
      Logger.error("ResolverWrapper", ex.toString());
    }
    return insertedUri;
  }

  public static Cursor query(
      final Context context,
      final Uri uri,
      final String[] projection,
      final String selection,
      final String[] selectionArgs,
      final String sortOrder) {

    Cursor cursor = null;

    try {
      // Uses the context's own resolver with no profile, unlike every other method here.
      cursor = context.getContentResolver().query(
          uri,
          projection,
          selection,
          selectionArgs,
          sortOrder
      );
    } catch (SecurityException ex) {
      Logger.error("ResolverWrapper", ex.toString());
    }
    return cursor;
  }


  public static Cursor queryForProfile(
      final Context context,
      final ProfileValue profileValue,
      final Uri uri,
      final String[] projection,
      final String selection,
      final String[] selectionArgs,
      final String sortOrder) {

    Cursor cursor = null;
    try {
      cursor = ProfileUtils.query(
          context,
          profileValue,
          uri,
          projection,
          selection,
          selectionArgs,
          sortOrder
      );
    } catch (SecurityException ex) {
      Logger.error("ResolverWrapper", ex.toString());
    }
    return cursor;
  }

  public static int update(
      final Context context,
      final ProfileValue profileValue,
      final Uri uri,
      final ContentValues values,
      final String selection,
      final String[] selectionArgs){

    int updatesCount = 0;

    try {
      // Handled like delete: a denied update reports 0 rows changed.
      updatesCount = ProfileUtils.update(context, profileValue.profileId, uri, values, selection, selectionArgs);
    } catch (SecurityException ex) {
      Logger.error("ResolverWrapper", ex.toString());
    }
    return updatesCount;
  }
}
