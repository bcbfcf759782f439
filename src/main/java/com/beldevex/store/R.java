package com.beldevex.store;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001d;
        public static int item_app = 0x7f0b002e;
        public static int item_download = 0x7f0b0030;
        public static int activity_about = 0x7f0b001c;
        public static int item_app_horizontal = 0x7f0b002f;
        public static int item_installed = 0x7f0b0031;
    }

    public static final class id {
        private id() {}
        public static int searchInput = 0x7f0801a2;
        public static int loadingText = 0x7f080111;
        public static int emptyManage = 0x7f0800c9;
        public static int bottomCategory = 0x7f080063;
        public static int bottomManage = 0x7f080064;
        public static int pageCategory = 0x7f080175;
        public static int pageManage = 0x7f080176;
        public static int recyclerCategory = 0x7f08018e;
        public static int recyclerManage = 0x7f08018f;
        public static int cardUnlocker = 0x7f080072;
        public static int btnUnlocker = 0x7f08006c;
        public static int unlockerStatus = 0x7f08020b;
        public static int cardSettings = 0x7f080071;
        public static int btnSettings = 0x7f08006b;
        public static int catAll = 0x7f080074;
        public static int catVideo = 0x7f08007c;
        public static int catMusic = 0x7f080078;
        public static int catTool = 0x7f08007b;
        public static int catLife = 0x7f080077;
        public static int catSocial = 0x7f08007a;
        public static int catNews = 0x7f080079;
        public static int catGame = 0x7f080076;
        public static int catEdu = 0x7f080075;
        public static int btnAbout = 0x7f080069;

        public static int appIcon = 0x7f080050;
        public static int appName = 0x7f080052;
        public static int appVersion = 0x7f080054;
        public static int appSize = 0x7f080053;
        public static int appMeta = 0x7f080051;
        public static int downloadBtn = 0x7f0800b4;
        public static int progressArea = 0x7f080186;
        public static int progressBar = 0x7f080187;
        public static int progressPercent = 0x7f080188;

        public static int btnBack = 0x7f08006a;
        public static int layoutWechat = 0x7f080108;
        public static int tvWechat = 0x7f080206;
        public static int tvWebsite = 0x7f080205;
        public static int tvVersion = 0x7f080204;

        public static int downloadIcon = 0x7f0800b5;
        public static int downloadName = 0x7f0800b7;
        public static int downloadMeta = 0x7f0800b6;
        public static int installBtn = 0x7f0800fb;
        public static int deleteBtn = 0x7f0800a4;

        public static int installedIcon = 0x7f0800fc;
        public static int installedName = 0x7f0800fe;
        public static int installedMeta = 0x7f0800fd;
        public static int uninstallBtn = 0x7f080209;
    }
    public static final class drawable {
        private drawable() {}
        public static int bg_search = 0x7f070082;
        public static int bg_scroll_top = 0x7f070081;
        public static int bg_tab_selected = 0x7f070084;
        public static int bg_tab_normal = 0x7f070083;
        public static int bg_btn_gradient = 0x7f07007c;
        public static int bg_btn_downloading = 0x7f07007a;
        public static int bg_btn_done = 0x7f070079;
        public static int bg_btn_error = 0x7f07007b;
        public static int bg_progress = 0x7f070080;
        public static int bg_card = 0x7f07007d;
        public static int header_bg = 0x7f070093;
        public static int icon_bg = 0x7f0700a2;
        public static int bg_gradient = 0x7f07007e;
        public static int ic_launcher_background = 0x7f070098;
        public static int ic_launcher_foreground = 0x7f070099;
        public static int custom_progress = 0x7f07008d;

        public static int bg_header = 0x7f07007f;
    }

    public static final class color {
        private color() {}
        public static int primary = 0x7f0502db;
        public static int primary_light = 0x7f0502df;
        public static int primary_dark = 0x7f0502dc;
        public static int accent_primary = 0x7f05001c;
        public static int accent_secondary = 0x7f05001e;
        public static int accent_red = 0x7f05001d;
        public static int bg_page = 0x7f050027;
        public static int bg_card = 0x7f050025;
        public static int bg_dark = 0x7f050026;
        public static int bg_search = 0x7f050028;
        public static int divider = 0x7f05005f;
        public static int tab_selected = 0x7f0502f5;
        public static int tab_normal = 0x7f0502f4;
        public static int text_primary = 0x7f0502f8;
        public static int text_secondary = 0x7f0502f9;
        public static int text_hint = 0x7f0502f6;
        public static int text_inverse = 0x7f0502f7;
        public static int success = 0x7f0502ed;
        public static int error = 0x7f050060;
        public static int warning = 0x7f0502fc;
        public static int progress_bg = 0x7f0502e6;
        public static int gradient_start = 0x7f050066;
        public static int gradient_end = 0x7f050065;
        public static int accent_blue = 0x7f050019;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int search_hint = 0x7f0f00a3;
        public static int loading = 0x7f0f0038;
        public static int empty = 0x7f0f002c;
        public static int download = 0x7f0f0028;
        public static int downloading = 0x7f0f002b;
        public static int install = 0x7f0f0034;
        public static int installing = 0x7f0f0036;
        public static int installed = 0x7f0f0035;
        public static int download_failed = 0x7f0f002a;
        public static int retry = 0x7f0f00a2;

        public static int download_complete = 0x7f0f0029;
    }
    public static final class style {
        private style() {}
        public static int Theme_CarAppStore = 0x7f100221;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f120001;
        public static int file_paths = 0x7f120000;
    }
}
