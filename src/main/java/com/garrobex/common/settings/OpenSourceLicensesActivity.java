/*
 * Reads the raw licenses HTML resource, percent-encodes it and shows it in a WebView that becomes
 * the activity's whole content view.
 */
package com.garrobex.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.garrobex.common.R;
import com.garrobex.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Activity for viewing open source licenses
 */
public class OpenSourceLicensesActivity extends Activity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug("OpenSourceLicensesActivity", "activity created");

    String data = null;
    // Try-with-resources closes the raw stream whether or not reading succeeds.
    try(final InputStream in = this.getResources().openRawResource(R.raw.licenses)) {
      if (in != null) {
        // Assigned only once fully encoded, so a failed read leaves no partial data
        data = URLEncoder.encode(IOUtils.toString(in, "UTF-8"), "UTF-8").replace("+", "%20");
      }
    } catch (IOException e) {
      // A read failure is only logged; data stays null and the WebView is still created and shown.
      Logger.info("OpenSourceLicensesActivity", e, "Error reading licence file");
    }

    WebView webView = new WebView(this);
    // URLEncoder turns spaces into "+", which is why they were rewritten as "%20" before the
    // percent-encoded text is handed to loadData.
    webView.loadData(data, "text/html", null);
    setContentView(webView);
  }
}
