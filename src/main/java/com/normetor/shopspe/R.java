package com.normetor.shopspe;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050021;
    public static int bottom_nav_item_color=0x7f050022;
    public static int colorBackground=0x7f050031;
    public static int colorBottomNavBackground=0x7f050032;
    public static int colorError=0x7f050033;
    public static int colorOnPrimary=0x7f050034;
    public static int colorPrimary=0x7f050035;
    public static int colorPrimaryVariant=0x7f050036;
    public static int colorSecondary=0x7f050037;
    public static int colorSecondaryVariant=0x7f050038;
    public static int colorSplashBackground=0x7f050039;
    public static int colorSurface=0x7f05003a;
    public static int colorTextPrimary=0x7f05003b;
    public static int colorTextSecondary=0x7f05003c;
    public static int white=0x7f050313;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_home=0x7f07008f;
    public static int ic_launcher_background=0x7f070091;
    public static int ic_launcher_foreground=0x7f070092;
    public static int ic_launcher_foreground_clean=0x7f070093;
    public static int ic_map=0x7f070097;
    public static int ic_notification=0x7f07009c;
    public static int ic_products=0x7f07009d;
    public static int ic_search=0x7f07009e;
    public static int ic_store=0x7f0700a0;
    public static int ic_user=0x7f0700a1;
    public static int ic_wifi_off=0x7f0700a2;
    public static int mob_app_icon=0x7f0700b9;
  }

  public static final class id {
    private id() {}

    public static int btnRetry=0x7f080065;
    public static int ivLogo=0x7f0800ea;
    public static int ivLogoCard=0x7f0800eb;
    public static int nav_cuenta=0x7f080134;
    public static int nav_inicio=0x7f080135;
    public static int nav_mapa=0x7f080136;
    public static int nav_productos=0x7f080137;
    public static int nav_tiendas=0x7f080138;
    public static int offlineLayout=0x7f08014c;
    public static int progressBar=0x7f08016f;
    public static int statusBarOverlay=0x7f0801b5;
    public static int swipeRefresh=0x7f0801bb;
    public static int tvDomain=0x7f0801ed;
    public static int tvTagline=0x7f0801ee;
    public static int webView=0x7f0801fe;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main=0x7f0b001c;
    public static int activity_splash=0x7f0b001d;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu=0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0e0000;
    public static int ic_launcher_round=0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f10001c;
    public static int check_connection=0x7f10002e;
    public static int default_notification_channel_id=0x7f100038;
    public static int loading=0x7f100039;
    public static int no_internet=0x7f10009e;
    public static int retry=0x7f1000a4;
    public static int splash_domain=0x7f1000ab;
    public static int splash_tagline=0x7f1000ac;
  }

  public static final class style {
    private style() {}

    public static int Theme_ShopSPe=0x7f110274;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f130000;
    public static int data_extraction_rules=0x7f130001;
    public static int file_provider_paths=0x7f130002;
    public static int network_security_config=0x7f130003;
  }
}
