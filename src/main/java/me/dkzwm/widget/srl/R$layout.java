/*
 * Holds int identifiers for layout resources as static constants, one per layout name, so code can
 * refer to a layout through a named field rather than a raw number. The class has no state and no
 * behaviour: every member is a compile-time constant, and the private constructor keeps it from
 * being instantiated. Names are sorted alphabetically, and the values ascend in that same order.
 * Every value shares the high half 0x7f0d.
 */
package me.dkzwm.widget.srl;

/**
 * Turns off every compiler warning for this class, so the long run of constant fields reports
 * none.
 */
@SuppressWarnings("all")
public final class R$layout {
  /**
   * Any of these ints can be passed where Android takes a layout resource id, such as
   * LayoutInflater.inflate or Activity.setContentView. The abc_ entries fill one unbroken run of
   * low halves, from 0x0011 to 0x002c.
   */
  public static final int abc_action_bar_title_item = 0x7f0d0011;
  
  public static final int abc_action_bar_up_container = 0x7f0d0012;
  
  public static final int abc_action_menu_item_layout = 0x7f0d0013;
  
  public static final int abc_action_menu_layout = 0x7f0d0014;
  
  public static final int abc_action_mode_bar = 0x7f0d0015;
  
  public static final int abc_action_mode_close_item_material = 0x7f0d0016;
  
  public static final int abc_activity_chooser_view = 0x7f0d0017;
  
  public static final int abc_activity_chooser_view_list_item = 0x7f0d0018;
  
  public static final int abc_alert_dialog_button_bar_material = 0x7f0d0019;
  
  public static final int abc_alert_dialog_material = 0x7f0d001a;
  
  public static final int abc_alert_dialog_title_material = 0x7f0d001b;
  
  public static final int abc_cascading_menu_item_layout = 0x7f0d001c;
  
  public static final int abc_dialog_title_material = 0x7f0d001d;
  
  public static final int abc_expanded_menu_layout = 0x7f0d001e;
  
  public static final int abc_list_menu_item_checkbox = 0x7f0d001f;
  
  public static final int abc_list_menu_item_icon = 0x7f0d0020;
  
  public static final int abc_list_menu_item_layout = 0x7f0d0021;
  
  public static final int abc_list_menu_item_radio = 0x7f0d0022;
  
  public static final int abc_popup_menu_header_item_layout = 0x7f0d0023;
  
  public static final int abc_popup_menu_item_layout = 0x7f0d0024;
  
  public static final int abc_screen_content_include = 0x7f0d0025;
  
  public static final int abc_screen_simple = 0x7f0d0026;
  
  public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0027;
  
  public static final int abc_screen_toolbar = 0x7f0d0028;
  
  public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0029;
  
  public static final int abc_search_view = 0x7f0d002a;
  
  public static final int abc_select_dialog_material = 0x7f0d002b;
  
  public static final int abc_tooltip = 0x7f0d002c;
  
  /**
   * After the abc_ run the numbering jumps from 0x002c to 0x0083, so consecutive fields need not
   * hold consecutive values. Code must not compute one identifier from another by adding an
   * offset.
   */
  public static final int custom_dialog = 0x7f0d0083;
  
  public static final int design_bottom_navigation_item = 0x7f0d0087;
  
  public static final int design_bottom_sheet_dialog = 0x7f0d0088;
  
  public static final int design_layout_snackbar = 0x7f0d0089;
  
  public static final int design_layout_snackbar_include = 0x7f0d008a;
  
  public static final int design_layout_tab_icon = 0x7f0d008b;
  
  public static final int design_layout_tab_text = 0x7f0d008c;
  
  public static final int design_menu_item_action_area = 0x7f0d008d;
  
  public static final int design_navigation_item = 0x7f0d008e;
  
  public static final int design_navigation_item_header = 0x7f0d008f;
  
  public static final int design_navigation_item_separator = 0x7f0d0090;
  
  public static final int design_navigation_item_subheader = 0x7f0d0091;
  
