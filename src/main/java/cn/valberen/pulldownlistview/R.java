package cn.valberen.pulldownlistview;

public final class R {
    public static final class string {
        public static final int app_name=0x7f070024;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001a;
    }
    public static final class id {
        public static final int listFooterView=0x7f0d0071;
        public static final int listHeaderView=0x7f0d006f;
        public static final int pullDownListView=0x7f0d006d;
        public static final int layoutFooter=0x7f0d0070;
        public static final int layoutHeader=0x7f0d006e;
    }
    public static final class drawable {
        public static final int eye_gray_1=0x7f020063;
        public static final int eye_gray_2=0x7f020064;
        public static final int eye_light1=0x7f020065;
        public static final int eye_light2=0x7f020066;
        public static final int ic_launcher=0x7f020092;
        public static final int zj_pulllist_header_arrow_background=0x7f02011b;
        public static final int zj_pulllist_header_arrow_mask=0x7f02011c;
    }
}
