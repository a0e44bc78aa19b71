package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The blocked screen, shown when a critical permission was not granted: the app cannot run. Its
 * button opens the app's settings, where the permission can be granted, and closes this screen.
 */
public class BbciSkullAndCrossbonesActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runtimepermissions_screen);
        ((TextView) findViewById(R.id.runtimepermissions_message)).setText(
                getString(R.string.runtimepermissions_blocked_text, getApplicationInfo().loadLabel(getPackageManager())));
        findViewById(R.id.runtimepermissions_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PermissionUtils.openAppSettings(Uri.fromParts("package", getPackageName(), null),
                        BbciSkullAndCrossbonesActivity.this);
                finish();
            }
        });
    }
}
