/*
 * Two-step guided overlay for the tasks and notes screen. On each page selection the adapter
 * replaces its LearningOverlayView. Step 0 points at the toolbar navigation button and the bottom
 * drawer; step 1 opens the drawer bar and points at its action icon. Dismiss buttons and the back
 * action move between steps through showStep. Any other position, or a bar without a first child,
 * calls showStep(getCount()). The type field, set through setType, picks the item name used in
 * each message. onMeasure rebuilds the current step once the drawer bar has a child, and any
 * exception in either path goes to onOverlayFailed.
 */
package com.garrobex.tasksnotes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.pim.appbar.PIMToolbarCompat;
import com.garrobex.widget.actiondrawer.RelativeLayoutBottomDrawer;


import l1.BaseLearningOverlay;
import l1.OverlayAdapter;

import o4.LearningOverlayView;
import o4.OverlayListener;
import o4.OverlayPopup;
import o4.OverlayTooltip;

/**
 * Learning overlay shared by the Tasks and Notes screens.
 */
public class TasksNotesLearningOverlay extends BaseLearningOverlay {

    /**
     * The default is TASK; setType ignores any value other than TASK (0) or NOTE (1).
     */
    private int type = TASK;
    private final static int TASK = 0;
    private final static int NOTE = 1;

    public class LearningOverlayAdapter extends OverlayAdapter {

        /**
         * The overlay view this adapter last added to the container; it is removed before a new
         * one is added, so at most one of these views is present at a time.
         */
        LearningOverlayView mOverlay;

        @Override
        public int getCount() {
            // A fixed count of two steps, also passed to showStep as the value just past the last
            // step and used as the total in the step counter.
            return 2;
        }

