/*
 * Holds int identifiers for string resources as static constants, one per string name, with no
 * state, no methods and no instances. Each value is a compile-time constant, so calling classes
 * get the number itself copied in wherever they read these fields. Names are sorted alphabetically
 * and the values ascend with them, all sharing the high half 0x7f13. Because the layout
 * identifiers share 0x7f0d instead, no string id here equals any layout id.
 */
package me.dkzwm.widget.srl;

/**
 * Silences all compiler warnings raised by this class.
 */
@SuppressWarnings("all")
public final class R$string {
  /**
   * The abc_ entries run without gaps from low half 0x0003 through 0x001d, one value per field.
   */
  public static final int abc_action_bar_home_description = 0x7f130003;
  
  public static final int abc_action_bar_up_description = 0x7f130004;
  
  public static final int abc_action_menu_overflow_description = 0x7f130005;
  
  public static final int abc_action_mode_done = 0x7f130006;
  
  public static final int abc_activity_chooser_view_see_all = 0x7f130007;
  
  public static final int abc_activitychooserview_choose_application = 0x7f130008;
  
  public static final int abc_capital_off = 0x7f130009;
  
  public static final int abc_capital_on = 0x7f13000a;
  
  public static final int abc_menu_alt_shortcut_label = 0x7f13000b;
  
  public static final int abc_menu_ctrl_shortcut_label = 0x7f13000c;
  
  public static final int abc_menu_delete_shortcut_label = 0x7f13000d;
  
  public static final int abc_menu_enter_shortcut_label = 0x7f13000e;
  
  public static final int abc_menu_function_shortcut_label = 0x7f13000f;
  
  public static final int abc_menu_meta_shortcut_label = 0x7f130010;
  
  public static final int abc_menu_shift_shortcut_label = 0x7f130011;
  
  public static final int abc_menu_space_shortcut_label = 0x7f130012;
  
  public static final int abc_menu_sym_shortcut_label = 0x7f130013;
  
  public static final int abc_prepend_shortcut_label = 0x7f130014;
  
  public static final int abc_search_hint = 0x7f130015;
  
  public static final int abc_searchview_description_clear = 0x7f130016;
  
  public static final int abc_searchview_description_query = 0x7f130017;
  
  public static final int abc_searchview_description_search = 0x7f130018;
  
  public static final int abc_searchview_description_submit = 0x7f130019;
  
  public static final int abc_searchview_description_voice = 0x7f13001a;
  
  public static final int abc_shareactionprovider_share_with = 0x7f13001b;
  
  public static final int abc_shareactionprovider_share_with_application = 0x7f13001c;
  
  public static final int abc_toolbar_collapse_description = 0x7f13001d;
  
  /**
   * Numbering jumps here from 0x001d to 0x0030, and larger gaps follow later, such as 0x0031 to
   * 0x00c4 and 0x0299 to 0x02c2. Identifiers therefore cannot be derived from their neighbours by
   * arithmetic.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f130030;
  
  public static final int bottom_sheet_behavior = 0x7f130031;
  
  public static final int character_counter_content_description = 0x7f1300c4;
  
  /**
   * Its name extends character_counter_content_description, yet this field sits exactly one value
   * after it, 0x00c5 against 0x00c4, because the ordering follows the full name.
   */
  public static final int character_counter_overflowed_content_description = 0x7f1300c5;
  
  public static final int character_counter_pattern = 0x7f1300c6;
  
  public static final int clear_text_end_icon_content_description = 0x7f1300ca;
  
  public static final int error_icon_content_description = 0x7f130295;
  
  public static final int exposed_dropdown_menu_content_description = 0x7f130296;
  
  public static final int fab_transformation_scrim_behavior = 0x7f130298;
  
  public static final int fab_transformation_sheet_behavior = 0x7f130299;
  
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f1302c2;
  
  public static final int icon_content_description = 0x7f1302ce;
  
  /**
   * The mtrl_ group spans 0x04c8 to 0x04fb with skipped values scattered through it, such as
   * 0x04d9, 0x04db and 0x04e2, none of which any field in this class holds.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1304c8;
  
  public static final int mtrl_chip_close_icon_content_description = 0x7f1304d4;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1304d6;
  
  public static final int mtrl_picker_a11y_next_month = 0x7f1304d7;
  
  public static final int mtrl_picker_a11y_prev_month = 0x7f1304d8;
  
  public static final int mtrl_picker_announce_current_selection = 0x7f1304da;
  
  public static final int mtrl_picker_cancel = 0x7f1304dc;
  
  public static final int mtrl_picker_confirm = 0x7f1304dd;
  
  public static final int mtrl_picker_date_header_selected = 0x7f1304de;
  
  public static final int mtrl_picker_date_header_title = 0x7f1304df;
  
  public static final int mtrl_picker_date_header_unselected = 0x7f1304e0;
  
  public static final int mtrl_picker_day_of_week_column_header = 0x7f1304e1;
  
  public static final int mtrl_picker_invalid_format = 0x7f1304e3;
  
  public static final int mtrl_picker_invalid_range = 0x7f1304e6;
  
  public static final int mtrl_picker_navigate_to_year_description = 0x7f1304e8;
  
  public static final int mtrl_picker_out_of_range = 0x7f1304e9;
  
  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1304ea;
  
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1304eb;
  
  public static final int mtrl_picker_range_header_selected = 0x7f1304ec;
  
  public static final int mtrl_picker_range_header_title = 0x7f1304ed;
  
  public static final int mtrl_picker_range_header_unselected = 0x7f1304ee;
  
  public static final int mtrl_picker_save = 0x7f1304ef;
  
  public static final int mtrl_picker_text_input_date_hint = 0x7f1304f1;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1304f2;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1304f3;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1304f8;
  
  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1304f9;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1304fa;
  
  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1304fb;
  
  public static final int password_toggle_content_description = 0x7f130546;
  
  /**
   * The four path_password_ entries, together with password_toggle_content_description, take the
   * consecutive values 0x0546 through 0x054a.
   */
  public static final int path_password_eye = 0x7f130547;
  
  public static final int path_password_eye_mask_strike_through = 0x7f130548;
  
  public static final int path_password_eye_mask_visible = 0x7f130549;
  
  public static final int path_password_strike_through = 0x7f13054a;
  
  public static final int search_menu_title = 0x7f130605;
  
  /**
   * This is the largest value in the class, 0x7f130747. Its low half exceeds that of
   * search_menu_title by 0x0142.
   */
  public static final int status_bar_notification_info_overflow = 0x7f130747;
  
  /**
   * The private empty constructor blocks instantiation, and nothing here needs an instance because
   * every member is static.
   */
  private R$string() {}
}
