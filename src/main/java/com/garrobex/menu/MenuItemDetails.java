package com.garrobex.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.log.Logger;
import com.garrobex.menu.resources.ResourceResolver;
import com.garrobex.profile.ProfileValue;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.routing.IntentRouter;
import com.garrobex.widget.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * MenuItemDetails describes an item to be shown in menus, together with the intent that is launched
 * when the item is selected.
 *
 */
public class MenuItemDetails implements Parcelable {

    /**
     * Handler interface used to tell the owner of an item about a click without
     * having to use intents.
     *
     */
    public interface DetailsHandler {
        /**
         * Handles an action associated with the item selection.
         * @param itemDetails  MenuItemDetails that was selected.
         * @return             true if the click should be regarded as handled, false if it is
         *                     intended that further action occur (the item is then executed).
         */
        public boolean handle(final MenuItemDetails itemDetails);
    }

    /**
     * The intent launched by this item, together with its label and icon.
     */
    private LabeledIntent labeledIntent = null;

    /**
     * Optional string resource id for secondary (non-standardized) label.
     */
    private int secondaryLabelResource = 0;
    /**
     * Optional secondary (non-standardized) label.
     */
    private CharSequence secondaryLabel = null;

    /**
     * Optional boolean to indicate that the
     * command is triggered as a service rather than by
     * startActivity().
     */
    private boolean startAsService = false;

    /**
     * The value passed to MenuItem.setShowAsAction. Default is 0.
     */
    private int showAsAction = 0;

    /**
     * The local Action code, used to identify this item.
     */
    private int menuAction;

    /**
     * An integer indicating the type of MenuItem.
     */
    private int type = 1;

    /**
     * An optional alphabetic shortcut. This field is set to 0 (null char) if no shortcut has been defined.
     */
    private char alphabeticShortcut = '\0';

    /**
     * Listener to propagate click events to the owner of the item.
     */
    private MenuListenerGroup listeners = new MenuListenerGroup();

    /**
     * The profile to use in launching the menu item.
     */
    private ProfileValue profile = null;

    /**
     * Marks the item as one that should not be merged with others; kept across parcelling.
     */
    private boolean doNotMerge = false;

    /**
     * There is no intent argument, so the item has no action. It never counts as a multi-intent.
     */
    public MenuItemDetails(int action, String sourcePackage, int labelResId, int iconResId) {
        labeledIntent = new LabeledIntent(sourcePackage, labelResId, iconResId);

        menuAction = action;
        profile = null;
    }

    /**
     * An MenuItemDetails constructor that does not take the optional label and icon
     * @param intent - the Intent that will be invoked
     * @param action - the local identifier for this MenuItem
     */

    public MenuItemDetails(Intent intent,
                           int action) {
        // The empty source package and the zero ids leave the item blank. The first label or icon
        // lookup then fills in the Infrastructure defaults for this action.
        labeledIntent = new LabeledIntent(intent, "", 0, 0);
        menuAction = action;
        profile = null;
    }

    /**
     * An MenuItemDetails constructor based on LabeledIntent
     * @param intent - the Intent that will be invoked
     * @param action - the local identifier for this MenuItem
     * @param sourcePackage - the string with the package name the label and icon resources come from.
     * @param labelResId    - the Res file string resource id for this MenuItem
     * @param iconResId     - the Res file res id for icon for this MenuItem
     *
     */
    public MenuItemDetails(Intent intent,
                           int action,
                           String sourcePackage,
                           int labelResId,
                           int iconResId) {
        labeledIntent = new LabeledIntent(intent, sourcePackage, labelResId, iconResId);
        menuAction = action;
        profile = null;
    }

    /**
     * An MenuItemDetails constructor based on LabeledIntent
     * @param intent - the Intent that will be invoked
     * @param action - the local identifier for this MenuItem
     * @param sourcePackage - the string with the package name the icon resource comes from
     * @param label         - the string with the Label name the developer would like the MenuItem to show.
     * @param iconResId     - the Res file res id for icon for this MenuItem
     */
    public MenuItemDetails(Intent intent,
                           int action,
                           String sourcePackage,
                           CharSequence label,
                           int iconResId) {
        labeledIntent = new LabeledIntent(intent, sourcePackage, label, iconResId);
        menuAction = action;
        profile = null;
    }

