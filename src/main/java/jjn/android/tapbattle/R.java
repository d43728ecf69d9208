package jjn.android.tapbattle;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
        /** Frames per second
         */
        public static final int fps=0x7f010002;
        /** How long a tap animation lasts
         */
        public static final int tapAnimationDuration=0x7f010003;
        /** Player 1 tap drawable
         */
        public static final int player1_tapDrawable=0x7f010004;
        /** Player 1 explosion drawable
         */
        public static final int player1_explosionDrawable=0x7f010005;
        /** Player 2 tap drawable
         */
        public static final int player2_tapDrawable=0x7f010006;
        /** Player 2 explosion drawable
         */
        public static final int player2_explosionDrawable=0x7f010007;
        /** Player 1 color
         */
        public static final int player1_color=0x7f010008;
        /** Player 2 color
         */
        public static final int player2_color=0x7f010009;
        /** Player 1 text color
         */
        public static final int player1_textColor=0x7f01000a;
        /** Player 2 text color
         */
        public static final int player2_textColor=0x7f01000b;
        public static final int textSizeLarge=0x7f01000c;
        public static final int textSizeSmall=0x7f01000d;
    }
    public static final class color {
        public static final int actionbar_background=0x7f050000;
        public static final int game_blue=0x7f050001;
        public static final int game_green=0x7f050003;
        public static final int game_orange=0x7f050005;
        public static final int game_red=0x7f050002;
        public static final int game_text=0x7f050006;
        public static final int game_text_transparent=0x7f050007;
        public static final int game_yellow=0x7f050004;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int loader=0x7f020001;
        public static final int tap_explosion_blue=0x7f020002;
        public static final int tap_explosion_blue0001=0x7f020003;
        public static final int tap_explosion_blue0002=0x7f020004;
        public static final int tap_explosion_blue0003=0x7f020005;
        public static final int tap_explosion_blue0004=0x7f020006;
        public static final int tap_explosion_blue0005=0x7f020007;
        public static final int tap_explosion_blue0006=0x7f020008;
        public static final int tap_explosion_blue0007=0x7f020009;
        public static final int tap_explosion_blue0008=0x7f02000a;
        public static final int tap_explosion_green=0x7f02000b;
        public static final int tap_explosion_green0001=0x7f02000c;
        public static final int tap_explosion_green0002=0x7f02000d;
        public static final int tap_explosion_green0003=0x7f02000e;
        public static final int tap_explosion_green0004=0x7f02000f;
        public static final int tap_explosion_green0005=0x7f020010;
        public static final int tap_explosion_green0006=0x7f020011;
        public static final int tap_explosion_green0007=0x7f020012;
        public static final int tap_explosion_green0008=0x7f020013;
        public static final int tap_explosion_orange=0x7f020014;
        public static final int tap_explosion_orange0001=0x7f020015;
        public static final int tap_explosion_orange0002=0x7f020016;
        public static final int tap_explosion_orange0003=0x7f020017;
        public static final int tap_explosion_orange0004=0x7f020018;
        public static final int tap_explosion_orange0005=0x7f020019;
        public static final int tap_explosion_orange0006=0x7f02001a;
        public static final int tap_explosion_orange0007=0x7f02001b;
        public static final int tap_explosion_orange0008=0x7f02001c;
        public static final int tap_explosion_red=0x7f02001d;
        public static final int tap_explosion_red0001=0x7f02001e;
        public static final int tap_explosion_red0002=0x7f02001f;
        public static final int tap_explosion_red0003=0x7f020020;
        public static final int tap_explosion_red0004=0x7f020021;
        public static final int tap_explosion_red0005=0x7f020022;
        public static final int tap_explosion_red0006=0x7f020023;
        public static final int tap_explosion_red0007=0x7f020024;
        public static final int tap_explosion_red0008=0x7f020025;
        public static final int tap_explosion_yellow=0x7f020026;
        public static final int tap_explosion_yellow0001=0x7f020027;
        public static final int tap_explosion_yellow0002=0x7f020028;
        public static final int tap_explosion_yellow0003=0x7f020029;
        public static final int tap_explosion_yellow0004=0x7f02002a;
        public static final int tap_explosion_yellow0005=0x7f02002b;
        public static final int tap_explosion_yellow0006=0x7f02002c;
        public static final int tap_explosion_yellow0007=0x7f02002d;
        public static final int tap_explosion_yellow0008=0x7f02002e;
        public static final int tap_lightning_blue=0x7f02002f;
        public static final int tap_lightning_blue0001=0x7f020030;
        public static final int tap_lightning_blue0002=0x7f020031;
        public static final int tap_lightning_blue0003=0x7f020032;
        public static final int tap_lightning_blue0004=0x7f020033;
        public static final int tap_lightning_blue0005=0x7f020034;
        public static final int tap_lightning_blue0006=0x7f020035;
        public static final int tap_lightning_blue0007=0x7f020036;
        public static final int tap_lightning_blue0008=0x7f020037;
        public static final int tap_lightning_blue0009=0x7f020038;
        public static final int tap_lightning_blue0010=0x7f020039;
        public static final int tap_lightning_green=0x7f02003a;
        public static final int tap_lightning_green0001=0x7f02003b;
        public static final int tap_lightning_green0002=0x7f02003c;
        public static final int tap_lightning_green0003=0x7f02003d;
        public static final int tap_lightning_green0004=0x7f02003e;
        public static final int tap_lightning_green0005=0x7f02003f;
        public static final int tap_lightning_green0006=0x7f020040;
        public static final int tap_lightning_green0007=0x7f020041;
        public static final int tap_lightning_green0008=0x7f020042;
        public static final int tap_lightning_green0009=0x7f020043;
        public static final int tap_lightning_green0010=0x7f020044;
        public static final int tap_lightning_orange=0x7f020045;
        public static final int tap_lightning_orange0001=0x7f020046;
        public static final int tap_lightning_orange0002=0x7f020047;
        public static final int tap_lightning_orange0003=0x7f020048;
        public static final int tap_lightning_orange0004=0x7f020049;
        public static final int tap_lightning_orange0005=0x7f02004a;
        public static final int tap_lightning_orange0006=0x7f02004b;
        public static final int tap_lightning_orange0007=0x7f02004c;
        public static final int tap_lightning_orange0008=0x7f02004d;
        public static final int tap_lightning_orange0009=0x7f02004e;
        public static final int tap_lightning_orange0010=0x7f02004f;
        public static final int tap_lightning_red=0x7f020050;
        public static final int tap_lightning_red0001=0x7f020051;
        public static final int tap_lightning_red0002=0x7f020052;
        public static final int tap_lightning_red0003=0x7f020053;
        public static final int tap_lightning_red0004=0x7f020054;
        public static final int tap_lightning_red0005=0x7f020055;
        public static final int tap_lightning_red0006=0x7f020056;
        public static final int tap_lightning_red0007=0x7f020057;
        public static final int tap_lightning_red0008=0x7f020058;
        public static final int tap_lightning_red0009=0x7f020059;
        public static final int tap_lightning_red0010=0x7f02005a;
        public static final int tap_lightning_yellow=0x7f02005b;
        public static final int tap_lightning_yellow0001=0x7f02005c;
        public static final int tap_lightning_yellow0002=0x7f02005d;
        public static final int tap_lightning_yellow0003=0x7f02005e;
        public static final int tap_lightning_yellow0004=0x7f02005f;
        public static final int tap_lightning_yellow0005=0x7f020060;
        public static final int tap_lightning_yellow0006=0x7f020061;
        public static final int tap_lightning_yellow0007=0x7f020062;
        public static final int tap_lightning_yellow0008=0x7f020063;
        public static final int tap_lightning_yellow0009=0x7f020064;
        public static final int tap_lightning_yellow0010=0x7f020065;
        public static final int winner=0x7f020066;
    }
    public static final class id {
        public static final int battle=0x7f090001;
        public static final int layout=0x7f090000;
        public static final int submit_score=0x7f090002;
        public static final int submit_score_button=0x7f090005;
        public static final int submit_score_cancel_button=0x7f090006;
        public static final int submit_score_name=0x7f090004;
        public static final int submit_score_saving=0x7f090007;
        public static final int submit_score_taps=0x7f090003;
    }
    public static final class integer {
        public static final int countdown_animation_duration=0x7f070000;
        public static final int tap_animation_duration=0x7f070001;
        public static final int player_excitation_duration=0x7f070002;
        public static final int battle_duration=0x7f070003;
        public static final int countdown_steps=0x7f070004;
        public static final int countdown_interval=0x7f070005;
        public static final int rate_popup_interval=0x7f070006;
        public static final int rate_popup_initial_interval=0x7f070007;
    }
    public static final class layout {
        public static final int activity_tap_battle=0x7f030000;
        public static final int submit_score=0x7f030001;
    }
    public static final class raw {
        public static final int buzzer=0x7f040000;
        public static final int laser_3=0x7f040001;
        public static final int laser_4=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060004;
        public static final int leaderboards_url=0x7f060002;
        public static final int submit_score_url=0x7f060003;
        public static final int player1_theme=0x7f060000;
        public static final int player2_theme=0x7f060001;
        public static final int tap=0x7f060005;
        public static final int tap_to_start=0x7f060006;
        public static final int loser=0x7f060007;
        public static final int winner=0x7f060008;
        public static final int tie=0x7f060009;
        public static final int tap_to_start_over=0x7f06000a;
        public static final int please_rate=0x7f06000b;
        public static final int rate_now=0x7f06000c;
        public static final int rate_later=0x7f06000d;
        public static final int never_rate=0x7f06000e;
        public static final int show_leaderboards=0x7f06000f;
        public static final int submit_score=0x7f060010;
        public static final int submit=0x7f060011;
        public static final int cancel=0x7f060012;
        public static final int change_theme_tip=0x7f060013;
        public static final int type_in_your_name=0x7f060014;
        public static final int invalid_name=0x7f060015;
        public static final int submit_error=0x7f060016;
        public static final int no_connection=0x7f060017;
        public static final int score_saved=0x7f060018;
        public static final int saving=0x7f060019;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int game_button=0x7f080001;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        public static final int[] TapBattleView={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int TapBattleView_fps=0;
        public static final int TapBattleView_player1_color=6;
        public static final int TapBattleView_player1_explosionDrawable=3;
        public static final int TapBattleView_player1_tapDrawable=2;
        public static final int TapBattleView_player1_textColor=8;
        public static final int TapBattleView_player2_color=7;
        public static final int TapBattleView_player2_explosionDrawable=5;
        public static final int TapBattleView_player2_tapDrawable=4;
        public static final int TapBattleView_player2_textColor=9;
        public static final int TapBattleView_tapAnimationDuration=1;
        public static final int TapBattleView_textSizeLarge=10;
        public static final int TapBattleView_textSizeSmall=11;
    }
}
