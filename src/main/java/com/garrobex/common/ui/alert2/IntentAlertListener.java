/*
 * Launches a stored Intent when the alert view reports a tap, using extras on that same Intent to
 * choose how. The "targetProfile" extra decides whether the launch goes through a profile looked
 * up by id. The "startAsActivity" extra, true when absent, decides between starting an activity
 * and handing the intent to IntentRouter. Positive clicks and the shown event do nothing.
 */
package com.garrobex.common.ui.alert2;

import android.content.Context;
import android.content.Intent;

import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.routing.IntentRouter;
import com.garrobex.widget.alertview.AlertView;
import com.garrobex.widget.alertview.AlertViewListener;

public class IntentAlertListener implements AlertViewListener {

    private Intent intent;
    private Context mContext;

    public IntentAlertListener(Intent intent, Context mContext) {
        this.intent = intent;
        this.mContext = mContext;
    }

    @Override
    public void onPositiveClick(AlertView alertView, AlertAction action) {
    }

    @Override
    public void onButtonClick(AlertView alertView, AlertEventType tapType) {
        // Only TAP events launch the intent; other event types are ignored.
        if (tapType == AlertViewListener.AlertEventType.TAP) {
            boolean startAsActivity = intent.getBooleanExtra("startAsActivity", true);
            long targetProfileId = intent.getLongExtra("targetProfile", -1);
            // A missing extra reads as -1, meaning no profile; any id of 0 or more, such as 7, is
            // resolved with ProfileValue.forProfileId.
            if (targetProfileId > -1) {
                ProfileValue targetProfile = ProfileValue.forProfileId(targetProfileId);
                if (startAsActivity) {
                    ProfileUtils.startActivity(mContext, targetProfile, intent);
                } else {
                    IntentRouter.dispatch(mContext, targetProfile, intent);
                }
            } else {
                if (startAsActivity) {
                    mContext.startActivity(intent);
                } else {
                    IntentRouter.dispatch(mContext, null, intent);
                }
            }
        }
    }

    @Override
    public void onShown(AlertView alertView) {
    }
}
