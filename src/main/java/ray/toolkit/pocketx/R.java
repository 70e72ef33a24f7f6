package ray.toolkit.pocketx;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int eis_imageView = 0x7f02006d;
		public static final int eis_position = 0x7f02006e;
		public static final int gl_numColumns = 0x7f02007d;
		public static final int gl_horizontalSpacing = 0x7f02007c;
		public static final int gl_verticalSpacing = 0x7f02007e;
		public static final int ll_divider = 0x7f020099;
		public static final int ll_dividerPadding = 0x7f02009d;
		public static final int ll_dividerPaddingLeft = 0x7f02009e;
		public static final int ll_dividerPaddingRight = 0x7f02009f;
		public static final int ll_dividerHeight = 0x7f02009c;
		public static final int ll_dividerRightOf = 0x7f0200a0;
		public static final int ll_dividerAlignStartWith = 0x7f02009a;
		public static final int ll_dividerTopAndBottom = 0x7f0200a1;
		public static final int ll_drawBottomDivider = 0x7f0200a2;
		public static final int ll_dividerApplyLayoutPadding = 0x7f02009b;
		public static final int position = 0x7f0200b7;
		public static final int text = 0x7f0200ef;
		public static final int textView = 0x7f0200fd;
		public static final int textColor = 0x7f0200f9;
		public static final int textSize = 0x7f0200fc;
		public static final int rv_alpha = 0x7f0200c7;
		public static final int rv_framerate = 0x7f0200ca;
		public static final int rv_rippleDuration = 0x7f0200cb;
		public static final int rv_ripplePadding = 0x7f0200cc;
		public static final int rv_zoom = 0x7f0200ce;
		public static final int rv_zoomDuration = 0x7f0200cf;
		public static final int rv_zoomScale = 0x7f0200d0;
		public static final int rv_centered = 0x7f0200c8;
		public static final int rv_type = 0x7f0200cd;
		public static final int rv_color = 0x7f0200c9;
	}

	public static final class color {
		private color() {
		}

		public static final int colorPrimary = 0x7f040031;
		public static final int colorPrimaryDark = 0x7f040032;
		public static final int dark_text_disabled = 0x7f040033;
		public static final int dark_text_primary = 0x7f040034;
		public static final int dark_text_secondary = 0x7f040035;
		public static final int light_text_disabled = 0x7f040047;
		public static final int light_text_primary = 0x7f040048;
		public static final int light_text_secondary = 0x7f040049;
		public static final int rippelColor = 0x7f040061;
		public static final int dialog_body = 0x7f04003a;
		public static final int dialog_title_color = 0x7f04003d;
		public static final int dialog_title_bar = 0x7f04003c;
		public static final int text = 0x7f04006e;
		public static final int dialog_message_color = 0x7f04003b;
		public static final int text_dark = 0x7f04006f;
		public static final int white = 0x7f040074;
		public static final int text_light = 0x7f040070;
		public static final int black = 0x7f040026;
		public static final int titlebar = 0x7f040071;

	}

	public static final class drawable {
		private drawable() {
		}
		public static final int image_none = 0x7f0600ad;
		public static final int dialog_title_background = 0x7f0600a3;
		public static final int dialog_option_background = 0x7f06009e;
		public static final int dialog_option_def = 0x7f06009f;
		public static final int ic_close = 0x7f0600a6;
		public static final int dialog_background = 0x7f06009b;
		public static final int dialog_option_press = 0x7f0600a0;
		public static final int ic_menu_back = 0x7f0600a7;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] EasyImageSwitcher = {0x7f02006d, 0x7f02006e};
		public static final int EasyImageSwitcher_eis_imageView = 0;
		public static final int EasyImageSwitcher_eis_position = 1;
		public static final int[] GridLayout = {0x7f02007c, 0x7f02007d, 0x7f02007e};
		public static final int GridLayout_gl_numColumns = 1;
		public static final int GridLayout_gl_horizontalSpacing = 0;
		public static final int GridLayout_gl_verticalSpacing = 2;
		public static final int[] ListLinearLayout = {0x7f020099, 0x7f02009a, 0x7f02009b, 0x7f02009c, 0x7f02009d, 0x7f02009e, 0x7f02009f, 0x7f0200a0, 0x7f0200a1, 0x7f0200a2};
		public static final int ListLinearLayout_ll_divider = 0;
		public static final int ListLinearLayout_ll_dividerPadding = 4;
		public static final int ListLinearLayout_ll_dividerPaddingLeft = 5;
		public static final int ListLinearLayout_ll_dividerPaddingRight = 6;
		public static final int ListLinearLayout_ll_dividerHeight = 3;
		public static final int ListLinearLayout_ll_dividerRightOf = 7;
		public static final int ListLinearLayout_ll_dividerAlignStartWith = 1;
		public static final int ListLinearLayout_ll_dividerTopAndBottom = 8;
		public static final int ListLinearLayout_ll_drawBottomDivider = 9;
		public static final int ListLinearLayout_ll_dividerApplyLayoutPadding = 2;
		public static final int[] EasyTextSwitcher = {0x7f0200b7, 0x7f0200ef, 0x7f0200f9, 0x7f0200fc, 0x7f0200fd};
		public static final int EasyTextSwitcher_position = 0;
		public static final int EasyTextSwitcher_text = 1;
		public static final int EasyTextSwitcher_textView = 4;
		public static final int EasyTextSwitcher_textColor = 2;
		public static final int EasyTextSwitcher_textSize = 3;
		public static final int[] RippleView = {0x7f0200c7, 0x7f0200c8, 0x7f0200c9, 0x7f0200ca, 0x7f0200cb, 0x7f0200cc, 0x7f0200cd, 0x7f0200ce, 0x7f0200cf, 0x7f0200d0};
		public static final int RippleView_rv_alpha = 0;
		public static final int RippleView_rv_framerate = 3;
		public static final int RippleView_rv_rippleDuration = 4;
		public static final int RippleView_rv_ripplePadding = 5;
		public static final int RippleView_rv_zoom = 7;
		public static final int RippleView_rv_zoomDuration = 8;
		public static final int RippleView_rv_zoomScale = 9;
		public static final int RippleView_rv_centered = 1;
		public static final int RippleView_rv_type = 6;
		public static final int RippleView_rv_color = 2;
		public static final int[] Window = {0x010100b4, 0x010100b5};
		public static final int Window_android_windowEnterAnimation = 0;
		public static final int Window_android_windowExitAnimation = 1;
	}

	public static final class anim {
		private anim() {
		}

		public static final int dialog_in = 0x7f010010;
		public static final int dialog_out = 0x7f010011;
	}

	public static final class dimen {
		private dimen() {
		}
		public static final int titleBarHeight = 0x7f05008e;
		public static final int dialog_min_height = 0x7f050054;
		public static final int space_xxl = 0x7f05007d;
		public static final int icon_size_xl = 0x7f050063;
		public static final int icon_size_m = 0x7f050061;
		public static final int icon_size_xxl = 0x7f050065;
		public static final int icon_size_xxxl = 0x7f050067;
		public static final int btn_corner_radius = 0x7f05004a;
		public static final int icon_size_s = 0x7f050062;
		public static final int space_m = 0x7f050079;
		public static final int icon_size_xs = 0x7f050064;
		public static final int space_xxxl = 0x7f05007f;
		public static final int text_size_xxs = 0x7f050086;
		public static final int icon_size_l = 0x7f050060;
		public static final int dialog_bg_corner = 0x7f050051;
		public static final int space_l = 0x7f050078;
		public static final int thumbnail_xs = 0x7f05008b;
		public static final int titleBarIconSize = 0x7f050090;
		public static final int icon_size_xxs = 0x7f050066;
		public static final int space_s = 0x7f05007a;
		public static final int thumbnail_xxl = 0x7f05008c;
		public static final int dialog_space_h = 0x7f050055;
		public static final int thumbnail_l = 0x7f050087;
		public static final int titleBarIconInset = 0x7f05008f;
		public static final int icon_size_xxxs = 0x7f050068;
		public static final int text_size_s = 0x7f050082;
		public static final int dialog_btn_vertical_padding = 0x7f050052;
		public static final int dialog_button_margin = 0x7f050053;
		public static final int text_size_m = 0x7f050081;
		public static final int text_size_l = 0x7f050080;
		public static final int dialog_space_v = 0x7f050056;
		public static final int thumbnail_xxs = 0x7f05008d;
		public static final int thumbnail_s = 0x7f050089;
		public static final int text_size_xxl = 0x7f050085;
		public static final int btn_min_width = 0x7f05004b;
		public static final int space_xl = 0x7f05007b;
		public static final int space_xs = 0x7f05007c;
		public static final int text_size_xs = 0x7f050084;
		public static final int thumbnail_m = 0x7f050088;
		public static final int text_size_xl = 0x7f050083;
		public static final int space_xxs = 0x7f05007e;
		public static final int thumbnail_xl = 0x7f05008a;

	}

	public static final class id {
		private id() {
		}

		public static final int qr_text_title = 0x7f07009d;
		public static final int right = 0x7f0700a2;
		public static final int echo = 0x7f070061;
		public static final int rectangle = 0x7f0700a0;
		public static final int layout_titlebar_menu_right = 0x7f070076;
		public static final int layout_titlebar_menu_left = 0x7f070075;
		public static final int center = 0x7f07002e;
		public static final int dialog_message = 0x7f07005c;
		public static final int top = 0x7f0700d6;
		public static final int message_container = 0x7f070080;
		public static final int doubleRipple = 0x7f070060;
		public static final int dialog_custom_layout = 0x7f070059;
		public static final int dialog_base_layout = 0x7f070054;
		public static final int btnBottom = 0x7f070025;
		public static final int menu_back = 0x7f07007e;
		public static final int left = 0x7f070077;
		public static final int message_icon = 0x7f070081;
		public static final int simpleRipple = 0x7f0700b8;
		public static final int dialog_buttons_layout = 0x7f070055;
		public static final int dialog_default_layout = 0x7f07005a;
		public static final int bottom = 0x7f070024;
		public static final int dialog_title = 0x7f07005e;
		public static final int title_bar = 0x7f0700d3;
		public static final int dialog_close = 0x7f070056;
		public static final int urs_webview = 0x7f0700dd;

	}

	public static final class string {
		private string() {
		}
		public static final int submit = 0x7f0b0050;
		public static final int fa_order = 0x7f0b0038;
		public static final int fa_plus_sign = 0x7f0b003b;
		public static final int cancel = 0x7f0b0023;
		public static final int fa_star_empty = 0x7f0b003f;
		public static final int fa_time = 0x7f0b0041;
		public static final int fa_remove = 0x7f0b003c;
		public static final int set = 0x7f0b004c;
		public static final int fa_credit_card1 = 0x7f0b0030;
		public static final int fa_credit_card2 = 0x7f0b0031;
		public static final int fa_pencil = 0x7f0b0039;
		public static final int fa_cash = 0x7f0b002b;
		public static final int fa_ok = 0x7f0b0037;
		public static final int _new = 0x7f0b0000;
		public static final int dialog_width_scale = 0x7f0b0028;
		public static final int retry = 0x7f0b0049;
		public static final int fa_edit = 0x7f0b0033;
		public static final int fa_bell = 0x7f0b002a;
		public static final int wdp = 0x7f0b0056;
		public static final int fa_list_alt = 0x7f0b0035;
		public static final int fa_star = 0x7f0b003e;
		public static final int clear = 0x7f0b0024;
		public static final int fa_search = 0x7f0b003d;
		public static final int fa_weixin = 0x7f0b0042;
		public static final int fa_credit_card3 = 0x7f0b0032;
		public static final int back = 0x7f0b0022;
		public static final int fa_credit_card = 0x7f0b002f;
		public static final int font_fa = 0x7f0b0044;
		public static final int ok = 0x7f0b0047;
		public static final int add = 0x7f0b0020;
		public static final int pause = 0x7f0b0048;
		public static final int start = 0x7f0b004d;
		public static final int exit = 0x7f0b0029;
		public static final int stop = 0x7f0b004f;
		public static final int close = 0x7f0b0025;
		public static final int delete = 0x7f0b0027;
		public static final int fa_chevron_up = 0x7f0b002e;
		public static final int fa_minus_sign = 0x7f0b0036;
		public static final int fa_instagram = 0x7f0b0034;
		public static final int fa_thumbs_up = 0x7f0b0040;
		public static final int fa_chevron_down = 0x7f0b002d;
		public static final int no = 0x7f0b0046;
		public static final int fa_zhifubao = 0x7f0b0043;
		public static final int yes = 0x7f0b0057;
		public static final int confirm = 0x7f0b0026;
		public static final int fa_category = 0x7f0b002c;
		public static final int save = 0x7f0b004a;
		public static final int fa_plus = 0x7f0b003a;

	}

	public static final class layout {
		private layout() {
		}
		public static final int pocketx_dialog_frame = 0x7f090048;
		public static final int dialog_primary_button = 0x7f090037;
		public static final int dialog_secondary_button = 0x7f090038;
		public static final int dialog_option_row = 0x7f090036;
		public static final int activity_neursnetwork = 0x7f09001b;
		public static final int dialog_option_list = 0x7f090035;
		public static final int activity_webview = 0x7f09001c;
	}

	public static final class style {
		private style() {
		}
		public static final int DialogX_Layout_Frame = 0x7f0c00b6;
		public static final int DialogAnimation = 0x7f0c00ab;
		public static final int DialogX_Layout_Custom = 0x7f0c00b4;
		public static final int DialogX_Message = 0x7f0c00b7;
		public static final int DialogX_Layout_Default = 0x7f0c00b5;
		public static final int DialogX = 0x7f0c00ad;
		public static final int DialogX_Layout = 0x7f0c00b2;
		public static final int DialogX_Button_Secondary = 0x7f0c00b0;
		public static final int DialogX_OptionList = 0x7f0c00b8;
		public static final int DialogX_Title = 0x7f0c00ba;
		public static final int DialogX_Button_Primary = 0x7f0c00af;
		public static final int DialogX_Layout_Button = 0x7f0c00b3;
		public static final int DialogX_Button = 0x7f0c00ae;
		public static final int CustomDialogBaseTheme = 0x7f0c00aa;
		public static final int DialogX_CloseButton = 0x7f0c00b1;
		public static final int DialogX_OptionList_Row = 0x7f0c00b9;

	}
}
