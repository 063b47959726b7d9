package com.velvalor;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle = 0x7f010021;
        public static final int buttonBarStyle = 0x7f010020;
    }
    public static final class color {
        public static final int black1 = 0x7f060025;
        public static final int black_overlay = 0x7f060017;
        public static final int blue2 = 0x7f060023;
        public static final int blue25 = 0x7f060024;
        public static final int blueColor = 0x7f060019;
        public static final int greenColor = 0x7f06001a;
        public static final int grey05 = 0x7f06001e;
        public static final int light_blue = 0x7f060026;
        public static final int orange4 = 0x7f06001f;
        public static final int orange5 = 0x7f060020;
        public static final int orangeColor = 0x7f06001b;
        public static final int redColor = 0x7f060018;
        public static final int rest_color = 0x7f060021;
        public static final int transparent = 0x7f060022;
        public static final int yellow1 = 0x7f06001c;
        public static final int yellow2 = 0x7f06001d;
    }
    public static final class dimen {
        public static final int ALERT_ITEM_TEXT_SIZE = 0x7f0a0019;
        public static final int BTN_SIZE = 0x7f0a000e;
        public static final int BTN_TEXT_SIZE = 0x7f0a000f;
        public static final int BUTTON_DIM_PORT = 0x7f0a003a;
        public static final int CHECKBOX_LABEL_DIM = 0x7f0a0001;
        public static final int EXPANDED_LIST_OFFSET = 0x7f0a0000;
        public static final int ITEM_BTN_SIZE = 0x7f0a0010;
        public static final int ITEM_BTN_SIZE_PORT = 0x7f0a0012;
        public static final int ITEM_BTN_TEXT_SIZE = 0x7f0a0011;
        public static final int ITEM_BTN_TEXT_SIZE_LAND = 0x7f0a0014;
        public static final int ITEM_BTN_TEXT_SIZE_PORT = 0x7f0a0013;
        public static final int ITEM_LABEL_DIM = 0x7f0a000a;
        public static final int ITEM_LABEL_DIM_PORT = 0x7f0a0015;
        public static final int ITEM_LIST_DIM = 0x7f0a0034;
        public static final int ITEM_LIST_DIM_LAND = 0x7f0a0036;
        public static final int ITEM_MARGINS_DIM = 0x7f0a000d;
        public static final int ITEM_MARGINS_DIM_PORT = 0x7f0a0018;
        public static final int ITEM_NAME_DIM = 0x7f0a000c;
        public static final int ITEM_NAME_DIM_PORT = 0x7f0a0017;
        public static final int ITEM_VALUE_DIM = 0x7f0a000b;
        public static final int ITEM_VALUE_DIM_PORT = 0x7f0a0016;
        public static final int LABEL_DIM = 0x7f0a0003;
        public static final int SONG_LABEL_DIM = 0x7f0a0002;
        public static final int SUB_ITEM_LIST_DIM = 0x7f0a0035;
        public static final int SUB_ITEM_LIST_DIM_LAND = 0x7f0a0037;
        public static final int TIMER_TEXT_DIM = 0x7f0a0004;
        public static final int TIMER_TEXT_HOUR_DIM = 0x7f0a0005;
        public static final int TIMER_TEXT_MIN_DIM = 0x7f0a0007;
        public static final int TIMER_TEXT_MULTI_HOUR_DIM = 0x7f0a0009;
        public static final int TIMER_TEXT_SEC_DIM = 0x7f0a0006;
        public static final int TIMER_TEXT_SINGLE_HOUR_DIM = 0x7f0a0008;
        public static final int WIDGET_BTN_H_SIZE = 0x7f0a001c;
        public static final int WIDGET_BTN_SIZE = 0x7f0a001a;
        public static final int WIDGET_BTN_TEXT_SIZE = 0x7f0a001d;
        public static final int WIDGET_BTN_W_SIZE = 0x7f0a001b;
        public static final int WIDGET_HEIGHT = 0x7f0a0023;
        public static final int WIDGET_LARGE_BTN2_TEXT_SIZE = 0x7f0a002a;
        public static final int WIDGET_LARGE_BTN_H_SIZE = 0x7f0a0028;
        public static final int WIDGET_LARGE_BTN_SIZE = 0x7f0a0026;
        public static final int WIDGET_LARGE_BTN_TEXT_SIZE = 0x7f0a0029;
        public static final int WIDGET_LARGE_BTN_W_SIZE = 0x7f0a0027;
        public static final int WIDGET_LARGE_HEIGHT = 0x7f0a0031;
        public static final int WIDGET_LARGE_LABEL_TEXT_SIZE = 0x7f0a002b;
        public static final int WIDGET_LARGE_LABEL_WIDTH = 0x7f0a002c;
        public static final int WIDGET_LARGE_MARGIN = 0x7f0a0032;
        public static final int WIDGET_LARGE_PADDING = 0x7f0a0033;
        public static final int WIDGET_LARGE_PROGRESS_BAR_HEIGHT = 0x7f0a002f;
        public static final int WIDGET_LARGE_TEXT_SIZE = 0x7f0a002d;
        public static final int WIDGET_LARGE_TEXT_VIEW_SIZE = 0x7f0a002e;
        public static final int WIDGET_LARGE_WIDTH = 0x7f0a0030;
        public static final int WIDGET_MARGIN = 0x7f0a0024;
        public static final int WIDGET_PADDING = 0x7f0a0025;
        public static final int WIDGET_PROGRESS_BAR_HEIGHT = 0x7f0a0021;
        public static final int WIDGET_STOPWATCH_TEXT_SIZE = 0x7f0a001f;
        public static final int WIDGET_TEXT_SIZE = 0x7f0a001e;
        public static final int WIDGET_TEXT_VIEW_SIZE = 0x7f0a0020;
        public static final int WIDGET_WIDTH = 0x7f0a0022;
        public static final int expanded_height = 0x7f0a0039;
        public static final int normal_height = 0x7f0a0038;
    }
    public static final class drawable {
        public static final int add = 0x7f020070;
        public static final int custom_file_selector = 0x7f02008b;
        public static final int delete = 0x7f02008c;
        public static final int ic_launcher = 0x7f020092;
        public static final int icmpmove = 0x7f020097;
        public static final int my_add = 0x7f020099;
        public static final int my_delete = 0x7f02009a;
        public static final int my_down = 0x7f02009b;
        public static final int my_up = 0x7f02009c;
        public static final int playlist_tile_drag = 0x7f02009d;
    }
    public static final class id {
        public static final int add_to_list_btn = 0x7f070056;
        public static final int buttonLayout = 0x7f070057;
        public static final int cancel_btn = 0x7f07004a;
        public static final int clearTextBtn = 0x7f070062;
        public static final int dir_list = 0x7f070063;
        public static final int done_btn = 0x7f070058;
        public static final int fileNameHdr = 0x7f070061;
        public static final int fileNameView = 0x7f070064;
        public static final int file_dialog_list = 0x7f070046;
        public static final int hourPicker = 0x7f070065;
        public static final int linearLayout1 = 0x7f070047;
        public static final int list_item_name = 0x7f070045;
        public static final int list_layout = 0x7f070059;
        public static final int mainLayout = 0x7f070050;
        public static final int menu_settings = 0x7f070068;
        public static final int minPicker = 0x7f070066;
        public static final int move_icon_customizer_item = 0x7f070060;
        public static final int next = 0x7f070054;
        public static final int numberPicker = 0x7f07005f;
        public static final int numberPickerDownBtn = 0x7f07005e;
        public static final int numberPickerHeader = 0x7f07005b;
        public static final int numberPickerNumber = 0x7f07005c;
        public static final int numberPickerUpBtn = 0x7f07005d;
        public static final int out_list = 0x7f07005a;
        public static final int play_pause = 0x7f070053;
        public static final int prev = 0x7f070052;
        public static final int relView1 = 0x7f070044;
        public static final int secPicker = 0x7f070067;
        public static final int select_btn = 0x7f070048;
        public static final int sub_list_item_name = 0x7f07004f;
        public static final int topButtonLayout = 0x7f070051;
        public static final int totalTimeText = 0x7f070055;
        public static final int visit_btn = 0x7f070049;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030015;
        public static final int file_list_items = 0x7f030016;
        public static final int filedialog = 0x7f030017;
        public static final int fileonlydialog = 0x7f030018;
        public static final int mediadialog = 0x7f03001a;
        public static final int multi_file_list_items = 0x7f03001b;
        public static final int multifiledialog = 0x7f03001c;
        public static final int my_number_picker = 0x7f03001d;
        public static final int number_picker = 0x7f03001e;
        public static final int out_multi_file_list_items = 0x7f03001f;
        public static final int saveasdialog = 0x7f030020;
        public static final int timer_alert = 0x7f030023;
    }
    public static final class menu {
        public static final int activity_main = 0x7f0c0000;
    }
    public static final class string {
        public static final int app_name = 0x7f050024;
        public static final int hello_world = 0x7f050025;
        public static final int menu_settings = 0x7f050026;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090004;
        public static final int AppTheme = 0x7f090005;
        public static final int ButtonBar = 0x7f090007;
        public static final int ButtonBarButton = 0x7f090008;
        public static final int FullscreenTheme = 0x7f090006;
        public static final int ListItem = 0x7f090009;
        public static final int ListSubItem = 0x7f09000a;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010020, 0x7f010021
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
