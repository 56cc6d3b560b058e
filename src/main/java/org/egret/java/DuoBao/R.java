package org.egret.java.DuoBao;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int black_overlay = 0x7f040000;
        public static final int gray = 0x7f040001;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
        public static final int loading = 0x7f020001;
        public static final int share = 0x7f020002;
        public static final int splash_img = 0x7f020003;
        public static final int splash_layer_list = 0x7f020004;
    }

    public static final class id {
        public static final int action_settings = 0x7f090003;
        public static final int bar = 0x7f090001;
        public static final int guideImage = 0x7f090002;
        public static final int imageView1 = 0x7f090000;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int loading_view = 0x7f030001;
        public static final int splash_layout = 0x7f030002;
    }

    public static final class menu {
        public static final int main = 0x7f080000;
    }

    public static final class string {
        public static final int action_settings = 0x7f060001;
        public static final int app_name = 0x7f060000;
        public static final int dummy_button = 0x7f060004;
        public static final int dummy_content = 0x7f060005;
        public static final int game_option = 0x7f060006;
        public static final int hello_world = 0x7f060002;
        public static final int title_activity_splash = 0x7f060003;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int ButtonBar = 0x7f070003;
        public static final int ButtonBarButton = 0x7f070004;
        public static final int FullscreenActionBarStyle = 0x7f070005;
        public static final int FullscreenTheme = 0x7f070002;
    }
}
