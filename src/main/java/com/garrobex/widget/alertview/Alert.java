package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds information about how to present the alert message to the user.
 * <p>
 * Once the instance has been realized for display, the Alert object can no longer be modified.
 * </p>
 */
public abstract class Alert implements Parcelable {

    /**
     * Every alert starts CREATED; realize() or markRealized() moves it to REALIZED, and there is
     * no way back.
     */
    private enum AlertState {
        CREATED, REALIZED
    }

    final List<AlertAction> actions = new ArrayList<>();
    AlertState state = AlertState.CREATED;
    boolean visible = false;

    protected Alert() {
    }

    /**
     * Mutating setters call this first; once the alert is realized they throw
     * IllegalStateException instead of changing it.
     */
    protected final void checkNotRealized() {
        if (state != AlertState.CREATED) {
            throw new IllegalStateException("Cannot modify Alert object after is has been scheduled for use");
        }
    }

    final void markRealized() {
        state = AlertState.REALIZED;
    }

    /**
     * Not guarded by checkNotRealized, so visibility can still change after realization.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    final boolean isVisible() {
        return visible;
    }

    /**
     * Not guarded by checkNotRealized, so actions can still be added or removed after realization.
     */
    public final void addAction(AlertAction action) {
        this.actions.add(action);
    }

    public final void removeAction(AlertAction action) {
        this.actions.remove(action);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this alert.
     */
    final List<AlertAction> getActions() {
        return this.actions;
    }

    /**
     * Called by the system to convert this instance into an actual view of a supported type. Internal subclasses can override this method to return appropriate configured views.
     * <p>
     * The default implementation calls the createView() method, is it does not make any assumptions about the actual type of view that has been created.
     * </p>
     *
     * @param context
     *            context to use
     * @param alertHost
     *            the alert host that will display the alert
     * @param parent
     *            the parent in which the alert is being inflated
     * @param backgroundIds
     *            background ids passed to the realized view
     * @return the view that represents the alert
     */
    View realize(final Context context, ViewGroup parent, final AlertHost alertHost, int[] backgroundIds) {
        // The state is set before createView runs, so setters reject changes even if view creation
        // then fails.
        state = AlertState.REALIZED;
        return createView(context, parent);
    }

    /**
     * Returns an AlertOptions which encapsulates currently-installed custom view. The default implementation returns null and custom views are not supported until overridden.
     *
     * @return null if not installed, otherwise an AlertOptions wrapping the custom view.
     */
    protected AlertOptions getCustomView() {
        return null;
    }

    /**
     * Allows subclasses to return a view appropriate for the alert.
     *
     * @param context
     *            context to use
     * @param parent
     *            the parent in which the alert is being inflated
     * @return the view that represents the alert
     */
    protected abstract View createView(Context context, ViewGroup parent);
}
