/*
 * Compile-time aliases of the app's view and layout resource IDs, split into two holder classes by
 * resource type. Every field is a public static final int that copies one generated R value, so
 * the class holds no other state.
 */
package com.lanmera.webview;

/**
 * Aliases for generated resource IDs, grouped by resource type. Each field copies the matching
 * com.lanmera.R field, so a resource renamed or removed there breaks compilation here instead of
 * failing at runtime.
 */
public final class ResourceIds {

    /**
     * View IDs from R.id; each field has exactly the name of its R.id entry. Fields are in ASCII
     * order of their names, for example listMode before list_item and root_view before rooter, and
     * a new alias keeps that order.
     */
    public final static class ViewIds {

        public final static int action_bar= com.lanmera.R.id.action_bar;
        public final static int action_bar_activity_content= com.lanmera.R.id.action_bar_activity_content;
        public final static int action_bar_container= com.lanmera.R.id.action_bar_container;
        public final static int action_bar_root= com.lanmera.R.id.action_bar_root;
        public final static int action_bar_spinner= com.lanmera.R.id.action_bar_spinner;
        public final static int action_bar_subtitle= com.lanmera.R.id.action_bar_subtitle;
        public final static int action_bar_title= com.lanmera.R.id.action_bar_title;
        public final static int action_container= com.lanmera.R.id.action_container;
        public final static int action_context_bar= com.lanmera.R.id.action_context_bar;
        public final static int action_divider= com.lanmera.R.id.action_divider;
        public final static int action_image= com.lanmera.R.id.action_image;
        public final static int action_menu_divider= com.lanmera.R.id.action_menu_divider;
        public final static int action_menu_presenter= com.lanmera.R.id.action_menu_presenter;
        public final static int action_mode_bar= com.lanmera.R.id.action_mode_bar;
        public final static int action_mode_bar_stub= com.lanmera.R.id.action_mode_bar_stub;
        public final static int action_mode_close_button= com.lanmera.R.id.action_mode_close_button;
        public final static int action_text= com.lanmera.R.id.action_text;
        public final static int actions= com.lanmera.R.id.actions;
        public final static int activity_chooser_view_content= com.lanmera.R.id.activity_chooser_view_content;
        public final static int add= com.lanmera.R.id.add;
        public final static int alertTitle= com.lanmera.R.id.alertTitle;
        public final static int async= com.lanmera.R.id.async;
        public final static int blocking= com.lanmera.R.id.blocking;
        public final static int bottom= com.lanmera.R.id.bottom;
        public final static int buttonPanel= com.lanmera.R.id.buttonPanel;
        public final static int checkbox= com.lanmera.R.id.checkbox;
        public final static int chronometer= com.lanmera.R.id.chronometer;
        public final static int contentPanel= com.lanmera.R.id.contentPanel;
        public final static int custom= com.lanmera.R.id.custom;
        public final static int customPanel= com.lanmera.R.id.customPanel;
        public final static int decor_content_parent= com.lanmera.R.id.decor_content_parent;
        public final static int default_activity_button= com.lanmera.R.id.default_activity_button;
        public final static int edit_query= com.lanmera.R.id.edit_query;
        public final static int end= com.lanmera.R.id.end;
        public final static int expand_activities_button= com.lanmera.R.id.expand_activities_button;
        public final static int expanded_menu= com.lanmera.R.id.expanded_menu;
        public final static int forever= com.lanmera.R.id.forever;
        public final static int home= com.lanmera.R.id.home;
        public final static int icon= com.lanmera.R.id.icon;
        public final static int icon_group= com.lanmera.R.id.icon_group;
        public final static int image= com.lanmera.R.id.image;
        public final static int info= com.lanmera.R.id.info;
        public final static int italic= com.lanmera.R.id.italic;
        public final static int layout_toolbar= com.lanmera.R.id.layout_toolbar;
        public final static int left= com.lanmera.R.id.left;
        public final static int line1= com.lanmera.R.id.line1;
        public final static int line3= com.lanmera.R.id.line3;
        public final static int listMode= com.lanmera.R.id.listMode;
        public final static int list_item= com.lanmera.R.id.list_item;
        public final static int message= com.lanmera.R.id.message;
        public final static int multiply= com.lanmera.R.id.multiply;
        public final static int none= com.lanmera.R.id.none;
        public final static int normal= com.lanmera.R.id.normal;
        public final static int notification_background= com.lanmera.R.id.notification_background;
        public final static int notification_main_column= com.lanmera.R.id.notification_main_column;
        public final static int notification_main_column_container= com.lanmera.R.id.notification_main_column_container;
        public final static int parentPanel= com.lanmera.R.id.parentPanel;
        public final static int progress_circular= com.lanmera.R.id.progress_circular;
        public final static int progress_horizontal= com.lanmera.R.id.progress_horizontal;
        public final static int radio= com.lanmera.R.id.radio;
        public final static int right= com.lanmera.R.id.right;
        public final static int right_icon= com.lanmera.R.id.right_icon;
        public final static int right_side= com.lanmera.R.id.right_side;
        public final static int rl_content= com.lanmera.R.id.rl_content;
        public final static int root_view= com.lanmera.R.id.root_view;
        public final static int rooter= com.lanmera.R.id.rooter;
        public final static int screen= com.lanmera.R.id.screen;
        public final static int scrollIndicatorDown= com.lanmera.R.id.scrollIndicatorDown;
        public final static int scrollIndicatorUp= com.lanmera.R.id.scrollIndicatorUp;
        public final static int scrollView= com.lanmera.R.id.scrollView;
        public final static int search_badge= com.lanmera.R.id.search_badge;
        public final static int search_bar= com.lanmera.R.id.search_bar;
        public final static int search_button= com.lanmera.R.id.search_button;
        public final static int search_close_btn= com.lanmera.R.id.search_close_btn;
        public final static int search_edit_frame= com.lanmera.R.id.search_edit_frame;
        public final static int search_go_btn= com.lanmera.R.id.search_go_btn;
        public final static int search_mag_icon= com.lanmera.R.id.search_mag_icon;
        public final static int search_plate= com.lanmera.R.id.search_plate;
        public final static int search_src_text= com.lanmera.R.id.search_src_text;
        public final static int search_voice_btn= com.lanmera.R.id.search_voice_btn;
        public final static int select_dialog_listview= com.lanmera.R.id.select_dialog_listview;
        public final static int shortcut= com.lanmera.R.id.shortcut;
        public final static int spacer= com.lanmera.R.id.spacer;
        public final static int split_action_bar= com.lanmera.R.id.split_action_bar;
        public final static int src_atop= com.lanmera.R.id.src_atop;
        public final static int src_in= com.lanmera.R.id.src_in;
        public final static int src_over= com.lanmera.R.id.src_over;
        public final static int start= com.lanmera.R.id.start;
        /**
         * These two aliases share the statusbarutil_ prefix of their R.id entries, like every
         * other field here keeping the generated name unchanged.
         */
        public final static int statusbarutil_fake_status_bar_view= com.lanmera.R.id.statusbarutil_fake_status_bar_view;
        public final static int statusbarutil_translucent_view= com.lanmera.R.id.statusbarutil_translucent_view;
        public final static int submenuarrow= com.lanmera.R.id.submenuarrow;
        public final static int submit_area= com.lanmera.R.id.submit_area;
        public final static int tabMode= com.lanmera.R.id.tabMode;
        public final static int tag_transition_group= com.lanmera.R.id.tag_transition_group;
        public final static int text= com.lanmera.R.id.text;
        public final static int text2= com.lanmera.R.id.text2;
        public final static int textSpacerNoButtons= com.lanmera.R.id.textSpacerNoButtons;
        public final static int textSpacerNoTitle= com.lanmera.R.id.textSpacerNoTitle;
        public final static int time= com.lanmera.R.id.time;
        public final static int title= com.lanmera.R.id.title;
        public final static int titleDividerNoCustom= com.lanmera.R.id.titleDividerNoCustom;
        public final static int title_template= com.lanmera.R.id.title_template;
        /**
         * A view ID named toolbar also exists as a layout in LayoutIds; they are different
         * resources, so choose the holder by resource type.
         */
        public final static int toolbar= com.lanmera.R.id.toolbar;
        public final static int top= com.lanmera.R.id.top;
        public final static int topPanel= com.lanmera.R.id.topPanel;
        public final static int tv_title= com.lanmera.R.id.tv_title;
        public final static int uniform= com.lanmera.R.id.uniform;
        public final static int up= com.lanmera.R.id.up;
        public final static int view_stub= com.lanmera.R.id.view_stub;
        /**
         * Holds the same R.id value that findViewById would need for this ID, since the alias is a
         * plain copy.
         */
        public final static int web_view= com.lanmera.R.id.web_view;
        public final static int wrap_content= com.lanmera.R.id.wrap_content;
    }

