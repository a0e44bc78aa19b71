/*
 * Collects Android resource ids from the R class of this same package into three nested holders,
 * Layouts, Strings and Raw. Each holder is a set of public static final int fields, and each field
 * takes its value from the R.layout, R.string or R.raw entry of the same name. There are no
 * methods and no state beyond these constants. Callers read a field such as
 * Resources2.Layouts.tooltip wherever a resource id is expected. R is named without an import, so
 * it resolves to the R class in com.garrobex.common, and every entry named here must exist there
 * or the file stops compiling.
 */
package com.garrobex.common;

/**
 * Static references to layout, string and raw resources.
 */
public final class Resources2 {

    /**
     * If the R.layout field is a compile-time constant, the compiler inlines its value into each
     * field here; otherwise the value is read when this nested class is first initialized. Either
     * way, each field equals its R entry for the life of the process.
     */
    public final static class Layouts {

        /**
         * The annotation only silences tool warnings about a member with no references. It has no
         * effect at run time, so adding or removing it changes warnings and nothing else.
         */
        @SuppressWarnings("unused")
        public final static int notification_template_custom_big = R.layout.notification_template_custom_big;

        @SuppressWarnings("unused")
        public final static int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;

        /**
         * Each field is an id, not a view. For example,
         * Resources2.Layouts.notification_template_media and R.layout.notification_template_media
         * are the same int, and either can be given to LayoutInflater.inflate.
         */
        @SuppressWarnings("unused")
        public final static int notification_template_media = R.layout.notification_template_media;
        @SuppressWarnings("unused")
        public final static int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        @SuppressWarnings("unused")
        public final static int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        @SuppressWarnings("unused")
        public final static int notification_template_media_custom = R.layout.notification_template_media_custom;
        @SuppressWarnings("unused")
        public final static int notification_template_icon_group = R.layout.notification_template_icon_group;
        @SuppressWarnings("unused")
        public final static int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        @SuppressWarnings("unused")
        public final static int notification_action_tombstone = R.layout.notification_action_tombstone;
        /**
         * Renaming or deleting a layout resource breaks compilation here as well as at its other
         * uses, because every field reads the R entry by name.
         */
        @SuppressWarnings("unused")
        public final static int preference = R.layout.preference;
        @SuppressWarnings("unused")
        public final static int notification_media_action = R.layout.notification_media_action;
        @SuppressWarnings("unused")
        public final static int notification_media_cancel_action = R.layout.notification_media_cancel_action;

        @SuppressWarnings("unused")
        public final static int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        @SuppressWarnings("unused")
        public final static int preference_material = R.layout.preference_material;

        @SuppressWarnings("unused")
        public final static int preference_category_material = R.layout.preference_category_material;
        @SuppressWarnings("unused")
        public final static int preference_recyclerview = R.layout.preference_recyclerview;

        @SuppressWarnings("unused")
        public final static int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        @SuppressWarnings("unused")
        public final static int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        @SuppressWarnings("unused")
        public final static int preference_widget_seekbar_material = R.layout.preference_widget_seekbar_material;

        @SuppressWarnings("unused")
        public final static int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        @SuppressWarnings("unused")
        public final static int preference_widget_switch = R.layout.preference_widget_switch;
        @SuppressWarnings("unused")
        public final static int preference_information_material = R.layout.preference_information_material;

        @SuppressWarnings("unused")
        public final static int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        @SuppressWarnings("unused")
        public final static int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        @SuppressWarnings("unused")
        public final static int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        @SuppressWarnings("unused")
        public final static int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;

        @SuppressWarnings("unused")
        public final static int notification_template_lines_media = R.layout.notification_template_lines_media;
        @SuppressWarnings("unused")
        public final static int preference_list_fragment = R.layout.preference_list_fragment;
        @SuppressWarnings("unused")
        public final static int abc_screen_toolbar = R.layout.abc_screen_toolbar;

        /**
         * Separate resources, such as the plain and material variants of a layout, have separate R
         * entries and so separate ids. Each field here copies exactly one of them.
         */
        @SuppressWarnings("unused")
        public final static int abc_search_view = R.layout.abc_search_view;
        @SuppressWarnings("unused")
        public final static int select_dialog_item_material = R.layout.select_dialog_item_material;

        @SuppressWarnings("unused")
        public final static int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;
        @SuppressWarnings("unused")
        public final static int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;

        @SuppressWarnings("unused")
        public final static int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
        @SuppressWarnings("unused")
        public final static int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        @SuppressWarnings("unused")
        public final static int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;

        @SuppressWarnings("unused")
        public final static int preference_dialog_edittext = R.layout.preference_dialog_edittext;
        @SuppressWarnings("unused")
        public final static int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        @SuppressWarnings("unused")
        public final static int preference_widget_switch_compat = R.layout.preference_widget_switch_compat;
        @SuppressWarnings("unused")
        public final static int preference_category = R.layout.preference_category;
        @SuppressWarnings("unused")
        public final static int preference_dropdown_material = R.layout.preference_dropdown_material;

        @SuppressWarnings("unused")
        public final static int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        @SuppressWarnings("unused")
        public final static int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        @SuppressWarnings("unused")
        public final static int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        @SuppressWarnings("unused")
        public final static int preference_dropdown = R.layout.preference_dropdown;
        /**
         * New entries go in the same form: a field named after the R.layout entry, initialized
         * from it, with the same annotation for consistency.
         */
        @SuppressWarnings("unused")
        public final static int common_color_indicator = R.layout.common_color_indicator;