    /**
     * Parcelable create constructor
     * @param in
     */
    protected MenuItemDetails(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copy constructor.
     * @param other - details to copy.
     */
    public MenuItemDetails(MenuItemDetails other ) {
        // The copy keeps the same label form as the original: a non-localized string if one is
        // set, otherwise the label resource id.
        if (other.getNonLocalizedLabel() == null) {
            labeledIntent = new LabeledIntent(
                    other.labeledIntent, other.labeledIntent.getSourcePackage(),
                    other.labeledIntent.getLabelResource(), other.labeledIntent.getIconResource());
        } else {
            labeledIntent = new LabeledIntent(
                    other.labeledIntent, other.labeledIntent.getSourcePackage(),
                    other.labeledIntent.getNonLocalizedLabel(),
                    other.labeledIntent.getIconResource());
        }

        menuAction = other.menuAction;
        showAsAction = other.showAsAction;
        type = other.type;
        // The listener group is shared, not copied. Adding or clearing handlers on either item
        // affects both.
        listeners = other.listeners;
        startAsService = other.startAsService;
        alphabeticShortcut = other.alphabeticShortcut;
        // The profile reference is shared with the original.
        profile = other.profile;
        secondaryLabel = other.secondaryLabel;
        secondaryLabelResource = other.secondaryLabelResource;
        doNotMerge = other.doNotMerge;
    }

    /**
     * Execute the code associated with this menuItem. May be used as an alternative to
     * triggering a click on a menu option.
     *
     * @param context
     * @return         true if there was an intent to execute
     */
    public boolean execute(Context context) {
        // Returns true whenever there is an intent, even if launching it threw. A failure is only
        // logged.
        boolean handled = false;

        if (labeledIntent != null) {
            try {
                if (startAsService) {
                    // The service path goes through IntentRouter, so Infrastructure targets are
                    // wrapped and broadcast instead of started directly.
                    IntentRouter.dispatch(context, profile, getIntent());
                }
                else if (profile == null) {
                    context.startActivity(getIntent());
                }
                else {
                    ProfileUtils.startActivity(context, profile, getIntent());
                }
            } catch (Exception e) {
                Logger.e("MenuService", "failed to execute MenuItem", e);
            }
            handled = true;
        }
        return handled;
    }

    public int getShowAsAction() {
        return showAsAction;
    }

    public void setShowAsAction(int showAsAction) {
        this.showAsAction = showAsAction;
    }

    public int getType() {
        return type;
    }

    public boolean isStartAsService() {
        return startAsService;
    }

    public void setStartAsService(boolean startAsService) {
        this.startAsService = startAsService;
    }

    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    public void setAlphabeticShortcut(char alphabeticShortcut) {
        // '|' stands for no shortcut and is stored as the null char.
        if (alphabeticShortcut == '|') {
            this.alphabeticShortcut = '\0';
        } else {
            this.alphabeticShortcut = alphabeticShortcut;
        }
    }

    public boolean isMultiIntent() {
        // This is the action given to combined items by mergeItemsWithLabel.
        return TextUtils.equals(labeledIntent.getAction(), "com.garrobex.menu.MultiIntent");
    }

    /**
     * Assigns a profile to use as part of the message. If this value is not null, then the
     * intent will be sent as part of that profile. If this is null, then it will be treated
     * as a singe user intent.
     *
     * @param profile
     */
    public void setProfile(ProfileValue profile) {
        this.profile = profile;
    }

    public ProfileValue getProfile() {
        // Hands out a value looked up by profile id rather than the stored field.
        return (profile == null) ? null : ProfileValue.forProfileId(profile.profileId);
    }

    public int getMenuAction() {
        return menuAction;
    }

    public Intent getIntent() {
        // Returns a fresh Intent each call. Changing the result leaves the stored intent
        // untouched.
        return new Intent(labeledIntent);
    }

    public int getIconResource(Context context) {
        // Resource getters resolve Infrastructure defaults first. getNonLocalizedLabel does not,
        // so it reports the raw label.
        resolveInfrastructureDefaults(context);
        return labeledIntent.getIconResource();
    }

    public int getLabelResource(Context context) {
        resolveInfrastructureDefaults(context);
        return labeledIntent.getLabelResource();
    }

    public CharSequence getNonLocalizedLabel() {
        return labeledIntent.getNonLocalizedLabel();
    }

    public String getSourcePackage(Context context) {
        resolveInfrastructureDefaults(context);
        return labeledIntent.getSourcePackage();
    }

    public Drawable loadIcon(Context context) {
        resolveInfrastructureDefaults(context);
        return labeledIntent.loadIcon(context.getPackageManager());
    }

    public CharSequence loadLabel(Context context) {
        resolveInfrastructureDefaults(context);
        return labeledIntent.loadLabel(context.getPackageManager());
    }

    public boolean isDoNotMerge() {
        return doNotMerge;
    }

    public void addToMenu(Menu menu, Context context) {
        // loadLabel runs first and may resolve defaults, so the icon and the shortcut below come
        // from the resolved values.
        final MenuItem item = menu.add(loadLabel(context));
        item.setIntent(getIntent());
        item.setIcon(loadIcon(context));
        item.setShowAsAction(showAsAction);
        // The listener also gets this item, so a click can go to its handlers before the item is
        // executed.
        item.setOnMenuItemClickListener(new ItemClickListener(context, startAsService, listeners, profile, this));
        item.setAlphabeticShortcut(getAlphabeticShortcut());
    }

    public void bindToButton(FloatingActionButton fab, Context context) {
        fab.setOnClickListener(new ItemClickListener(context, startAsService, listeners, profile, this));

        final PackageManager packageManager = context.getPackageManager();
        Resources resources;

        try {
            String sourcePackage = getSourcePackage(context);
            if (sourcePackage == null) {
                // Without a source package the click listener is still set, but no icon is bound.
                return;
            }

            resources = packageManager.getResourcesForApplication(sourcePackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        fab.setIcon(resources, labeledIntent.getIconResource());
    }

    /**
     * Null, empty and whitespace-only text all count as blank.
     */
    private boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * If neither source package nor label is set, fills in the Infrastructure app's defaults for this action.
     *
     * @param context Local application context.
     */
    private void resolveInfrastructureDefaults(Context context) {
        // After one resolution the source package is the Infrastructure package, so later calls
        // skip this block. It only fires while both package and label are blank.
        if (isBlank(labeledIntent.getSourcePackage()) && isBlank(labeledIntent.getNonLocalizedLabel())) {
            final ResourceResolver resourceResolver = ResourceResolver.getInstance(context);

            // This keeps the intent's content but replaces any label and icon ids that were set.
            labeledIntent = new LabeledIntent(labeledIntent, "com.garrobex.infrastructure",
                    resourceResolver.getLabelResource(context, menuAction),
                    resourceResolver.getIconResource(context, menuAction));
            secondaryLabelResource = resourceResolver.getSecondaryLabelResource(context, menuAction);

            // Attempt to load alphabetic shortcut this for current device.
            boolean packageError = false;
            Resources resources = null;
            try {
                final PackageManager packageManager = context.getPackageManager();
                resources = packageManager.getResourcesForApplication("com.garrobex.infrastructure");
            } catch (Exception ex) {
                packageError = true;
            }
            // If the Infrastructure package cannot be loaded, the shortcut is left as it was.
            if (!packageError && resources != null) {
                final int shortcutStringResourceId = resourceResolver
                        .getShortcutResource(context, menuAction);

                // A resource id of 0 or less means no shortcut resource for this action.
                if (shortcutStringResourceId > 0) {
                    final CharSequence charSequence = resources
                            .getText(shortcutStringResourceId);
                    if (charSequence != null && charSequence.length() > 0) {
                        // Only the first character is used, so a shortcut string "dr" gives 'd'.
                        setAlphabeticShortcut(charSequence.charAt(0));
                    } else {
                        setAlphabeticShortcut('\0');
                    }
                } else {
                    setAlphabeticShortcut('\0');
                }
            }
        }
    }

    /**
     *  Adds a handler to process clicks directly without going through intents. Note that using
     * the same handler in multiple MenuItemDetails items is not a problem as the handler
     * can check a given MenuItem object to decide if that is the object that was clicked.
     * @param handler      Handler used to notify source of click.
     */
    public void addListener(DetailsHandler handler) {
        // Adding one listener will replace whatever was there.
        listeners.clearHandlers();
        listeners.addHandler(handler);
    }

    /**
     * Handlers already present are skipped, so merging into the same item again adds no
     * duplicates.
     */
    void addMissingListeners(List<DetailsHandler> listenerList) {
        for (DetailsHandler handler : listenerList) {
            if (!listeners.getHandlers().contains(handler)) {
                listeners.addHandler(handler);
            }
        }
    }

    /**
     * This is the live list of the shared group, not a copy.
     */
    public List<DetailsHandler> getListeners() {
        return listeners.getHandlers();

    }

    /**
     * Generates MenuItemDetails based on merge of source items, retaining label info
     *      from source items.
     * @param itemOne      First item to combine.
     * @param itemTwo      Second item to combine.
     * @return             Resulting MenuItem if items could be combined.
     */
    public static MenuItemDetails mergeItems(final Context context,
                                             final MenuItemDetails itemOne,
                                             final MenuItemDetails itemTwo) {
        // With a null package the merged label is taken from the two items where they agree.
        return mergeItemsWithLabel(context, itemOne, itemTwo, null, 0, 0);
    }

    /**
     * Merges the contents of two items into one item.
     * If nonNullSourcePackage is set, the supplied label and icon values are used for a new item.
     * <p/>
     * The rules for combining are as follows:
     * <ul>
     * <li>If the action does not match, no merge is done and null is returned.</li>
     * <li>If one item is a multi-intent, the other item is added to it.</li>
     * <li>If both are multi-intents they are concatenated into the first, creating a longer list.</li>
     * <li>Otherwise a new multi-intent item holding both items is created, labelled from the supplied values
     * or from the label shared by both items.</li>
     * </ul>
     *
     * @param context
     * @param itemOne            First item to combine.
     * @param itemTwo            Second item to combine.
     * @param nonNullSourcePackage          the string with the package name needed for the label or icon
     * @param nonNullLabelResId             - the Res file string resource id for this MenuItem
     * @param nonNullImageResId             - the Res file res id for icon for this MenuItem
     * @return                   Resulting MenuItem if items could be combined.
     */
    public static MenuItemDetails mergeItemsWithLabel(
            final Context context, final MenuItemDetails itemOne,
            final MenuItemDetails itemTwo, final String nonNullSourcePackage,
            final int nonNullLabelResId, final int nonNullImageResId) {

        final int actionTypeOne = itemOne.getMenuAction();
        final int actionTypeTwo = itemTwo.getMenuAction();

        MenuItemDetails result = null;
        // Items with different actions are never merged. The result stays null.
        if (actionTypeOne == actionTypeTwo) {
            if (itemOne.isMultiIntent() || itemTwo.isMultiIntent()) {
                result = mergeDetails(itemOne, itemTwo);
            } else {
                final Intent componentIntent = new Intent("com.garrobex.menu.MultiIntent");
                // The combined intent always targets MultiIntentActivity in the caller's package,
                // which runs each listed item.
                componentIntent.setClass(context, MultiIntentActivity.class);
                componentIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                final ArrayList<MenuItemDetails> itemList = new ArrayList<MenuItemDetails>();
                itemList.add(itemOne);
                itemList.add(itemTwo);
                componentIntent.putParcelableArrayListExtra("com.garrobex.menu.service.multiselect", itemList);

                result = createMergedItem(context, itemOne, itemTwo,
                        nonNullSourcePackage, nonNullLabelResId, null,
                        nonNullImageResId,
                        componentIntent);
                // Listeners and showAsAction come from itemOne only.
                copyAttributes(result, itemOne, itemTwo);
            }
        }
        return result;
    }

    private static MenuItemDetails createMergedItem(final Context context,
                                                    final MenuItemDetails itemOne,
                                                    final MenuItemDetails itemTwo, final String nonNullSourcePackage,
                                                    final int nonNullLabelResId, final CharSequence nonNullNonLocalizedLabel,
                                                    final int nonNullImageResId, final Intent componentIntent) {
        final MenuItemDetails mergedMidd;
        // A supplied package takes precedence. From mergeItemsWithLabel the string label is always
        // null, so the label resource id is used.
        if (nonNullSourcePackage != null) {
            if (nonNullNonLocalizedLabel != null) {
                mergedMidd = new MenuItemDetails(componentIntent, itemOne.getMenuAction(),
                        nonNullSourcePackage, nonNullNonLocalizedLabel,
                        nonNullImageResId);
            } else {
                mergedMidd = new MenuItemDetails(componentIntent, itemOne.getMenuAction(),
                        nonNullSourcePackage, nonNullLabelResId,
                        nonNullImageResId);
            }
        } else if (MenuItemUtils.sameTypeAndSource(context, itemOne, itemTwo)) {
            if (MenuItemUtils.sameLabel(itemOne, itemTwo)) {
                mergedMidd = new MenuItemDetails(componentIntent,
                        itemOne.getMenuAction(), itemOne.getSourcePackage(context),
                        itemOne.getNonLocalizedLabel(),
                        itemOne.getIconResource(context));
            } else if (MenuItemUtils.sameResource(context, itemOne, itemTwo)) {
                mergedMidd = new MenuItemDetails(componentIntent,
                        itemOne.getMenuAction(), itemOne.getSourcePackage(context),
                        itemOne.getLabelResource(context),
                        itemOne.getIconResource(context));
            } else {
                // With no shared label, the item stays blank and later resolves to Infrastructure
                // defaults.
                mergedMidd = new MenuItemDetails(componentIntent,
                        itemOne.getMenuAction());
            }
        } else {
            mergedMidd = new MenuItemDetails(componentIntent, itemOne.getMenuAction());
        }
        return mergedMidd;
    }

    /**
     * Only the intent, action, profile and service flag survive. Label, icon, listeners and
     * shortcut are dropped, so the copy's label later resolves to Infrastructure defaults.
     */
    private static MenuItemDetails copyOf(MenuItemDetails original) {
        MenuItemDetails copy = new MenuItemDetails(original.getIntent(), original.getMenuAction());
        copy.setProfile(original.getProfile());
        copy.setStartAsService(original.isStartAsService());
        return copy;
    }

    private static MenuItemDetails mergeDetails(final MenuItemDetails itemOne,
                                                final MenuItemDetails itemTwo) {
        MenuItemDetails result;
        // When both are multi-intents, itemTwo's entries are appended to itemOne. itemOne is
        // changed in place and returned.
        if (itemOne.isMultiIntent() && itemTwo.isMultiIntent()) {
            concatMulti(itemOne, itemTwo);
            result = itemOne;
            copyAttributes(result, itemOne, itemTwo);
        } else if (itemOne.isMultiIntent()) {
            appendToMulti(itemOne, itemTwo);
            result = itemOne;
            copyAttributes(result, itemOne, itemTwo);
        } else if (itemTwo.isMultiIntent()) {
            // Here itemTwo is changed and returned, but showAsAction and listeners are still taken
            // from itemOne.
            appendToMulti(itemTwo, itemOne);
            result = itemTwo;
            copyAttributes(result, itemOne, itemTwo);
        } else {
            // If no merge was performed, we have no bindable result.
            result = null;
        }
        return result;
    }

    // Warning: this modifies the target, appending a copy of the source
    // to its list.
    private static void appendToMulti(MenuItemDetails target,
                                      MenuItemDetails source) {
        // The class loader must be set before reading the list, so the parcelled MenuItemDetails
        // entries can be rebuilt.
        target.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        // The target must already carry the list extra, as every multi-intent built in
        // mergeItemsWithLabel does. A missing extra gives null here.
        final ArrayList<MenuItemDetails> existingList = target.labeledIntent
                .getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        // A stripped copy of the source is appended, never the source itself.
        MenuItemDetails copy = copyOf(source);
        existingList.add(copy);

        target.labeledIntent.removeExtra("com.garrobex.menu.service.multiselect");
        target.labeledIntent.putExtra("com.garrobex.menu.service.multiselect", existingList);
    }

    // Warning: this modifies the target, appending the source's list
    // to its own.
    private static void concatMulti(MenuItemDetails target, MenuItemDetails source) {
        target.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        source.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        final ArrayList<MenuItemDetails> existingList = target.labeledIntent
                .getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        final ArrayList<MenuItemDetails> sourceList = source.labeledIntent.getParcelableArrayListExtra(
                "com.garrobex.menu.service.multiselect");
        // Both items must carry the list extra. Entries from the source are appended after the
        // target's own.
        existingList.addAll(sourceList);
        target.labeledIntent.removeExtra("com.garrobex.menu.service.multiselect");
        target.labeledIntent.putExtra("com.garrobex.menu.service.multiselect", existingList);
    }

    private static void copyAttributes(final MenuItemDetails result,
                                       final MenuItemDetails itemOne, final MenuItemDetails itemTwo) {
        result.addMissingListeners(itemOne.getListeners());
        result.setShowAsAction(itemOne.getShowAsAction());

        // The shortcut survives only when both agree. For example, 'r' and 'r' keep 'r', while 'r'
        // and 'd' give none.
        if (itemOne.getAlphabeticShortcut() == itemTwo
                .getAlphabeticShortcut()) {
            result.setAlphabeticShortcut(itemOne.getAlphabeticShortcut());
        } else {
            result.setAlphabeticShortcut('\0');
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All state goes into one Bundle under string keys, which readFromParcel must read back
        // with the same names. Listeners are not written, so an unparcelled item starts with an
        // empty handler group.
        Bundle bundle = new Bundle();
        bundle.putInt("SHOW_AS_ACTION", showAsAction);
        bundle.putInt("MENU_ACTION", menuAction);
        bundle.putParcelable("MENU_INTENT", labeledIntent);
        bundle.putInt("MTYPE", type);
        bundle.putBoolean("M_START_AS_SERVICE", startAsService);

        bundle.putChar("M_ALPHABETIC_SHORTCUT", alphabeticShortcut);

        // The reader checks for the PROFILE key, not HAS_PROFILE.
        if (profile != null) {
            bundle.putBoolean("HAS_PROFILE", true);
            bundle.putLong("PROFILE", profile.profileId);
        }

        // Zero means no secondary label resource and is not written. The reader defaults to 0.
        if (secondaryLabelResource != 0) {
            bundle.putInt("SECONDARY_LABEL_RESOURCE", secondaryLabelResource);
        }

        if (secondaryLabel != null) {
            bundle.putBoolean("HAS_SECONDARY_LABEL", true);
            bundle.putCharSequence("SECONDARY_LABEL", secondaryLabel);
        }

        if (doNotMerge) {
            bundle.putBoolean("DO_NOT_MERGE", true);
        }

        dest.writeBundle(bundle);
    }

    /**
     * {@inheritDoc}
     */
    public void readFromParcel(Parcel in) {
        // This class's loader lets the Bundle rebuild the LabeledIntent.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        labeledIntent = bundle.getParcelable("MENU_INTENT");
        menuAction = bundle.getInt("MENU_ACTION");
        showAsAction = bundle.getInt("SHOW_AS_ACTION");
        type = bundle.getInt("MTYPE");
        startAsService = bundle.getBoolean("M_START_AS_SERVICE");

        alphabeticShortcut = bundle.getChar("M_ALPHABETIC_SHORTCUT");

        // The default id of 0 is never used, because the key is known to be present.
        if (bundle.containsKey("PROFILE")) {
            profile = ProfileValue.forProfileId(bundle
                    .getLong("PROFILE", 0));
        } else {
            profile = null;
        }

        secondaryLabelResource = bundle.getInt( "SECONDARY_LABEL_RESOURCE", 0 );
        secondaryLabel = bundle.getCharSequence("SECONDARY_LABEL", null);

        doNotMerge = bundle.getBoolean("DO_NOT_MERGE", false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
    This writes into the embedded labeled intent
     */
    public android.content.Intent setClass(Context pkg, java.lang.Class<?> cls){
        // Unlike getIntent, this changes the stored intent in place.
        return labeledIntent.setClass(pkg,cls);
    }

    public static final Parcelable.Creator<MenuItemDetails> CREATOR =
            new Parcelable.Creator<MenuItemDetails>() {
                @Override
                public MenuItemDetails createFromParcel(Parcel in) {
                    return new MenuItemDetails(in);
                }

                @Override
                public MenuItemDetails[] newArray(int size) {
                    return new MenuItemDetails[size];
                }
            };

    public void setExtrasClassLoader(ClassLoader classLoader) {
        labeledIntent.setExtrasClassLoader(classLoader);
    }
}
