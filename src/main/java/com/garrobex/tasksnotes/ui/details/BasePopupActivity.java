package com.garrobex.tasksnotes.ui.details;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the popup editors that open over the main list. The permission gate runs one check for
 * a popup editor and the list beneath it together.
 */
public abstract class BasePopupActivity extends AppCompatActivity {
}
