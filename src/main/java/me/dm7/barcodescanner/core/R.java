package me.dm7.barcodescanner.core;

public final class R {
    private R() {}

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131427393;

        private layout() {}
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361801;
        public static final int viewfinder_border_width = 2131361802;
        
        private integer() {}
    }

    public static final class id {
        public static final int camera_preview = 2131296317;
        public static final int view_finder_view = 2131296712;

        private id() {}
    }

    public static final class color {
        public static final int viewfinder_border = 2131099783;
        public static final int viewfinder_laser = 2131099784;
        public static final int viewfinder_mask = 2131099785;

        private color() {}
    }
}
