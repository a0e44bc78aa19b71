package com.garrobex.tasks.ui.property;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;

/**
 * {@link PropertyEditView} that displays a simple warning message to the user when the reminder
 * date-time is set to an earlier time.
 * <p/>
 * This class listens to the provided {@link DateTimePropertyEditView} for an updated time-stamp on
 * the reminder date view and accordingly it modifies the view appearance.
 */
public class PastReminderTextView extends PropertyEditView {

    private final int collapsedHeight;

    /**
     * Its value changes drive expand and collapse through updateVisibility.
     */
    private DateTimePropertyEditView reminderDateView = null; // the anchor view
    /**
     * While false, animations run with duration 0, so the first state after inflation appears
     * without motion.
     */
    private boolean animationsEnabled = false; // enabled once the window has gained focus

    /**
     * Constructs a new text view.
     *
     * @param context Application context provided by the view system, used for reading styles and
     *                resolving resources.
     * @param attrs   Layout attributes specified in XML.
     */
    public PastReminderTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Measure once to know the height to expand to
        measure(0, 0);
        // The unconstrained measured height is the full height that expand animates up to.
        collapsedHeight = this.getMeasuredHeight();
    }

    /**
     * Sets the reminder date view anchor
     */
    public void setReminderDateEditView(DateTimePropertyEditView reminderDateView) {
        Preconditions.requireNonNullWithMessage(reminderDateView, "reminderDateView cannot be null");
        this.reminderDateView = reminderDateView;
        // Each call adds a further listener to the anchor.
        this.reminderDateView.addChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                updateVisibility();
            }
        });

        // Applies the current value right away instead of waiting for the first change.
        updateVisibility();
    }

    /**
     * Expand or collapse based on past or future reminder
     */
    private void updateVisibility() {
        // A warning is shown only for a set value (above 0) already in the past. It is
        // re-evaluated only when the anchor changes, not as time passes.
        if (reminderDateView.getDateTimeUtc() > 0 &&
                reminderDateView.getDateTimeUtc() < System.currentTimeMillis()) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Expand this text view by animating its height.
     */
    private void expand() {
        // A height equal to the top padding marks the collapsed state. Any other height is treated
        // as already expanded.
        if (this.getLayoutParams().height == this.getPaddingTop()) {
            AnimatorSet set = new AnimatorSet();

            ValueAnimator heightAnimator = ValueAnimator.ofInt(this.getLayoutParams().height, this.collapsedHeight)
                    .setDuration((animationsEnabled) ? 200 : 0);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int tempHeight = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = tempHeight;
                    PastReminderTextView.this.setLayoutParams(params);
                }
            });

            ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(this, "alpha", 1).setDuration((animationsEnabled) ? 200 : 0);

            // Grows first, then fades in, so the text is not drawn in a partly sized view.
            set.playSequentially(heightAnimator, opacityAnimator);
            set.start();
        }
    }

    /**
     * Collapse this text view by animating its height.
     */
    private void collapse() {
        // Already collapsed (height at the top padding) means there is nothing to do.
        if (this.getLayoutParams().height > this.getPaddingTop()) {

            AnimatorSet set = new AnimatorSet();

            ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(this, "alpha", 0).setDuration((animationsEnabled) ? 200 : 0);

            ValueAnimator heightAnimator = ValueAnimator.ofInt(this.getLayoutParams().height, this.getPaddingTop())
                    .setDuration((animationsEnabled) ? 200 : 0);

            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int tempHeight = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = tempHeight;
                    PastReminderTextView.this.setLayoutParams(params);
                }
            });

            // The reverse of expand: fades out first, then shrinks to the top padding.
            set.playSequentially(opacityAnimator, heightAnimator);
            set.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Once enabled, animations stay on; losing focus later never turns them off.
        if (!animationsEnabled && hasWindowFocus) {
            animationsEnabled = hasWindowFocus;
        }
    }
}