  public static final int design_navigation_menu = 0x7f0d0092;
  
  public static final int design_navigation_menu_item = 0x7f0d0093;
  
  public static final int design_text_input_end_icon = 0x7f0d0094;
  
  public static final int design_text_input_start_icon = 0x7f0d0095;
  
  /**
   * The mtrl_ group starts at 0x0190 and skips values inside it. For example, 0x0196 is held by no
   * field, which leaves a gap between mtrl_alert_select_dialog_singlechoice and mtrl_calendar_day.
   */
  public static final int mtrl_alert_dialog = 0x7f0d0190;
  
  public static final int mtrl_alert_dialog_actions = 0x7f0d0191;
  
  public static final int mtrl_alert_dialog_title = 0x7f0d0192;
  
  public static final int mtrl_alert_select_dialog_item = 0x7f0d0193;
  
  public static final int mtrl_alert_select_dialog_multichoice = 0x7f0d0194;
  
  public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0d0195;
  
  public static final int mtrl_calendar_day = 0x7f0d0197;
  
  public static final int mtrl_calendar_day_of_week = 0x7f0d0198;
  
  public static final int mtrl_calendar_days_of_week = 0x7f0d0199;
  
  public static final int mtrl_calendar_horizontal = 0x7f0d019a;
  
  public static final int mtrl_calendar_month = 0x7f0d019b;
  
  public static final int mtrl_calendar_month_labeled = 0x7f0d019c;
  
  public static final int mtrl_calendar_month_navigation = 0x7f0d019d;
  
  public static final int mtrl_calendar_months = 0x7f0d019e;
  
  public static final int mtrl_calendar_vertical = 0x7f0d019f;
  
  public static final int mtrl_calendar_year = 0x7f0d01a0;
  
  public static final int mtrl_layout_snackbar = 0x7f0d01a1;
  
  public static final int mtrl_layout_snackbar_include = 0x7f0d01a2;
  
  public static final int mtrl_picker_actions = 0x7f0d01a4;
  
  public static final int mtrl_picker_dialog = 0x7f0d01a5;
  
  public static final int mtrl_picker_fullscreen = 0x7f0d01a6;
  
  public static final int mtrl_picker_header_dialog = 0x7f0d01a7;
  
  public static final int mtrl_picker_header_fullscreen = 0x7f0d01a8;
  
  public static final int mtrl_picker_header_selection_text = 0x7f0d01a9;
  
  public static final int mtrl_picker_header_title_text = 0x7f0d01aa;
  
  public static final int mtrl_picker_header_toggle = 0x7f0d01ab;
  
  public static final int mtrl_picker_text_input_date = 0x7f0d01ac;
  
  public static final int mtrl_picker_text_input_date_range = 0x7f0d01ad;
  
  /**
   * The notification_ entries jump again, from 0x0201 to 0x0208 and from 0x0209 to 0x020d, while
   * still ascending in name order.
   */
  public static final int notification_action = 0x7f0d0200;
  
  public static final int notification_action_tombstone = 0x7f0d0201;
  
  public static final int notification_template_custom_big = 0x7f0d0208;
  
  public static final int notification_template_icon_group = 0x7f0d0209;
  
  public static final int notification_template_part_chronometer = 0x7f0d020d;
  
  public static final int notification_template_part_time = 0x7f0d020e;
  
  public static final int select_dialog_item_material = 0x7f0d0216;
  
  public static final int select_dialog_multichoice_material = 0x7f0d0217;
  
  public static final int select_dialog_singlechoice_material = 0x7f0d0218;
  
  /**
   * This is the largest value in the class, 0x7f0d021a. It is one above 0x0218 because 0x0219 is
   * held by no field.
   */
  public static final int support_simple_spinner_dropdown_item = 0x7f0d021a;
  
  /**
   * The constructor is private and empty, so no instance can be made, and the constants are
   * reached only through the class name.
   */
  private R$layout() {}
}
