package lanvatix.products.quickaction.lib;

public final class R {
	public static final class anim {
		public static final int disappear = 0x7f040004;
		public static final int grow_from_bottom = 0x7f040005;
		public static final int grow_from_bottomleft_to_topright = 0x7f040006;
		public static final int grow_from_bottomright_to_topleft = 0x7f040007;
		public static final int grow_from_top = 0x7f040008;
		public static final int grow_from_topleft_to_bottomright = 0x7f040009;
		public static final int grow_from_topright_to_bottomleft = 0x7f04000a;
		public static final int pump_bottom = 0x7f04000b;
		public static final int pump_top = 0x7f04000c;
		public static final int rail = 0x7f04000d;
		public static final int shrink_from_bottom = 0x7f04000e;
		public static final int shrink_from_bottomleft_to_topright = 0x7f04000f;
		public static final int shrink_from_bottomright_to_topleft = 0x7f040010;
		public static final int shrink_from_top = 0x7f040011;
		public static final int shrink_from_topleft_to_bottomright = 0x7f040012;
		public static final int shrink_from_topright_to_bottomleft = 0x7f040013;
	}
	public static final class drawable {
		public static final int action_item_btn = 0x7f020070;
		public static final int action_item_selected = 0x7f020071;
		public static final int arrow_down = 0x7f020072;
		public static final int arrow_up = 0x7f020073;
		public static final int popup = 0x7f02010e;
		public static final int quickcontact_arrow_down = 0x7f020111;
		public static final int quickcontact_arrow_up = 0x7f020112;
		public static final int quickcontact_bottom_frame = 0x7f020113;
		public static final int quickcontact_disambig_bottom_bg = 0x7f020114;
		public static final int quickcontact_disambig_divider = 0x7f020115;
		public static final int quickcontact_drop_shadow = 0x7f020116;
		public static final int quickcontact_photo_frame = 0x7f020117;
		public static final int quickcontact_slider_background = 0x7f020118;
		public static final int quickcontact_slider_btn = 0x7f020119;
		public static final int quickcontact_slider_btn_normal = 0x7f02011a;
		public static final int quickcontact_slider_btn_on = 0x7f02011b;
		public static final int quickcontact_slider_btn_pressed = 0x7f02011c;
		public static final int quickcontact_slider_btn_selected = 0x7f02011d;
		public static final int quickcontact_slider_grip_left = 0x7f02011e;
		public static final int quickcontact_slider_grip_right = 0x7f02011f;
		public static final int quickcontact_top_frame = 0x7f020120;
		public static final int sym_action_add = 0x7f020139;
		public static final int sym_action_map = 0x7f02013a;
	}
	public static final class id {
		public static final int arrow_down = 0x7f0800f6;
		public static final int arrow_up = 0x7f0800f5;
		public static final int footer = 0x7f0800f9;
		public static final int header2 = 0x7f0800f7;
		public static final int icon = 0x7f080034;
		public static final int scroll = 0x7f0800f8;
		public static final int scroller = 0x7f0800f3;
		public static final int title = 0x7f080035;
		public static final int tracks = 0x7f0800f4;
	}
	public static final class layout {
		public static final int action_item_btn = 0x7f030015;
		public static final int action_item_list = 0x7f030016;
		public static final int popup = 0x7f030047;
		public static final int quickaction = 0x7f030049;
	}
	public static final class string {
		public static final int app_name = 0x7f060001;
		public static final int hello = 0x7f060000;
	}
	public static final class style {
		public static final int Animations = 0x7f070000;
		public static final int Animations_PopDownMenu = 0x7f070001;
		public static final int Animations_PopDownMenu_Center = 0x7f070002;
		public static final int Animations_PopDownMenu_Left = 0x7f070003;
		public static final int Animations_PopDownMenu_Reflect = 0x7f070005;
		public static final int Animations_PopDownMenu_Right = 0x7f070004;
		public static final int Animations_PopUpMenu = 0x7f070006;
		public static final int Animations_PopUpMenu_Center = 0x7f070007;
		public static final int Animations_PopUpMenu_Left = 0x7f070008;
		public static final int Animations_PopUpMenu_Reflect = 0x7f07000a;
		public static final int Animations_PopUpMenu_Right = 0x7f070009;
	}
}
