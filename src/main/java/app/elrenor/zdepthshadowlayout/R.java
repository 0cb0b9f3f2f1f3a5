package app.elrenor.zdepthshadowlayout;

public final class R {

    public static final class string {
        public static final int app_name = 2131230779;
    }

    public static final class id {
        public static final int oval = 2131689541;
        public static final int rect = 2131689542;
        public static final int z_depth0 = 2131689535;
        public static final int z_depth1 = 2131689536;
        public static final int z_depth2 = 2131689537;
        public static final int z_depth3 = 2131689538;
        public static final int z_depth4 = 2131689539;
        public static final int z_depth5 = 2131689540;
    }

    public static final class attr {
        public static final int z_depth = 2130772283;
        public static final int z_depth_animDuration = 2130772290;
        public static final int z_depth_doAnim = 2130772291;
        public static final int z_depth_padding = 2130772285;
        public static final int z_depth_paddingBottom = 2130772289;
        public static final int z_depth_paddingLeft = 2130772286;
        public static final int z_depth_paddingRight = 2130772288;
        public static final int z_depth_paddingTop = 2130772287;
        public static final int z_depth_shape = 2130772284;
    }

    public static final class styleable {
        public static final int ZDepthShadowLayout_z_depth = 0;
        public static final int ZDepthShadowLayout_z_depth_animDuration = 7;
        public static final int ZDepthShadowLayout_z_depth_doAnim = 8;
        public static final int ZDepthShadowLayout_z_depth_padding = 2;
        public static final int ZDepthShadowLayout_z_depth_paddingBottom = 6;
        public static final int ZDepthShadowLayout_z_depth_paddingLeft = 3;
        public static final int ZDepthShadowLayout_z_depth_paddingRight = 5;
        public static final int ZDepthShadowLayout_z_depth_paddingTop = 4;
        public static final int ZDepthShadowLayout_z_depth_shape = 1;
        public static final int[] ZDepthShadowLayout = {R.attr.z_depth, R.attr.z_depth_shape, R.attr.z_depth_padding, R.attr.z_depth_paddingLeft, R.attr.z_depth_paddingTop, R.attr.z_depth_paddingRight, R.attr.z_depth_paddingBottom, R.attr.z_depth_animDuration, R.attr.z_depth_doAnim};
    }
}
