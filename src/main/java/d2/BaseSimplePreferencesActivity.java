package d2;

/**
 * The preferences host for a single simple screen; it hosts its fragment as
 * {@link BasePreferencesActivity} does.
 */
public abstract class BaseSimplePreferencesActivity extends BasePreferencesActivity {
}
