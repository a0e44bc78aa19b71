package com.garrobex.common.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.snackbar.SnackBarActivity;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.theme.ThemeManager;
import com.garrobex.widget.alertview.SnackBarView;
import com.garrobex.widget.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with a toolbar, a navigation drawer (header, body and footer panes), the main
 * content pane, a floating action button and a snackbar. Each required pane gets the fragment that
 * the subclass creates for it, added to its container once; after recreation the fragment manager
 * puts it back. The first menu item is the floating action button's, the others go in the options
 * menu.
 */
public abstract class BaseActivity extends SnackBarActivity {

    public enum PaneType {
        MainContent, Body, Header, Footer
    }

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private View mainContent;
    private FloatingActionButton fab;
    private SnackBarView snackBarView;
    private final List<MenuItemDetails> menuItems = new ArrayList<>();
    private int statusBarColor;
    private int statusBarDarkColor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The registered theme has to be in place before the window is built.
        ThemeManager.getInstance(this).applyNoActionBarTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.base_activity_drawer_layout);
        mainContent = findViewById(R.id.base_activity_main_content);
        fab = (FloatingActionButton) findViewById(R.id.base_activity_fab);
        snackBarView = (SnackBarView) findViewById(R.id.base_activity_snackbar);
        toolbar = (Toolbar) findViewById(R.id.base_activity_toolbar);
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.base_activity_drawer_open, R.string.base_activity_drawer_close) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                onContentReady(mainContent);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Looked up by container: on recreation the fragment manager has already restored the
        // panes, while the subclass learns their tags only after this method.
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (PaneType pane : PaneType.values()) {
            final int containerId = getPaneContainerId(pane);
            if (isPaneRequired(pane) && fragmentManager.findFragmentById(containerId) == null) {
                final Fragment fragment = createFragment(pane);
                transaction.add(containerId, fragment, getPaneTag(pane));
            }
        }
        transaction.commit();
    }

    private static int getPaneContainerId(final PaneType pane) {
        switch (pane) {
            case MainContent:
                return R.id.base_activity_main_content;
            case Body:
                return R.id.base_activity_drawer_body;
            case Header:
                return R.id.base_activity_drawer_header;
            default:
                return R.id.base_activity_drawer_footer;
        }
    }

    /**
     * Called only for required panes, before their tag is asked for.
     */
    protected abstract Fragment createFragment(PaneType pane);

    protected abstract String getPaneTag(PaneType pane);

    protected abstract boolean isPaneRequired(PaneType pane);

    /**
     * Called when the main content shows again: after the drawer closed, or when it was asked to
     * close while already closed.
     */
    protected void onContentReady(final View root) {
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void setDrawerOpen(final boolean open) {
        if (open) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            onContentReady(mainContent);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Without navigation the drawer stays closed and the toolbar shows no drawer button.
     */
    public void setNavigationEnabled(final boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * The first item added becomes the floating action button's; later ones go in the options
     * menu.
     */
    protected void addMenuItems(final List<MenuItemDetails> items) {
        menuItems.addAll(items);
        if (!menuItems.isEmpty()) {
            menuItems.get(0).bindToButton(fab, this);
            fab.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    public void setFabIcon(final int iconResId) {
        fab.setIcon(getResources(), iconResId);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        for (int i = 1; i < menuItems.size(); i++) {
            menuItems.get(i).addToMenu(menu, this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Redraws the shown menu, the open overflow list included, after its items changed in
     * onPrepareOptionsMenu. Unlike invalidateOptionsMenu it does not prepare the menu again.
     */
    protected void refreshOptionsMenu() {
        final Menu menu = toolbar.getMenu();
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).onItemsChanged(true);
        }
    }

    /**
     * The status bar takes this colour under the light theme profile, the alternate one.
     */
    protected void setStatusBarColor(final int color) {
        statusBarColor = color;
        applyStatusBarColor();
    }

    /**
     * The status bar takes this colour under the dark theme profile, the default one.
     */
    protected void setStatusBarDarkColor(final int color) {
        statusBarDarkColor = color;
        applyStatusBarColor();
    }

    private void applyStatusBarColor() {
        final ThemeManager themeManager = ThemeManager.getInstance(this);
        final boolean light = themeManager.getCurrentProfile().equals(themeManager.getAlternateProfileName());
        getWindow().setStatusBarColor(light ? statusBarColor : statusBarDarkColor);
    }

    /**
     * Runs the pane transactions still pending, so that every pane's fragment is in the state
     * about to be saved.
     */
    protected void prepareForSave() {
        getFragmentManager().executePendingTransactions();
    }

    @Override
    protected SnackBarView getSnackBarView() {
        return snackBarView;
    }
}
