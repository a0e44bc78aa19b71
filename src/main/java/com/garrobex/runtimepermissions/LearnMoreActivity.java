package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Explains runtime permissions, opened from the request prompt. Its button opens the app's
 * settings, where the answers can be changed.
 */
public class LearnMoreActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runtimepermissions_screen);
        ((TextView) findViewById(R.id.runtimepermissions_message)).setText(R.string.runtimepermissions_learn_more_text);
        findViewById(R.id.runtimepermissions_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PermissionUtils.openAppSettings(Uri.fromParts("package", getPackageName(), null), LearnMoreActivity.this);
            }
        });
    }
}
