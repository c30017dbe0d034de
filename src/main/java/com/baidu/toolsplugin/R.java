package com.baidu.toolsplugin;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int item_padding=0x7f040002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int toolsplugin_bg_card_normal=0x7f020001;
        public static final int toolsplugin_bg_card_normal_night=0x7f020002;
        public static final int toolsplugin_bg_card_pressed=0x7f020003;
        public static final int toolsplugin_bg_card_pressed_night=0x7f020004;
        public static final int toolsplugin_bg_texture=0x7f020005;
        public static final int toolsplugin_btn_blue_normal=0x7f020006;
        public static final int toolsplugin_btn_blue_pressed=0x7f020007;
        public static final int toolsplugin_btn_blue_selector=0x7f020008;
        public static final int toolsplugin_card_selector=0x7f020009;
        public static final int toolsplugin_card_selector_night=0x7f02000a;
        public static final int toolsplugin_ic=0x7f02000b;
        public static final int toolsplugin_ic_gray_land=0x7f02000c;
        public static final int toolsplugin_ic_gray_port=0x7f02000d;
        public static final int toolsplugin_ic_night=0x7f02000e;
    }
    public static final class id {
        public static final int app_action=0x7f070008;
        public static final int app_container=0x7f070004;
        public static final int app_desc=0x7f070007;
        public static final int app_empty_text=0x7f070003;
        public static final int app_horizontallistview_container=0x7f070001;
        public static final int app_state=0x7f070005;
        public static final int app_task_horiontallistview=0x7f070002;
        public static final int app_task_listview=0x7f070000;
        public static final int app_title=0x7f070006;
    }
    public static final class layout {
        public static final int app_frag_main=0x7f030000;
        public static final int tools_tasklistitem=0x7f030001;
        public static final int tools_tasklistitem_h=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int btn_cancel=0x7f050002;
        public static final int btn_confirm=0x7f050001;
        public static final int err_closingtask=0x7f05000d;
        public static final int err_invalidateopt=0x7f05000a;
        public static final int err_logining=0x7f05000e;
        public static final int err_network=0x7f050010;
        public static final int err_relatingtask=0x7f05000b;
        public static final int err_unknowntask=0x7f05000c;
        public static final int err_unlogin=0x7f05000f;
        public static final int err_user=0x7f050011;
        public static final int fmt_fileuploaded=0x7f050012;
        public static final int fmt_fileuploadfailed=0x7f050013;
        public static final int fmt_taskcancelupload=0x7f050015;
        public static final int fmt_taskstartupload=0x7f050014;
        public static final int fmt_taskuploaded=0x7f050016;
        public static final int msg_canceltask=0x7f050007;
        public static final int msg_closedtask=0x7f050008;
        public static final int msg_listempty=0x7f050009;
        public static final int msg_newtask=0x7f050005;
        public static final int msg_recoveredstr=0x7f050004;
        public static final int msg_relatedtask=0x7f050006;
        public static final int msg_resumestr=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
