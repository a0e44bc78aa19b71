package com.garrobex.tasksnotes.ui.util;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for managing the current profile selection.
 * <p/>
 * All access must be done on the main looper.
 */
public final class ProfileManager {
    /**
     * Watches for changes to the selected current profile.
     */
    public interface ProfileListener {
        /**
         * The selected profile changed.
         *
         * @param profile The profile that is now selected.
         */
        public void onProfileChanged(final ProfileEntry profile);
    }

    /** The shared instance of the profile manager. */
    private static ProfileManager instance = null;

    /** The current profile. */
    private ProfileEntry currentProfile = null;

    /** Listeners that are listening for changes in the selection profile. */
    private List<ProfileListener> listeners = new ArrayList<ProfileListener>();

    /**
     * Constructor.
     */
    private ProfileManager() {
    }

    /**
     * Get the shared profile manager instance.
     *
     * @return The profile manager instance.
     * @throws IllegalThreadStateException if not called from main looper.
     */
    public static ProfileManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }

        if (null == instance) {
            instance = new ProfileManager();
        }

        return instance;
    }

    /**
     * Set the current profile.
     *
     * @param newProfile The new profile. May be null.
     * @throws IllegalThreadStateException if not called from main looper.
     */
    public void setCurrentProfile(final ProfileEntry newProfile) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }

        // Listeners are notified only on a real change by equals. Setting null over null, or an
        // equal entry, does nothing.
        if (currentProfile == null ? newProfile != null : !currentProfile.equals(newProfile)) {
            currentProfile = newProfile;
            // The list is iterated directly, so a listener must not add or remove listeners from
            // inside onProfileChanged, or the ArrayList iterator throws
            // ConcurrentModificationException.
            for (ProfileListener l : listeners) {
                l.onProfileChanged(currentProfile);
            }
        }
    }

    /**
     * Get the currently selected profile.
     *
     * @return The currently selected profile. May be null.
     * @throws IllegalThreadStateException if not called from main looper.
     */
    public ProfileEntry getCurrentProfile() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }

        return currentProfile;
    }

    /**
     * Add a new listener.
     *
     * @param l The new listener.
     * @throws IllegalThreadStateException if not called from main looper.
     */
    public void addListener(final ProfileListener l) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }

        // Duplicates by equals are ignored, so a listener is notified at most once per change.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Remove an existing listener.
     *
     * @param l The listener to remove.
     * @throws IllegalThreadStateException if not called from main looper.
     */
    public void removeListener(final ProfileListener l) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }

        // Removing a listener that was never added does nothing.
        listeners.remove(l);
    }
}
