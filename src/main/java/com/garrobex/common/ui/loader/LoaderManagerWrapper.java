/*
 * Starts and destroys framework loaders while recording which loader ids each activity and
 * fragment has used, so all of them can later be destroyed in one call. Three static maps hold
 * that record: ids per activity, ids per fragment, and fragments per owning activity, each filled
 * on init or restart before delegating to the LoaderManager. destroyLoaders walks an activity's
 * own ids and then every linked fragment's ids, while clearActivity drops the record without
 * touching any loader. The maps are plain HashMaps keyed by the objects themselves, with no
 * locking.
 */
package com.garrobex.common.ui.loader;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.garrobex.common.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LoaderManagerWrapper {

    /**
     * destroyLoaders leaves ids in place; only destroyActivityLoader or clearActivity removes
     * them.
     */
    private static final Map<Activity, Set<Integer>> activityLoaderIds = new HashMap<>();
    private static final Map<Fragment, Set<Integer>> fragmentLoaderIds = new HashMap<>();
    /**
     * Keyed by fragment.getActivity() at registration time; a fragment registered while detached
     * is stored under a null key.
     */
    private static final Map<Activity, Set<Fragment>> activityFragments = new HashMap<>();


    public static <D> Loader<D> initActivityLoader(final Activity activity, final int id, final Bundle args,
                                                   final LoaderManager.LoaderCallbacks<D> callback) {
        // Recorded before initLoader; a repeated id for the same activity is stored once because
        // the set ignores duplicates.
        registerActivityLoader(activity, id);
        return activity.getLoaderManager().initLoader(id, args, callback);
    }

    public static <D> Loader<D> initFragmentLoader(final Fragment fragment, final int id, final Bundle args,
                                                   final LoaderManager.LoaderCallbacks<D> callback) {
        registerFragmentLoader(fragment, id);
        return fragment.getLoaderManager().initLoader(id, args, callback);
    }

    public static <D> Loader<D> restartFragmentLoader(final Fragment fragment, final int id, final Bundle args,
                                                      final LoaderManager.LoaderCallbacks<D> callback) {
        registerFragmentLoader(fragment, id);
        // Restart records the id exactly as init does, so destroyLoaders also covers restarted
        // loaders.
        return fragment.getLoaderManager().restartLoader(id, args, callback);
    }

    public static void destroyActivityLoader(final Activity activity, final int id){
        unregisterActivityLoader(activity, id);
        activity.getLoaderManager().destroyLoader(id);
    }

    public static boolean destroyLoaders(final Activity activity) {

        boolean destroyed = false;

        final Set<Integer> loaderIds = activityLoaderIds.get(activity);
        // An empty set is skipped, so it neither logs nor makes the result true.
        if (loaderIds != null && loaderIds.size() > 0) {
            final LoaderManager loaderManager = activity.getLoaderManager();
            for (final Integer id : loaderIds) {
                loaderManager.destroyLoader(id);
            }
            Logger.info("LoaderManagerWrapper", String.format(Locale.US, "Destroyed %d loaders in %s", loaderIds.size(), activity.toString()));
            destroyed = true;
        }

        final Set<Fragment> fragments = activityFragments.get(activity);
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                // The call comes first so the || does not short-circuit past later fragments once
                // destroyed is already true.
                destroyed = destroyFragmentLoaders(fragment) || destroyed;
            }
        }
        // Example: an activity with two ids and one fragment with none returns true; with no ids
        // anywhere it returns false.
        return destroyed;
    }

    private static boolean destroyFragmentLoaders(final Fragment fragment) {

        boolean destroyed = false;

        final Set<Integer> loaderIds = fragmentLoaderIds.get(fragment);
        if (loaderIds != null && loaderIds.size() > 0) {
            final LoaderManager loaderManager = fragment.getLoaderManager();
            for (final Integer id : loaderIds) {
                loaderManager.destroyLoader(id);
            }
            Logger.info("LoaderManagerWrapper", String.format(Locale.US, "Destroyed %d loaders in %s", loaderIds.size(), fragment.toString()));
            destroyed = true;
        }
        return destroyed;
    }

    public static void clearActivity(final Activity activity) {
        activityLoaderIds.remove(activity);
        final Set<Fragment> fragments = activityFragments.get(activity);
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                fragmentLoaderIds.remove(fragment);
            }
        }
        // Removed last because the loop above needs this entry to find the fragments whose id sets
        // are dropped.
        activityFragments.remove(activity);
    }

    private static void registerActivityLoader(final Activity activity, final int id) {
        Set<Integer> loaderIds = activityLoaderIds.get(activity);
        if (loaderIds == null) {
            loaderIds = new HashSet<>();
            activityLoaderIds.put(activity, loaderIds);
        }
        loaderIds.add(id);
    }

    private static void registerFragmentLoader(final Fragment fragment, final int id) {
        Set<Integer> loaderIds = fragmentLoaderIds.get(fragment);
        if (loaderIds == null) {
            loaderIds = new HashSet<>();
            fragmentLoaderIds.put(fragment, loaderIds);
        }
        loaderIds.add(id);

        // Linking the fragment to its activity is what lets destroyLoaders and clearActivity reach
        // its ids.
        final Activity activity = fragment.getActivity();
        Set<Fragment> fragments = activityFragments.get(activity);
        if (fragments == null) {
            fragments = new HashSet<>();
            activityFragments.put(activity, fragments);
        }
        fragments.add(fragment);
    }

    private static void unregisterActivityLoader(final Activity activity, final int id){
        Set<Integer> loaderIds = activityLoaderIds.get(activity);
        if(loaderIds!=null){
            loaderIds.remove(id);
            // An emptied set is dropped so the activity key does not stay in the map.
            if(loaderIds.isEmpty()){
                activityLoaderIds.remove(activity);
            }
        }
    }
}
