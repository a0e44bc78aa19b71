package com.garrobex.widget.alertview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one alert shown in a {@link SnackBarView}: binds its buttons, tells its listeners, and ends
 * it once, fading its view out.
 */
final class AlertController implements AlertView, View.OnClickListener {

    private static final long FADE_MILLIS = 250L;

    private final SnackBarView host;
    private final List<AlertViewListener> listeners = new ArrayList<>();
    private FadeTarget fadeTarget;
    private View view;
    private boolean ended;

    AlertController(final SnackBarView host, final AlertConfig config) {
        this.host = host;
        if (config.getListener() != null) {
            listeners.add(config.getListener());
        }
    }

    void setFadeTarget(final FadeTarget fadeTarget) {
        this.fadeTarget = fadeTarget;
    }

    /**
     * A positive button ends the alert; any other tells the listeners and leaves the alert up.
     */
    void bindActionButton(final Button button, final boolean positive) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (positive) {
                    end(AlertViewListener.AlertAction.BUTTON);
                } else {
                    for (AlertViewListener listener : new ArrayList<>(listeners)) {
                        listener.onButtonClick(AlertController.this, AlertViewListener.AlertEventType.BUTTON_NEUTRAL);
                    }
                }
            }
        });
    }

    void bindPrimaryButton(final Button button) {
        bindActionButton(button, true);
    }

    void bindSecondaryButton(final Button button) {
        bindActionButton(button, false);
    }

    /**
     * A tap on the alert's body.
     */
    @Override
    public void onClick(final View v) {
        for (AlertViewListener listener : new ArrayList<>(listeners)) {
            listener.onButtonClick(this, AlertViewListener.AlertEventType.TAP);
        }
    }

    void show(final View alertView) {
        view = alertView;
        host.addView(alertView);
        for (AlertViewListener listener : new ArrayList<>(listeners)) {
            listener.onShown(this);
        }
    }

    /**
     * The alert's time is up.
     */
    void dismiss() {
        end(AlertViewListener.AlertAction.TIMEOUT);
    }

    /**
     * Ends the alert once: the host lets it go at once, the listeners hear how it ended, and its
     * view fades out and is removed.
     */
    void end(final AlertViewListener.AlertAction action) {
        if (ended) {
            return;
        }
        ended = true;
        host.onAlertEnded(this);
        for (AlertViewListener listener : new ArrayList<>(listeners)) {
            listener.onPositiveClick(this, action);
        }
        final ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f).setDuration(FADE_MILLIS);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float alpha = (float) animation.getAnimatedValue();
                if (fadeTarget != null) {
                    fadeTarget.setFade(new FadeTarget.FadeState(alpha, alpha));
                }
            }
        });
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                host.removeView(view);
            }
        });
        fade.start();
    }

    @Override
    public void removeListener(final AlertViewListener listener) {
        listeners.remove(listener);
    }
}