        @SuppressWarnings("unused")
        public final static int preference_widget_seekbar = R.layout.preference_widget_seekbar;
        @SuppressWarnings("unused")
        public final static int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        @SuppressWarnings("unused")
        public final static int abc_action_mode_bar = R.layout.abc_action_mode_bar;


        @SuppressWarnings("unused")
        public final static int preference_information = R.layout.preference_information;
        @SuppressWarnings("unused")
        public final static int notification_action = R.layout.notification_action;

        @SuppressWarnings("unused")
        public final static int abc_screen_content_include = R.layout.abc_screen_content_include;
        @SuppressWarnings("unused")
        public final static int abc_screen_simple = R.layout.abc_screen_simple;
        @SuppressWarnings("unused")
        public final static int notification_template_big_media = R.layout.notification_template_big_media;

        /**
         * The grouping and blank lines in this class carry no meaning; field order does not affect
         * any value.
         */
        @SuppressWarnings("unused")
        public final static int tooltip = R.layout.tooltip;
        @SuppressWarnings("unused")
        public final static int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        @SuppressWarnings("unused")
        public final static int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;

        @SuppressWarnings("unused")
        public final static int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        @SuppressWarnings("unused")
        public final static int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;

        @SuppressWarnings("unused")
        public final static int notification_template_part_time = R.layout.notification_template_part_time;
        @SuppressWarnings("unused")
        public final static int preference_widget_checkbox = R.layout.preference_widget_checkbox;
        @SuppressWarnings("unused")
        public final static int abc_select_dialog_material = R.layout.abc_select_dialog_material;

    }

    /**
     * These fields hold string resource ids, not text. Getting the text takes a Context or
     * Resources getString call with the id, which returns the value for the current configuration,
     * such as the device locale.
     */
    public final static class Strings {

        /**
         * Each field equals its R.string entry. For example, Resources2.Strings.abc_search_hint ==
         * R.string.abc_search_hint is always true.
         */
        @SuppressWarnings("unused")
        public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        @SuppressWarnings("unused")
        public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        @SuppressWarnings("unused")
        public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        @SuppressWarnings("unused")
        public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;
        @SuppressWarnings("unused")
        public final static int abc_capital_on = R.string.abc_capital_on;
        /**
         * A string named here must exist in the package's R.string at build time, whatever module
         * declares it; otherwise this line does not compile.
         */
        @SuppressWarnings("unused")
        public final static int common_google_play_unavailable = R.string.common_google_play_unavailable;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        @SuppressWarnings("unused")
        public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_home_description_format = R.string.abc_action_bar_home_description_format;
        @SuppressWarnings("unused")
        public final static int abc_capital_off = R.string.abc_capital_off;

        @SuppressWarnings("unused")
        public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        @SuppressWarnings("unused")
        public final static int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        @SuppressWarnings("unused")
        public final static int abc_search_hint = R.string.abc_search_hint;
        @SuppressWarnings("unused")
        public final static int abc_font_family_button_material = R.string.abc_font_family_button_material;
        @SuppressWarnings("unused")
        public final static int common_persistent_notification_title = R.string.common_persistent_notification_title;

        /**
         * Two related-looking names, such as the off and on entries, are independent ids. Nothing
         * here pairs them, so code that chooses between them must do so itself.
         */
        @SuppressWarnings("unused")
        public final static int v7_preference_off = R.string.v7_preference_off;
        @SuppressWarnings("unused")
        public final static int common_channel_name = R.string.common_channel_name;
        @SuppressWarnings("unused")
        public final static int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        @SuppressWarnings("unused")
        public final static int abc_font_family_title_material = R.string.abc_font_family_title_material;
        @SuppressWarnings("unused")
        public final static int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;

        @SuppressWarnings("unused")
        public final static int abc_action_mode_done = R.string.abc_action_mode_done;
        @SuppressWarnings("unused")
        public final static int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        @SuppressWarnings("unused")
        public final static int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        @SuppressWarnings("unused")
        public final static int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;

        @SuppressWarnings("unused")
        public final static int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        @SuppressWarnings("unused")
        public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        @SuppressWarnings("unused")
        public final static int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        @SuppressWarnings("unused")
        public final static int common_none_text = R.string.common_none_text;
        /**
         * An id held as an int can be passed on freely, but the text behind it is only known once
         * it is resolved against resources at run time.
         */
        @SuppressWarnings("unused")
        public final static int common_channel_id = R.string.common_channel_id;
        @SuppressWarnings("unused")
        public final static int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;

        @SuppressWarnings("unused")
        public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        @SuppressWarnings("unused")
        public final static int common_persistent_notification_text = R.string.common_persistent_notification_text;

        @SuppressWarnings("unused")
        public final static int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        @SuppressWarnings("unused")
        public final static int abc_action_bar_home_subtitle_description_format = R.string.abc_action_bar_home_subtitle_description_format;
        /**
         * The same rule as the entries above applies: the field mirrors its R entry and only
         * changes when that entry is renamed or removed.
         */
        @SuppressWarnings("unused")
        public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        @SuppressWarnings("unused")
        public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        @SuppressWarnings("unused")
        public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        @SuppressWarnings("unused")
        public final static int search_menu_title = R.string.search_menu_title;
        @SuppressWarnings("unused")
        public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

        @SuppressWarnings("unused")
        public final static int v7_preference_on = R.string.v7_preference_on;
    }

    /**
     * Raw resources are read as a byte stream by passing the id to Resources.openRawResource. This
     * holder mirrors one R.raw entry.
     */
    public final static class Raw {
        /**
         * The field copies R.raw.licenses, so the raw resource of that name must be present in the
         * package's resources for this to compile.
         */
        @SuppressWarnings("unused")
        public final static int licenses = R.raw.licenses;

    }
}
