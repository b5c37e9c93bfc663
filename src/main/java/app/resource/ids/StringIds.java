/*
 * Holds int values under fixed names for a set of strings, as public static final fields. Fields
 * initialized inline are constant variables, while the blank finals get their values in the static
 * block. No two fields share a value.
 */
package app.resource.ids;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131820571;
    /**
     * Blank final set to 2131820572 below, filling the slot between 2131820571 and 2131820573 on
     * either side of it.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131820573;
    public static final int abc_action_mode_done = 2131820574;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_capital_off = 2131820577;
    public static final int abc_capital_on = 2131820578;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131820589;
    public static final int abc_searchview_description_clear = 2131820590;
    public static final int abc_searchview_description_query = 2131820591;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131820593;
    public static final int abc_searchview_description_voice = 2131820594;
    public static final int abc_shareactionprovider_share_with = 2131820595;
    public static final int abc_shareactionprovider_share_with_application = 2131820596;
    public static final int abc_toolbar_collapse_description = 2131820597;
    /**
     * Values run one apart from 2131820571 through 2131820597, then jump to 2131820778 here and
     * 2131820786 on the next line.
     */
    public static final int search_menu_title = 2131820778;
    public static final int status_bar_notification_info_overflow = 2131820786;

    static {
        // Runs once at class initialization; Java requires each blank final above to get exactly
        // one assignment here.
        abc_action_bar_up_description = 2131820572;
        abc_activity_chooser_view_see_all = 2131820575;
        abc_activitychooserview_choose_application = 2131820576;
        // The ten abc_menu_ and abc_prepend_ labels take the unbroken span 2131820579 to
        // 2131820588, which lies between abc_capital_on and abc_search_hint.
        abc_menu_alt_shortcut_label = 2131820579;
        abc_menu_ctrl_shortcut_label = 2131820580;
        abc_menu_delete_shortcut_label = 2131820581;
        abc_menu_enter_shortcut_label = 2131820582;
        abc_menu_function_shortcut_label = 2131820583;
        abc_menu_meta_shortcut_label = 2131820584;
        abc_menu_shift_shortcut_label = 2131820585;
        abc_menu_space_shortcut_label = 2131820586;
        abc_menu_sym_shortcut_label = 2131820587;
        abc_prepend_shortcut_label = 2131820588;
        // Last blank final, 2131820592, between abc_searchview_description_query and
        // abc_searchview_description_submit.
        abc_searchview_description_search = 2131820592;
    }
}
