/*
 * Holds a fixed table of named int constants and nothing more: there are no methods, no instance
 * state and nothing that changes at run time. Each field is public static final with a literal
 * initializer, so each is a compile-time constant that Java copies into any class that reads it. A
 * caller compiled against one value keeps that value until it is itself recompiled. The values
 * start at 2131296256 and grow by exactly one per field down the list, so no two fields share a
 * value.
 */
package com.mivibex.langsong;

/**
 * Declared final, so the table cannot be subclassed. No constructor is written, so Java still
 * supplies a public no-argument one, but an instance would add nothing because every member is
 * static. Fields are read as ViewIds.name; for example, ViewIds.toolbar yields 2131296685.
 */
public final class ViewIds {
    /**
     * This is the first and lowest value. Any later field's position in the list is its value
     * minus 2131296256. For example, toolbar at 2131296685 is 429 steps in, which makes it the
     * 430th field.
     */
    public static final int ALT = 2131296256;
    /**
     * Names are case-sensitive and mixed-case names are allowed. The names beginning with capitals
     * come before the all-lowercase ones, and their values continue the same run of single steps:
     * ALT is 2131296256, this field is 2131296257, and so on.
     */
    public static final int BaseQuickAdapter_databinding_support = 2131296257;
    public static final int BaseQuickAdapter_dragging_support = 2131296258;
    public static final int BaseQuickAdapter_swiping_support = 2131296259;
    public static final int BaseQuickAdapter_viewholder_support = 2131296260;
    public static final int CTRL = 2131296261;
    /**
     * FILL (2131296262) and the lowercase fill further down (2131296414) differ only in case. Java
     * treats them as two separate fields whose values are 152 apart. Writing the wrong spelling
     * still compiles, but it silently yields the other number.
     */
    public static final int FILL = 2131296262;
    public static final int FUNCTION = 2131296263;
    public static final int META = 2131296264;
    public static final int SHIFT = 2131296265;
    public static final int STROKE = 2131296266;
    public static final int SYM = 2131296267;
    public static final int accessibility_action_clickable_span = 2131296268;
    /**
     * The numbered accessibility_custom_action fields run in text order, not numeric order: _0,
     * _1, _10 through _19, then _2. So _10 is 2131296271 while _2 is 2131296281. Computing a value
     * as accessibility_custom_action_0 plus n therefore lands on the wrong name for any n of 2 or
     * more. For n = 2 it gives 2131296271, which belongs to _10.
     */
    public static final int accessibility_custom_action_0 = 2131296269;
    public static final int accessibility_custom_action_1 = 2131296270;
    public static final int accessibility_custom_action_10 = 2131296271;
    public static final int accessibility_custom_action_11 = 2131296272;
    public static final int accessibility_custom_action_12 = 2131296273;
    public static final int accessibility_custom_action_13 = 2131296274;
    public static final int accessibility_custom_action_14 = 2131296275;
    public static final int accessibility_custom_action_15 = 2131296276;
    public static final int accessibility_custom_action_16 = 2131296277;
    public static final int accessibility_custom_action_17 = 2131296278;
    public static final int accessibility_custom_action_18 = 2131296279;
    public static final int accessibility_custom_action_19 = 2131296280;
    /**
     * accessibility_custom_action_2 sits after _19, at 2131296281. Taken together, the 32 names _0
     * through _31 fill 2131296269 to 2131296300 with no gap. They are just spread over that block
     * in text order rather than numeric order.
     */
    public static final int accessibility_custom_action_2 = 2131296281;
    public static final int accessibility_custom_action_20 = 2131296282;
    public static final int accessibility_custom_action_21 = 2131296283;
    public static final int accessibility_custom_action_22 = 2131296284;
    public static final int accessibility_custom_action_23 = 2131296285;
    public static final int accessibility_custom_action_24 = 2131296286;
    public static final int accessibility_custom_action_25 = 2131296287;
    public static final int accessibility_custom_action_26 = 2131296288;
    public static final int accessibility_custom_action_27 = 2131296289;
    public static final int accessibility_custom_action_28 = 2131296290;
    public static final int accessibility_custom_action_29 = 2131296291;
    public static final int accessibility_custom_action_3 = 2131296292;
    public static final int accessibility_custom_action_30 = 2131296293;
    public static final int accessibility_custom_action_31 = 2131296294;
    public static final int accessibility_custom_action_4 = 2131296295;
    public static final int accessibility_custom_action_5 = 2131296296;
    public static final int accessibility_custom_action_6 = 2131296297;
    public static final int accessibility_custom_action_7 = 2131296298;
    public static final int accessibility_custom_action_8 = 2131296299;
    public static final int accessibility_custom_action_9 = 2131296300;
    /**
     * The action_ names from action_bar (2131296301) to action_text (2131296317) form one unbroken
     * block of 17 values. actions (2131296318) follows directly, because the underscore in action_
     * sorts before the letter s in character order.
     */
    public static final int action_bar = 2131296301;
    public static final int action_bar_activity_content = 2131296302;
    public static final int action_bar_container = 2131296303;
    public static final int action_bar_root = 2131296304;
    public static final int action_bar_spinner = 2131296305;
    public static final int action_bar_subtitle = 2131296306;
    public static final int action_bar_title = 2131296307;
    public static final int action_container = 2131296308;
    public static final int action_context_bar = 2131296309;
    public static final int action_divider = 2131296310;
    public static final int action_image = 2131296311;
    public static final int action_menu_divider = 2131296312;
    public static final int action_menu_presenter = 2131296313;
    public static final int action_mode_bar = 2131296314;
    public static final int action_mode_bar_stub = 2131296315;
    public static final int action_mode_close_button = 2131296316;
    public static final int action_text = 2131296317;
    public static final int actions = 2131296318;
    public static final int activity_chooser_view_content = 2131296319;
    public static final int adLayout = 2131296320;
    public static final int add = 2131296321;
    public static final int alertTitle = 2131296322;
    public static final int all = 2131296323;
    public static final int always = 2131296324;
    public static final int app_bar = 2131296325;
    public static final int async = 2131296326;
    public static final int auto = 2131296327;
    /**
     * The toolbar base activity in this package looks up a view through R.id.back, a different
     * class, and never reads this field. Changing 2131296328 here therefore does not change which
     * view that lookup finds.
     */
    public static final int back = 2131296328;
    public static final int banner = 2131296329;
    public static final int bannerContainer = 2131296330;
    public static final int bannerDefaultImage = 2131296331;
    public static final int bannerTitle = 2131296332;
    public static final int bannerViewPager = 2131296333;
    public static final int barrier = 2131296334;
    public static final int beginning = 2131296335;
    public static final int blocking = 2131296336;
    public static final int book_content = 2131296337;
    public static final int bottom = 2131296338;
    /**
     * The btn_ names run from btn_back at 2131296339 to btn_share at 2131296349: eleven
     * consecutive values in one unbroken block. back and btn_back are different fields whose
     * values are eleven apart.
     */
    public static final int btn_back = 2131296339;
    public static final int btn_close = 2131296340;
    public static final int btn_cycle = 2131296341;
    public static final int btn_finish = 2131296342;
    public static final int btn_follow_reading = 2131296343;
    public static final int btn_locate = 2131296344;
    public static final int btn_music = 2131296345;
    public static final int btn_pay = 2131296346;
    public static final int btn_referrer = 2131296347;
    public static final int btn_refresh = 2131296348;
    public static final int btn_share = 2131296349;
    /**
     * buttonPanel (2131296350) comes before button_help (2131296351) because a capital P sorts
     * before an underscore in character order. The button_ names that follow then take 2131296351
     * through 2131296358.
     */
    public static final int buttonPanel = 2131296350;
    public static final int button_help = 2131296351;
    public static final int button_login = 2131296352;
    public static final int button_login_by_wechat = 2131296353;
    public static final int button_refresh = 2131296354;
    public static final int button_register = 2131296355;
    public static final int button_sms = 2131296356;
    public static final int button_submit = 2131296357;
    public static final int button_transfer = 2131296358;
    public static final int center = 2131296359;
    public static final int center_crop = 2131296360;
    public static final int center_horizontal = 2131296361;
    public static final int center_inside = 2131296362;
    public static final int center_vertical = 2131296363;
    public static final int chains = 2131296364;
    public static final int checkbox = 2131296365;
    public static final int checked = 2131296366;
    public static final int chronometer = 2131296367;
    public static final int circleIndicator = 2131296368;
    public static final int clip_horizontal = 2131296369;
    public static final int clip_vertical = 2131296370;
    public static final int collapseActionView = 2131296371;
    public static final int container = 2131296372;
    public static final int content = 2131296373;
    public static final int contentPanel = 2131296374;
    public static final int coordinator = 2131296375;
    public static final int custom = 2131296376;
    public static final int customPanel = 2131296377;
    public static final int cycle_switch = 2131296378;
    public static final int decor_content_parent = 2131296379;
    public static final int default_activity_button = 2131296380;
    public static final int design_bottom_sheet = 2131296381;
    public static final int design_menu_item_action_area = 2131296382;
    public static final int design_menu_item_action_area_stub = 2131296383;
    public static final int design_menu_item_text = 2131296384;
    public static final int design_navigation_view = 2131296385;
    public static final int dialog_button = 2131296386;
    public static final int dimensions = 2131296387;
    public static final int direct = 2131296388;
    public static final int disableHome = 2131296389;
    public static final int disable_mask = 2131296390;
    /**
     * donate_value has no suffix and comes first, and donate_value1 through donate_value4 follow,
     * giving five consecutive values from 2131296391 to 2131296395. Each numbered field equals
     * donate_value plus its suffix; for example, donate_value3 = 2131296391 + 3 = 2131296394. That
     * match holds only while nothing is inserted between them.
     */
    public static final int donate_value = 2131296391;
    public static final int donate_value1 = 2131296392;
    public static final int donate_value2 = 2131296393;
    public static final int donate_value3 = 2131296394;
    public static final int donate_value4 = 2131296395;
    public static final int download_mask = 2131296396;
    public static final int drawer_layout = 2131296397;
    public static final int edit_captcha = 2131296398;
    public static final int edit_donate_title = 2131296399;
    public static final int edit_error_info = 2131296400;
    public static final int edit_input = 2131296401;
    public static final int edit_phone = 2131296402;
    public static final int edit_pwd = 2131296403;
    public static final int edit_query = 2131296404;
    public static final int edit_sec_code = 2131296405;
    public static final int edit_trade_no = 2131296406;
    public static final int end = 2131296407;
    public static final int enterAlways = 2131296408;
    public static final int enterAlwaysCollapsed = 2131296409;
    public static final int exitUntilCollapsed = 2131296410;
    public static final int expand_activities_button = 2131296411;
    public static final int expanded_menu = 2131296412;
    public static final int fab_add_book = 2131296413;
    public static final int fill = 2131296414;
    public static final int fill_horizontal = 2131296415;
    public static final int fill_vertical = 2131296416;
    public static final int filled = 2131296417;
    public static final int fit_center = 2131296418;
    public static final int fit_end = 2131296419;
    public static final int fit_start = 2131296420;
    public static final int fit_xy = 2131296421;
    public static final int fixed = 2131296422;
    public static final int forever = 2131296423;
    public static final int fragment_container_view_tag = 2131296424;
    public static final int ghost_view = 2131296425;
    public static final int glide_custom_view_target_tag = 2131296426;
    public static final int gone = 2131296427;
    public static final int goto_settings = 2131296428;
    public static final int grid_booklist = 2131296429;
    public static final int grid_books = 2131296430;
    public static final int group_divider = 2131296431;
    public static final int groups = 2131296432;
    public static final int gvPermission = 2131296433;
    public static final int help_mask = 2131296434;
    public static final int high_light = 2131296435;
    public static final int home = 2131296436;
    public static final int homeAsUp = 2131296437;
    public static final int icon = 2131296438;
    public static final int icon_frame = 2131296439;
    public static final int icon_group = 2131296440;
    public static final int ifRoom = 2131296441;
    public static final int image = 2131296442;
    public static final int image_arrow = 2131296443;
    public static final int image_captcha = 2131296444;
    public static final int image_cover = 2131296445;
    public static final int image_icon = 2131296446;
    public static final int image_icon_ring = 2131296447;
    public static final int image_lock = 2131296448;
    public static final int image_share_title = 2131296449;
    public static final int image_shoufa = 2131296450;
    public static final int image_title_icon = 2131296451;
    public static final int img_success = 2131296452;
    public static final int indicatorInside = 2131296453;
    public static final int info = 2131296454;
    public static final int invisible = 2131296455;
    public static final int italic = 2131296456;
    public static final int item_touch_helper_previous_elevation = 2131296457;
    public static final int labeled = 2131296458;
    public static final int largeLabel = 2131296459;
    /**
     * layout_3rd (2131296460) precedes layout_content because the digit 3 sorts before letters.
     * The same placement puts progress_3rd directly after progress and text_3rd directly after
     * textStart.
     */
    public static final int layout_3rd = 2131296460;
    public static final int layout_content = 2131296461;
    public static final int layout_donate_value = 2131296462;
    public static final int layout_edit = 2131296463;
    public static final int layout_icons = 2131296464;
    public static final int layout_pay = 2131296465;
    public static final int layout_price = 2131296466;
    public static final int layout_root = 2131296467;
    public static final int layout_share_info = 2131296468;
    public static final int left = 2131296469;
    /**
     * line1 and line3 hold adjacent values, 2131296470 and 2131296471. The digit in a name is not
     * tied to its value here, since no line2 field sits between them.
     */
    public static final int line1 = 2131296470;
    public static final int line3 = 2131296471;
    public static final int listMode = 2131296472;
    public static final int list_about = 2131296473;
    public static final int list_catalog = 2131296474;
    public static final int list_coupon = 2131296475;
    public static final int list_item = 2131296476;
    public static final int list_paid_books = 2131296477;
    public static final int list_pay_info = 2131296478;
    public static final int list_pay_type = 2131296479;
    public static final int list_setting = 2131296480;
    public static final int list_view = 2131296481;
    public static final int llRoot = 2131296482;
    public static final int load_more_load_end_view = 2131296483;
    public static final int load_more_load_fail_view = 2131296484;
    public static final int load_more_loading_view = 2131296485;
    public static final int loading_progress = 2131296486;
    public static final int loading_text = 2131296487;
    public static final int lock_mask = 2131296488;
    public static final int mask_bottom = 2131296489;
    public static final int mask_middle = 2131296490;
    public static final int mask_top = 2131296491;
    /**
     * masked (2131296492) follows mask_top (2131296491) because the underscore in mask_ sorts
     * before the letter e. Each of mask_bottom, mask_middle and mask_top also has its own value,
     * at 2131296489, 2131296490 and 2131296491.
     */
    public static final int masked = 2131296492;
    public static final int matrix = 2131296493;
    public static final int media_seek_bar = 2131296494;
    public static final int message = 2131296495;
    public static final int middle = 2131296496;
    public static final int mini = 2131296497;
    public static final int mtrl_child_content_container = 2131296498;
    public static final int mtrl_internal_children_alpha_tag = 2131296499;
    public static final int multiply = 2131296500;
    public static final int name = 2131296501;
    public static final int nav_view = 2131296502;
    public static final int navigation_header_container = 2131296503;
    public static final int never = 2131296504;
    public static final int none = 2131296505;
    public static final int normal = 2131296506;
    public static final int notification_background = 2131296507;
    public static final int notification_main_column = 2131296508;
    public static final int notification_main_column_container = 2131296509;
    public static final int numIndicator = 2131296510;
    public static final int numIndicatorInside = 2131296511;
    public static final int off = 2131296512;
    public static final int on = 2131296513;
    public static final int outline = 2131296514;
    public static final int packed = 2131296515;
    public static final int page_number = 2131296516;
    public static final int parallax = 2131296517;
    public static final int parent = 2131296518;
    public static final int parentPanel = 2131296519;
    public static final int parent_matrix = 2131296520;
    public static final int pay_info = 2131296521;
    public static final int percent = 2131296522;
    public static final int pin = 2131296523;
    public static final int progress = 2131296524;
    public static final int progress_3rd = 2131296525;
    public static final int progress_circular = 2131296526;
    public static final int progress_coupon = 2131296527;
    public static final int progress_horizontal = 2131296528;
    public static final int progress_share_id = 2131296529;
    public static final int progress_web_loading = 2131296530;
    public static final int radio = 2131296531;
    /**
     * The suffixes 1 and 2 in radio_layout_1 and radio_layout_2 line up with consecutive values,
     * 2131296532 and 2131296533. The other radio_ names continue the run up to radio_text_error at
     * 2131296538.
     */
    public static final int radio_layout_1 = 2131296532;
    public static final int radio_layout_2 = 2131296533;
    public static final int radio_other = 2131296534;
    public static final int radio_pay = 2131296535;
    public static final int radio_pos_error = 2131296536;
    public static final int radio_read_error = 2131296537;
    public static final int radio_text_error = 2131296538;
    public static final int recycler_view = 2131296539;
    public static final int right = 2131296540;
    public static final int right_icon = 2131296541;
    public static final int right_side = 2131296542;
    public static final int root_layout = 2131296543;
    public static final int roundProgressBar = 2131296544;
    public static final int save_image_matrix = 2131296545;
    public static final int save_non_transition_alpha = 2131296546;
    public static final int save_scale_type = 2131296547;
    public static final int screen = 2131296548;
    public static final int scroll = 2131296549;
    public static final int scrollIndicatorDown = 2131296550;
    public static final int scrollIndicatorUp = 2131296551;
    public static final int scrollView = 2131296552;
    public static final int scrollable = 2131296553;
    public static final int search_badge = 2131296554;
    public static final int search_bar = 2131296555;
    public static final int search_button = 2131296556;
    public static final int search_close_btn = 2131296557;
    public static final int search_edit_frame = 2131296558;
    public static final int search_go_btn = 2131296559;
    public static final int search_mag_icon = 2131296560;
    public static final int search_plate = 2131296561;
    public static final int search_src_text = 2131296562;
    public static final int search_voice_btn = 2131296563;
    public static final int seekbar = 2131296564;
    public static final int seekbar_value = 2131296565;
    public static final int select_dialog_listview = 2131296566;
    public static final int selected = 2131296567;
    public static final int selected_image = 2131296568;
    public static final int setting = 2131296569;
    public static final int share_split = 2131296570;
    public static final int shortcut = 2131296571;
    public static final int showCustom = 2131296572;
    public static final int showHome = 2131296573;
    public static final int showTitle = 2131296574;
    public static final int smallLabel = 2131296575;
    public static final int snackbar_action = 2131296576;
    public static final int snackbar_text = 2131296577;
    public static final int snap = 2131296578;
    public static final int snapMargins = 2131296579;
    public static final int spacer = 2131296580;
    public static final int spinner = 2131296581;
    public static final int split1 = 2131296582;
    public static final int split2 = 2131296583;
    public static final int split_action_bar = 2131296584;
    public static final int spread = 2131296585;
    public static final int spread_inside = 2131296586;
    public static final int src_atop = 2131296587;
    public static final int src_in = 2131296588;
    public static final int src_over = 2131296589;
    public static final int standard = 2131296590;
    public static final int start = 2131296591;
    public static final int stretch = 2131296592;
    public static final int submenuarrow = 2131296593;
    public static final int submit_area = 2131296594;
    public static final int swipe_layout = 2131296595;
    public static final int switchWidget = 2131296596;
    public static final int tabMode = 2131296597;
    /**
     * The tag_ names span 2131296598 to 2131296607, which is ten values with no gap. Their values
     * are plain ints like every other field here and follow the same one-per-field step.
     */
    public static final int tag_accessibility_actions = 2131296598;
    public static final int tag_accessibility_clickable_spans = 2131296599;
    public static final int tag_accessibility_heading = 2131296600;
    public static final int tag_accessibility_pane_title = 2131296601;
    public static final int tag_index = 2131296602;
    public static final int tag_item = 2131296603;
    public static final int tag_screen_reader_focusable = 2131296604;
    public static final int tag_transition_group = 2131296605;
    public static final int tag_unhandled_key_event_manager = 2131296606;
    public static final int tag_unhandled_key_listeners = 2131296607;
    public static final int text = 2131296608;
    public static final int text2 = 2131296609;
    public static final int textSpacerNoButtons = 2131296610;
    public static final int textSpacerNoTitle = 2131296611;
    public static final int textStart = 2131296612;
    public static final int text_3rd = 2131296613;
    public static final int text_book_title = 2131296614;
    public static final int text_comment = 2131296615;
    public static final int text_copyright = 2131296616;
    public static final int text_coupon_title = 2131296617;
    public static final int text_coupon_valid_date = 2131296618;
    public static final int text_detail = 2131296619;
    public static final int text_device_id = 2131296620;
    public static final int text_disclaimer_content = 2131296621;
    public static final int text_discount = 2131296622;
    public static final int text_discount_value = 2131296623;
    public static final int text_donate = 2131296624;
    public static final int text_donate_msg = 2131296625;
    public static final int text_donate_title = 2131296626;
    /**
     * text_mivibex at 2131296627 does not sit where its spelling would place it among the text_
     * fields, yet its value still follows the field above it by one. Values track each field's
     * position in this list, not the spelling of its name. Re-sorting the list and renumbering it
     * would therefore change this field's value and the values of those after it.
     */
    public static final int text_mivibex = 2131296627;
    public static final int text_edition = 2131296628;
    public static final int text_error = 2131296629;
    public static final int text_error_src = 2131296630;
    public static final int text_follow_read = 2131296631;
    public static final int text_from = 2131296632;
    public static final int text_get_coupon = 2131296633;
    public static final int text_have_a_try = 2131296634;
    public static final int text_info = 2131296635;
    public static final int text_input_password_toggle = 2131296636;
    public static final int text_introduction = 2131296637;
    public static final int text_loading = 2131296638;
    public static final int text_loading_failure = 2131296639;
    public static final int text_middle = 2131296640;
    public static final int text_name = 2131296641;
    public static final int text_order = 2131296642;
    public static final int text_order_id = 2131296643;
    public static final int text_order_info = 2131296644;
    public static final int text_pay_result = 2131296645;
    public static final int text_pay_title = 2131296646;
    public static final int text_pay_type = 2131296647;
    public static final int text_payment_info = 2131296648;
    public static final int text_payment_perpetuity = 2131296649;
    public static final int text_price = 2131296650;
    public static final int text_qq = 2131296651;
    public static final int text_real_price = 2131296652;
    public static final int text_referrer = 2131296653;
    public static final int text_refresh_paid_books = 2131296654;
    public static final int text_register = 2131296655;
    public static final int text_res_title = 2131296656;
    public static final int text_res_valid_time = 2131296657;
    public static final int text_share_id = 2131296658;
    public static final int text_share_info1_friend = 2131296659;
    public static final int text_share_info1_me = 2131296660;
    public static final int text_share_info2_me = 2131296661;
    public static final int text_size = 2131296662;
    public static final int text_src_price = 2131296663;
    public static final int text_title = 2131296664;
    public static final int text_to = 2131296665;
    public static final int text_transfer_books = 2131296666;
    public static final int text_transfer_warning = 2131296667;
    public static final int text_translate = 2131296668;
    public static final int text_update = 2131296669;
    public static final int text_valid_time = 2131296670;
    public static final int text_value = 2131296671;
    public static final int text_version = 2131296672;
    public static final int text_welcome = 2131296673;
    public static final int text_your_share_id = 2131296674;
    public static final int text_yuan = 2131296675;
    public static final int textinput_counter = 2131296676;
    public static final int textinput_error = 2131296677;
    public static final int textinput_helper_text = 2131296678;
    public static final int time = 2131296679;
    public static final int title = 2131296680;
    public static final int titleDividerNoCustom = 2131296681;
    public static final int titleView = 2131296682;
    public static final int title_bar = 2131296683;
    public static final int title_template = 2131296684;
    /**
     * The toolbar base activity in this package finds its toolbar through R.id.toolbar, not
     * through this field. Editing 2131296685 here has no effect on that lookup, and the two fields
     * are not tied together by any shown code.
     */
    public static final int toolbar = 2131296685;
    /**
     * toolbar_layout and toolbar_title follow toolbar as 2131296686 and 2131296687, keeping the
     * three names in one consecutive block.
     */
    public static final int toolbar_layout = 2131296686;
    public static final int toolbar_title = 2131296687;
    public static final int top = 2131296688;
    public static final int topPanel = 2131296689;
    public static final int touch_outside = 2131296690;
    public static final int transition_current_scene = 2131296691;
    public static final int transition_layout_save = 2131296692;
    public static final int transition_position = 2131296693;
    public static final int transition_scene_layoutid_cache = 2131296694;
    public static final int transition_transform = 2131296695;
    public static final int turn_page_text = 2131296696;
    public static final int tvDesc = 2131296697;
    public static final int tvTitle = 2131296698;
    public static final int tv_prompt = 2131296699;
    /**
     * type_bible through type_study are five consecutive values, from 2131296700 to 2131296704.
     * Because they are compile-time constants, they can serve as case labels in a switch. The
     * compiler rejects two labels with equal values, which the distinct values here avoid.
     */
    public static final int type_bible = 2131296700;
    public static final int type_classic = 2131296701;
    public static final int type_other = 2131296702;
    public static final int type_paid = 2131296703;
    public static final int type_study = 2131296704;
    public static final int unchecked = 2131296705;
    public static final int uniform = 2131296706;
    public static final int unlabeled = 2131296707;
    public static final int up = 2131296708;
    public static final int useLogo = 2131296709;
    public static final int view_offset_helper = 2131296710;
    public static final int visible = 2131296711;
    public static final int visible_removing_fragment_view_tag = 2131296712;
    public static final int web_list = 2131296713;
    public static final int web_view = 2131296714;
    public static final int wheel_from = 2131296715;
    public static final int wheel_layout = 2131296716;
    public static final int wheel_to = 2131296717;
    public static final int withText = 2131296718;
    public static final int wrap = 2131296719;
    /**
     * This is the last and highest value, 2131296720, which is 464 above the first, so the list
     * holds 465 fields. Appending a field at 2131296721 keeps every value unique. Inserting one
     * mid-list while keeping the step of one would shift every later value, and callers compiled
     * earlier would still hold the old numbers. The sequence stays 16186927 below
     * Integer.MAX_VALUE, so it has ample room before int overflow.
     */
    public static final int wrap_content = 2131296720;
}