	/**
	 * Layout IDs from R.layout, named and ordered the same way as ViewIds, with every abc_ entry
	 * ahead of activity_common_web_view.
	 */
	public final static class LayoutIds {
        public final static int abc_action_bar_title_item        = com.lanmera.R.layout.abc_action_bar_title_item;
        public final static int abc_action_bar_up_container      = com.lanmera.R.layout.abc_action_bar_up_container;
        public final static int abc_action_menu_item_layout      = com.lanmera.R.layout.abc_action_menu_item_layout;
        public final static int abc_action_menu_layout           = com.lanmera.R.layout.abc_action_menu_layout;
        public final static int abc_action_mode_bar              = com.lanmera.R.layout.abc_action_mode_bar;
        public final static int abc_action_mode_close_item_material = com.lanmera.R.layout.abc_action_mode_close_item_material;
        public final static int abc_activity_chooser_view        = com.lanmera.R.layout.abc_activity_chooser_view;
        public final static int abc_activity_chooser_view_list_item = com.lanmera.R.layout.abc_activity_chooser_view_list_item;
        public final static int abc_alert_dialog_button_bar_material = com.lanmera.R.layout.abc_alert_dialog_button_bar_material;
        public final static int abc_alert_dialog_material        = com.lanmera.R.layout.abc_alert_dialog_material;
        public final static int abc_alert_dialog_title_material  = com.lanmera.R.layout.abc_alert_dialog_title_material;
        public final static int abc_dialog_title_material        = com.lanmera.R.layout.abc_dialog_title_material;
        public final static int abc_expanded_menu_layout         = com.lanmera.R.layout.abc_expanded_menu_layout;
        public final static int abc_list_menu_item_checkbox      = com.lanmera.R.layout.abc_list_menu_item_checkbox;
        public final static int abc_list_menu_item_icon          = com.lanmera.R.layout.abc_list_menu_item_icon;
        public final static int abc_list_menu_item_layout        = com.lanmera.R.layout.abc_list_menu_item_layout;
        public final static int abc_list_menu_item_radio         = com.lanmera.R.layout.abc_list_menu_item_radio;
        public final static int abc_popup_menu_header_item_layout = com.lanmera.R.layout.abc_popup_menu_header_item_layout;
        public final static int abc_popup_menu_item_layout        = com.lanmera.R.layout.abc_popup_menu_item_layout;
        public final static int abc_screen_content_include        = com.lanmera.R.layout.abc_screen_content_include;
        public final static int abc_screen_simple                 = com.lanmera.R.layout.abc_screen_simple;
        public final static int abc_screen_simple_overlay_action_mode= com.lanmera.R.layout.abc_screen_simple_overlay_action_mode;
        public final static int abc_screen_toolbar                = com.lanmera.R.layout.abc_screen_toolbar;
        public final static int abc_search_dropdown_item_icons_2line= com.lanmera.R.layout.abc_search_dropdown_item_icons_2line;
        public final static int abc_search_view                    = com.lanmera.R.layout.abc_search_view;
        public final static int abc_select_dialog_material         = com.lanmera.R.layout.abc_select_dialog_material;
        public final static int abc_tooltip                        = com.lanmera.R.layout.abc_tooltip;
        /**
         * Alias of the layout resource of that name; passing it where a view ID is expected would
         * look up the wrong resource type.
         */
        public final static int activity_common_web_view           = com.lanmera.R.layout.activity_common_web_view;
        public final static int notification_action                = com.lanmera.R.layout.notification_action;
        public final static int notification_action_tombstone      = com.lanmera.R.layout.notification_action_tombstone;
        public final static int notification_template_custom_big   = com.lanmera.R.layout.notification_template_custom_big;
        public final static int notification_template_icon_group   = com.lanmera.R.layout.notification_template_icon_group;
        public final static int notification_template_part_chronometer= com.lanmera.R.layout.notification_template_part_chronometer;
        public final static int notification_template_part_time      = com.lanmera.R.layout.notification_template_part_time;
        public final static int select_dialog_item_material          = com.lanmera.R.layout.select_dialog_item_material;
        public final static int select_dialog_multichoice_material  = com.lanmera.R.layout.select_dialog_multichoice_material;
        public final static int select_dialog_singlechoice_material = com.lanmera.R.layout.select_dialog_singlechoice_material;
        public final static int support_simple_spinner_dropdown_item= com.lanmera.R.layout.support_simple_spinner_dropdown_item;
        /**
         * The layout twin of ViewIds.toolbar; the two values come from different R classes and are
         * not interchangeable.
         */
        public final static int toolbar                            = com.lanmera.R.layout.toolbar;
        public final static int webview_fragment                   = com.lanmera.R.layout.webview_fragment;
    }
}
