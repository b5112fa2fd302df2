/*
 * Holds integer resource identifiers for animation entries, one public static final int per name,
 * which callers pass to resource-loading APIs in place of file paths. Each value packs three
 * fields in the standard Android layout 0xPPTTEEEE: package byte 0x7f, type byte 0x01 shared by
 * every field here, and a 16-bit entry index. The class keeps no state and has no methods. Its
 * correctness rests only on each value matching the entry that the resource table assigns to that
 * name.
 */
package com.android.handle.manager;

public final class R$anim {

        /**
         * Worked split: 0x7f010000 gives package 0x7f, type 0x01 and entry 0x0000, the lowest
         * index in this class; the fields that follow run in strictly ascending order of entry
         * index.
         */
        public static final int abc_fade_in = 0x7f010000;
        public static final int abc_fade_out = 0x7f010001;
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        /**
         * The entry index jumps from 0x0004 to 0x0006 here, so no code may derive one identifier
         * by adding an offset to another; each one must be referenced by its name.
         */
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010006;
        public static final int abc_slide_in_bottom = 0x7f010007;
        public static final int abc_slide_in_top = 0x7f010008;
        public static final int abc_slide_out_bottom = 0x7f010009;
        public static final int abc_slide_out_top = 0x7f01000a;
        public static final int abc_tooltip_enter = 0x7f01000b;
        public static final int abc_tooltip_exit = 0x7f01000c;
        /**
         * The index jumps again, from 0x000c to 0x0015, and from here the checkbox, radio, dialog
         * and cj_pay entries form one consecutive run through 0x002d.
         */
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010015;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010016;
        public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010017;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010018;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010019;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001a;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001b;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001c;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001d;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001e;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001f;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010020;
        public static final int bullet_bottom_dialog_enter = 0x7f010021;
        public static final int bullet_bottom_dialog_exit = 0x7f010022;
        public static final int cj_pay_activity_add_in_animation = 0x7f010023;
        public static final int cj_pay_activity_fade_in_animation = 0x7f010024;
        public static final int cj_pay_activity_fade_out_animation = 0x7f010025;
        public static final int cj_pay_activity_remove_out_animation = 0x7f010026;
        /**
         * Names ending in interpolator still carry type byte 0x01, so the type byte alone does not
         * tell an interpolator from an animation.
         */
        public static final int cj_pay_expo_easeout_interpolator = 0x7f010027;
        public static final int cj_pay_fragment_down_out_animation = 0x7f010028;
        public static final int cj_pay_fragment_up_in_animation = 0x7f010029;
        public static final int cj_pay_quadratic_easein_interpolator = 0x7f01002a;
        public static final int cj_pay_slide_in_from_bottom_with_bezier = 0x7f01002b;
        public static final int cj_pay_slide_out_to_bottom_with_bezier = 0x7f01002c;
        public static final int cj_pay_slide_right_in = 0x7f01002d;
        /**
         * The run breaks here, going from 0x002d to 0x0032.
         */
        public static final int design_bottom_sheet_slide_in = 0x7f010032;
        public static final int design_bottom_sheet_slide_out = 0x7f010033;
        public static final int design_snackbar_in = 0x7f010034;
        public static final int design_snackbar_out = 0x7f010035;
        public static final int ec_alpha_in = 0x7f010038;
        public static final int ec_alpha_out = 0x7f010039;
        public static final int ec_base_enter = 0x7f01003a;
        public static final int ec_base_exit = 0x7f01003b;
        public static final int ec_bottom_in = 0x7f01003c;
        public static final int ec_bottom_out = 0x7f01003d;
        public static final int ec_commerce_activity_in = 0x7f01003e;
        public static final int ec_commerce_activity_out = 0x7f01003f;
        public static final int ec_commerce_pre_out = 0x7f010040;
        public static final int ec_pop_bottom_in = 0x7f010041;
        public static final int ec_pop_bottom_out = 0x7f010042;
        public static final int ec_pop_slide_in = 0x7f010043;
        public static final int ec_pop_slide_out = 0x7f010044;
        public static final int ec_slide_in = 0x7f010045;
        public static final int ec_slide_out = 0x7f010046;
        public static final int ec_zoom_in = 0x7f010047;
        public static final int ec_zoom_out = 0x7f010048;
        /**
         * Another jump, from 0x0048 to 0x005b, after the ec entries.
         */
        public static final int mtrl_bottom_sheet_slide_in = 0x7f01005b;
        public static final int mtrl_bottom_sheet_slide_out = 0x7f01005c;
        public static final int mtrl_card_lowers_interpolator = 0x7f01005d;
        public static final int shopping_popup_fade_in = 0x7f010061;
        public static final int shopping_popup_fade_out = 0x7f010062;
        public static final int slide_right_in = 0x7f010063;
        public static final int slide_up = 0x7f010064;
        public static final int tt_text_animation_x_in = 0x7f010066;
        public static final int tt_text_animation_y_in = 0x7f010067;
        public static final int tt_text_animation_y_out = 0x7f010068;
        /**
         * This is the highest index in the class, 0x006a. As a compile-time constant, its value is
         * copied into every class that reads it, so changing it here does not reach callers that
         * were compiled earlier.
         */
        public static final int xadsdk_anim_splash_desc_container_dismiss = 0x7f01006a;
    }