        @Override
        public void onPageSelected(final int position) {

            try {
                // When no overlay should be shown, nothing changes and any previously added
                // overlay stays in place.
                if (!shouldShowOverlay()) {
                    return;
                }

                // Removing first keeps repeated calls, such as those from every onMeasure pass,
                // from stacking overlay views.
                if (mOverlay != null) {
                    container.removeView(mOverlay);
                }
                mOverlay = new LearningOverlayView(context);
                container.addView(mOverlay);

                // If the drawer is missing, this is null, and the first call on it in step 0 or 1
                // throws, which the catch below routes to onOverlayFailed.
                final RelativeLayoutBottomDrawer overlayDrawer = (RelativeLayoutBottomDrawer) container.findViewById(R.id.bottomDrawer);

                if (position == 0) {
                    //Display popup here

                    overlayDrawer.setDrawerEnabled(true);

                    // Step 0 always starts with the drawer closed, even after coming back from
                    // step 1.
                    if (overlayDrawer.isOpen()) {
                        overlayDrawer.close();
                    }

                    final PIMToolbarCompat toolbarCompat = (PIMToolbarCompat) container.findViewById(R.id.toolbar);
                    final OverlayTooltip tooltip = new OverlayTooltip(context, "", String.format(resources.getString(R.string.navigationTooltipFormat), type == NOTE 
                            ? resources.getString(R.string.noteItemName) 
                            : resources.getString(R.string.taskItemName)));
                    tooltip.setAnchor(toolbarCompat.getNavigationButton(), OverlayTooltip.Shape.CIRCLE, true);
                    tooltip.setDrawerAnchor(overlayDrawer, OverlayTooltip.Shape.RECTANGLE);
                    tooltip.setTheme(theme);
                    tooltip.setDismissListener(new OverlayListener() {
                        @Override
                        public void onDismiss(OverlayListener.OverlayDismissType dismissType) {
                            // Only the dismiss button moves on to step 1; other dismiss types
                            // leave the step unchanged here.
                            if (dismissType == OverlayListener.OverlayDismissType.DISMISS_BUTTON) {
                                showStep(1);
                            }
                        }
                    });

                    OverlayPopup overlayPopup = new OverlayPopup(overlayDrawer, String.format(resources.getString(R.string.drawerPopupFormat),
                        type == NOTE ? resources.getString(R.string.noteItemName) : resources.getString(R.string.taskItemName)));
                    overlayPopup.setShowTitle(false);
                    overlayPopup.setArrowVisible(false);
                    overlayPopup.setTheme(theme);
                    overlayPopup.setDismissible(true);
                    // For this step the counter format is filled with 1 and 2.
                    overlayPopup.setMessage(String.format(stepCountFormat, position + 1, getCount()));

                    mOverlay.setPopup(overlayPopup);
                    mOverlay.setTooltip(tooltip);
                } else if (position == 1) {
                    // Display tooltip here
                    final ViewGroup drawerViewGroup = (ViewGroup) overlayDrawer.getBar();
                    // Step 1 anchors on the first child of the drawer bar; without it the overlay
                    // goes to showStep(getCount()).
                    final View closedBar = drawerViewGroup.getChildAt(0);
                    if (closedBar != null) {
                        // The click happens only while the drawer is closed, so a rebuild of this
                        // step does not click an already open bar again.
                        if (!overlayDrawer.isOpen()) {
                            closedBar.performClick();
                        }

                        final OverlayTooltip overlayTooltip = new OverlayTooltip(context, "", String.format(resources.getString(R.string.actionTooltipFormat),
                            type == NOTE ? resources.getString(R.string.noteItemName) : resources.getString(R.string.taskItemName)));
                        overlayTooltip.setAnchor(closedBar.findViewById(R.id.actionIcon), OverlayTooltip.Shape.RECTANGLE, true);
                        overlayTooltip.setDrawerAnchor(overlayDrawer, OverlayTooltip.Shape.RECTANGLE);
                        overlayTooltip.setTheme(theme);
                        overlayTooltip.setCancelable(true);
                        overlayTooltip.setFooter(String.format(stepCountFormat, position + 1, getCount()));
                        overlayTooltip.setDismissible(true);
                        overlayTooltip.setActionListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // position is 1 here, so this action returns to step 0.
                                showStep(position - 1);
                            }
                        });
                        overlayTooltip.setDismissListener(new OverlayListener() {
                            @Override
                            public void onDismiss(final OverlayListener.OverlayDismissType dismissType) {
                                if (dismissType == OverlayListener.OverlayDismissType.DISMISS_BUTTON) {
                                    overlayDrawer.close();
                                    // With position 1 this calls showStep(2), the value just past
                                    // the last step, after closing the drawer opened for this
                                    // step.
                                    showStep(position + 1);
                                }
                            }
                        });
                        mOverlay.setTooltip(overlayTooltip);
                    } else {
                        showStep(getCount());
                    }

                } else {
                    showStep(getCount());
                }
            } catch (Exception e) {
                Log.e("LearningOverlayAdapter", "Failed to display overlay");
                onOverlayFailed();
            }
        }
    }

    public TasksNotesLearningOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdapter(new LearningOverlayAdapter());
    }

    /**
     * Each measure pass rebuilds the current step once the drawer bar has a first child, so the
     * anchors exist before tooltips attach to them. The early null checks keep a missing drawer
     * from reaching onPageSelected.
     */
    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        try {

            final RelativeLayoutBottomDrawer overlayDrawer = (RelativeLayoutBottomDrawer) container.findViewById(R.id.bottomDrawer);

            if (overlayDrawer != null && overlayDrawer.getBar() != null && ((ViewGroup) overlayDrawer.getBar()).getChildAt(0) != null) {

                adapter.onPageSelected(getCurrentItem());
            }
        } catch (final Exception e) {
            onOverlayFailed();
        }
    }

    /**
     * The type is read only when a step is built, so a change takes effect on the next rebuild,
     * such as the next measure pass.
     */
    public void setType(final int newType) {
        if (newType == TASK || newType == NOTE) {
            type = newType;
        }
    }

}
