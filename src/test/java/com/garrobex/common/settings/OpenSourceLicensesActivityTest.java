/*
 * Opens the open source licences screen and checks that the page its web view loads names the
 * Apache and MIT licences.
 */
package com.garrobex.common.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicensesActivityTest {

    @Test
    public void showsTheLicenceTexts() throws Exception {
        // A paid state lets the activity start past its licence check.
        ConciergeTestState.setState(ConciergeState.PAID);
        OpenSourceLicensesActivity activity = Robolectric.setupActivity(OpenSourceLicensesActivity.class);

        WebView view = (WebView) shadowOf(activity).getContentView();
        // The loaded data is URL-encoded, so it is decoded as UTF-8 before the texts are searched.
        String shown = URLDecoder.decode(shadowOf(view).getLastLoadData().data, "UTF-8");
        assertTrue(shown.contains("Apache License"));
        assertTrue(shown.contains("MIT"));
    }
}
