package com.garrobex.common.ui.snackbar;

/**
 * This interface displays a snackbar on a view when showSnackBar() is called and dismissSnackBar()
 * removes it.
 */
public interface SnackBarDisplayer {

    /**
     * In SnackBarActivity this replaces any current snackbar, and title and callback may be null.
     */
    public void showSnackBar(String message, final String title, final SnackBarCallback callback);

    public void dismissSnackBar();
}
