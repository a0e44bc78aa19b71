/*
 * Shows an image button whose overlay ring fills clockwise over a set duration and then clicks the
 * button itself. A linear animator runs from 0 to 360, and each frame passes its value to the ring
 * drawable as the arc's sweep in degrees. Attaching to a window starts the animation and detaching
 * cancels it. A stoppable button can be halted with requestStop, which also hides the ring. When
 * the animation ends, finished is set before performClick, so click handlers can tell the timed
 * click from a user's click.
 */
package com.garrobex.widget.alertview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

@SuppressLint("ViewConstructor")
class ProgressButton extends ImageButton {
    private final ProgressRingDrawable ring;
    private final ValueAnimator animator;
    private final ValueAnimator.AnimatorUpdateListener updateListener;
    private final Animator.AnimatorListener endListener;
    private boolean finished;
    private boolean stopped;
    private boolean stoppable;

    ProgressButton(Context context, int color, long duration, boolean stoppable) {
        super(context);
        ring = new ProgressRingDrawable(color);
        getOverlay().add(ring);
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 360 and is used directly as the sweep angle,
                // so halfway through the duration the ring shows a 180-degree arc.
                float val = (float) animator.getAnimatedValue();
                ring.setProgress(val);
            }
        };
        animator.addUpdateListener(updateListener);
        endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set before performClick so that isFinished already returns true inside the click
                // handler.
                finished = true;
                performClick();
            }

        };
        animator.addListener(endListener);
        this.stoppable = stoppable;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The ring's bounds are updated only when the layout actually changed, which avoids
        // recomputing the arc rectangle on every layout pass.
        if (changed) {
            ring.setBounds(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        // After an ordinary detach the listeners are added back, so attaching again restarts a
        // working timer; after requestStop they stay removed.
        if (!stopped) {
            animator.addUpdateListener(updateListener);
            animator.addListener(endListener);
        }
    }

    public void requestStop() {
        if (stoppable) {
            stopped = true;
            ring.stopDrawing();
            stopAnimation();
        }
    }

    /**
     * Listeners are removed before cancel on purpose, because cancel also calls onAnimationEnd,
     * and that would set finished and fire a click.
     */
    private void stopAnimation() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.cancel();
    }

    private static class ProgressRingDrawable extends Drawable {
        private final int strokeWidth = 8;
        private final RectF arcBounds;
        private final Paint paint;
        private float progress = 0;
        private boolean stopped = false;

        ProgressRingDrawable(int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            arcBounds = new RectF();
        }

        void setProgress(float val) {
            progress = val;
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // This centers a square inside the bounds and insets it by the stroke width. For
            // 100x60 bounds at the origin: size is 60, left and right are 20, top and bottom are
            // 0, so arcBounds is (28, 8, 72, 52).
            final int size = Math.min(bounds.width(), bounds.height());
            final int leftoverWidth = bounds.width() - size;
            final int leftoverHeight = bounds.height() - size;
            int top = leftoverHeight / 2;
            int bottom = leftoverHeight / 2;
            int left = leftoverWidth / 2;
            int right = leftoverWidth / 2;
            final int width = bounds.width();
            final int height = bounds.height();
            arcBounds.set(left + strokeWidth, top + strokeWidth, width - right - strokeWidth, height - bottom - strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // The full circle is drawn first at a tenth of the paint's alpha as a faint track,
            // then the progress arc at full alpha on top of it. Both arcs start at -90 degrees,
            // which is 12 o'clock.
            if (!stopped) {
                int alpha = paint.getAlpha();
                paint.setAlpha(alpha / 10);
                canvas.drawArc(arcBounds, -90, 360, false, paint);
                paint.setAlpha(alpha);
                canvas.drawArc(arcBounds, -90, progress, false, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public void stopDrawing() {
            stopped = true;
            invalidateSelf();
        }
    }
}
