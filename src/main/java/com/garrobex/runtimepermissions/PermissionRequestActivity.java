package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the permissions of one request. A dialog shows their rationales. Allow hands
 * the permissions the system does not hold to the system's own request and counts the others,
 * which only need the user's word, as granted; Deny counts them all as denied. The answer goes back
 * through {@link PermissionManager}, and a critical permission left ungranted leads to the blocked
 * screen.
 */
public class PermissionRequestActivity extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private int requestId;
    private PermissionRequest request;
    private AlertDialog prompt;
    private boolean systemRequestPending;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt("permissionRequestId");
            systemRequestPending = savedInstanceState.getBoolean("systemRequestPending");
        } else if (getIntent().hasExtra("permissionRequestId")) {
            requestId = getIntent().getIntExtra("permissionRequestId", 0);
        } else {
            // Opened from the notification: the request comes parcelled and answers through its
            // pending intent. It is built again here: a parcel has no context, and a process that
            // built no request yet has none to give it.
            final PermissionRequest parcelled = getIntent().getParcelableExtra("permissionRequest");
            requestId = parcelled == null ? 0 : PermissionManager.storeRequest(new PermissionRequest.Builder(getApplicationContext(),
                    parcelled.getPermissions(), null).setPendingIntent(parcelled.getPendingIntent())
                    .setCancelable(parcelled.isCancelable()).setAutoDismiss(parcelled.isAutoDismiss()).build());
        }
        request = PermissionManager.getRequest(requestId);
        // Requests live in process memory, so after a restart of the process there is nothing to
        // ask.
        if (request == null) {
            finish();
        } else if (!systemRequestPending) {
            showPrompt();
        }
    }

    private void showPrompt() {
        final StringBuilder message = new StringBuilder();
        for (RuntimePermission permission : request.getPermissions()) {
            if (!permission.isGranted()) {
                if (message.length() > 0) {
                    message.append("\n\n");
                }
                message.append(permission.getRationale() != null ? permission.getRationale() : permission.getName());
            }
        }
        prompt = new AlertDialog.Builder(this)
                .setTitle(R.string.runtimepermissions_request_title)
                .setMessage(message)
                .setPositiveButton(R.string.runtimepermissions_allow, this)
                .setNegativeButton(R.string.runtimepermissions_deny, this)
                .setNeutralButton(R.string.runtimepermissions_learn_more, this)
                .setCancelable(request.isCancelable())
                .setOnCancelListener(this)
                .show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onAllow();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            for (RuntimePermission permission : request.getPermissions()) {
                if (!permission.isGranted()) {
                    answer(permission, false);
                }
            }
            finishRequest();
        } else {
            // The prompt closes with the click, so it is shown again for when the user comes back.
            startActivity(new Intent(this, LearnMoreActivity.class));
            showPrompt();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (request.getListener() != null) {
            request.getListener().onCancelled(request);
        }
        finish();
    }

    private void onAllow() {
        final List<String> systemNames = new ArrayList<>();
        for (RuntimePermission permission : request.getPermissions()) {
            if (!permission.isGranted()) {
                if (PermissionManager.hasSystemPermission(this, permission.getName())) {
                    answer(permission, true);
                } else {
                    systemNames.add(permission.getName());
                }
            }
        }
        // Below Android 6 the system holds every permission from installation, so the list is
        // empty there.
        if (systemNames.isEmpty()) {
            finishRequest();
        } else {
            systemRequestPending = true;
            requestPermissions(systemNames.toArray(new String[systemNames.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        systemRequestPending = false;
        // An interrupted request comes back empty: ask again.
        if (grantResults.length == 0) {
            showPrompt();
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            final RuntimePermission permission = PermissionUtils.findPermission(request.getPermissions(), permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                answer(permission, true);
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                permission.setState(RuntimePermission.State.Rationale);
            } else {
                answer(permission, false);
            }
        }
        finishRequest();
    }

    private void answer(final RuntimePermission permission, final boolean granted) {
        permission.setState(granted ? RuntimePermission.State.Granted : RuntimePermission.State.Denied);
        if (permission.needsVerification()) {
            PermissionManager.saveGrantState(this, permission.getName(), granted, false);
        }
    }

    /**
     * A request that does not dismiss itself asks again while a permission may still be asked for.
     * Otherwise the answer is dispatched and the screen closes.
     */
    private void finishRequest() {
        boolean blocked = false;
        for (RuntimePermission permission : request.getPermissions()) {
            if (!request.isAutoDismiss() && permission.shouldShowRationale()) {
                showPrompt();
                return;
            }
            blocked |= permission.isCritical() && !permission.isGranted();
        }
        PermissionManager.removeRequest(requestId);
        if (blocked) {
            PermissionManager.launchBlockedActivity(this);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("permissionRequestId", requestId);
        outState.putBoolean("systemRequestPending", systemRequestPending);
    }

    @Override
    protected void onDestroy() {
        if (prompt != null) {
            prompt.dismiss();
        }
        super.onDestroy();
    }
}
