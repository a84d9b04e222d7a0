package ru.gardavex.ui;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int arm_circle = 0x7F060029;
        public static final int arm_circle_alarm = 0x7F06002A;
        public static final int arm_off = 0x7F06002B;
        public static final int arm_off_pressed = 0x7F06002C;
        public static final int arm_on = 0x7F06002D;
        public static final int arm_on_pressed = 0x7F06002E;
        public static final int done_bg = 0x7F060053;
        public static final int error_bg = 0x7F060054;
        public static final int ign_circle = 0x7F060060;
        public static final int ign_off = 0x7F060061;
        public static final int ign_off_pressed = 0x7F060062;
        public static final int ign_on = 0x7F060063;
        public static final int ign_on_pressed = 0x7F060064;
        public static final int keyboard_key_default = 0x7F060065;
        public static final int keyboard_key_pressed = 0x7F060066;
        public static final int pin_bg = 0x7F060076;
        public static final int start_bg = 0x7F060086;
        public static final int voice = 0x7F060090;
        public static final int voice_info = 0x7F060091;
        public static final int voice_pressed = 0x7F060092;
        public static final int action_progress_12 = 0x7F06001E;
        public static final int action_progress_11 = 0x7F06001D;
        public static final int action_progress_10 = 0x7F06001C;
        public static final int action_progress_9 = 0x7F060026;
        public static final int action_progress_8 = 0x7F060025;
        public static final int action_progress_7 = 0x7F060024;
        public static final int action_progress_6 = 0x7F060023;
        public static final int action_progress_5 = 0x7F060022;
        public static final int action_progress_4 = 0x7F060021;
        public static final int action_progress_3 = 0x7F060020;
        public static final int action_progress_2 = 0x7F06001F;
        public static final int action_progress_1 = 0x7F06001B;
        public static final int bg_color = 0x7F060033;
    }

    public static final class dimen {
        private dimen() {}
        public static final int action_btn_size = 0x7F070053;
        public static final int action_btn_radius = 0x7F070052;
        public static final int action_btn_height = 0x7F070051;
        public static final int action_btn_width = 0x7F070054;
        public static final int action_progress_size = 0x7F070057;
        public static final int action_progress_height = 0x7F070056;
        public static final int action_progress_width = 0x7F070058;
        public static final int action_paginator_height = 0x7F070055;
        public static final int page_column_margin = 0x7F070082;
        public static final int page_column_margin_round = 0x7F070083;
        public static final int page_row_margin = 0x7F070084;
        public static final int progress_stroke_width = 0x7F070086;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7F10002A;
    }

    public static final class animator {
        private animator() {}
        public static final int empty = 0x7F020000;
        public static final int fill = 0x7F020001;
    }

    public static final class anim {
        private anim() {}
        public static final int fade_in = 0x7F01001A;
        public static final int rotate = 0x7F01001E;
    }

    public static final class attr {
        private attr() {}
        public static final int alarmColor = 0x7F040024;
        public static final int circleColor = 0x7F040059;
        public static final int disabled = 0x7F040093;
        public static final int minRadius = 0x7F04013C;
        public static final int mode = 0x7F040144;
        public static final int offColor = 0x7F040155;
        public static final int offColorPressed = 0x7F040156;
        public static final int onColor = 0x7F040157;
        public static final int onColorPressed = 0x7F040158;
        public static final int sectorsCount = 0x7F04018B;
        public static final int shape = 0x7F04018F;
        public static final int strokeWidth = 0x7F0401A1;
    }

    public static final class id {
        private id() {}
        public static final int rotate = 0x7F0A0110;
        public static final int rect = 0x7F0A0107;
        public static final int round = 0x7F0A0111;
        public static final int fill = 0x7F0A00A1;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] ActionAlarmBar = { 0x7F040024, 0x7F040093, 0x7F0401A1 };
        public static final int ActionAlarmBar_alarmColor = 0x00000000;
        public static final int ActionAlarmBar_disabled = 0x00000001;
        public static final int ActionAlarmBar_strokeWidth = 0x00000002;
        public static final int[] ActionButton = { 0x7F040155, 0x7F040156, 0x7F040157, 0x7F040158 };
        public static final int ActionButton_offColor = 0x00000000;
        public static final int ActionButton_offColorPressed = 0x00000001;
        public static final int ActionButton_onColor = 0x00000002;
        public static final int ActionButton_onColorPressed = 0x00000003;
        public static final int[] ActionCircleBar = { 0x7F040059, 0x7F040144, 0x7F04018B, 0x7F0401A1 };
        public static final int ActionCircleBar_circleColor = 0x00000000;
        public static final int ActionCircleBar_mode = 0x00000001;
        public static final int ActionCircleBar_sectorsCount = 0x00000002;
        public static final int ActionCircleBar_strokeWidth = 0x00000003;
        public static final int[] ActionLayout = { 0x7F04013C, 0x7F04018F };
        public static final int ActionLayout_minRadius = 0x00000000;
        public static final int ActionLayout_shape = 0x00000001;
        public static final int[] ActionProgressBar = { 0x7F0401A1 };
        public static final int ActionProgressBar_strokeWidth = 0x00000000;
    }
}
