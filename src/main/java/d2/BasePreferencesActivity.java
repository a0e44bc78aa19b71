package d2;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts one preferences fragment under the action bar. Subclasses name the fragment, its tag and
 * the action bar background (0 keeps the theme's).
 */
public abstract class BasePreferencesActivity extends AppCompatActivity {

    protected abstract int getTitleBarDrawableRes();

    protected abstract BasePreferencesFragment createFragment();

    protected abstract String getFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && getTitleBarDrawableRes() != 0) {
            actionBar.setBackgroundDrawable(getDrawable(getTitleBarDrawableRes()));
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment(), getFragmentTag()).commit();
        }
    }
}
