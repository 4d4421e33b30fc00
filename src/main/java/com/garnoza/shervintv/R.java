package com.garnoza.shervintv;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2130903042;
  }

  public static final class drawable {
    private drawable() {}

    public static int banner = 2131034113;
    public static int banner_logo = 2131034114;
    public static int firetv_launcher_banner = 2131034196;
    public static int ic_logo = 2131034203;
    public static int launcher_icon_transparent = 2131034204;
    public static int logo_app = 2131034205;
    public static int splash_logo = 2131034219;
  }

  public static final class font {
    private font() {}

    public static int vazirmatn_bold = 2131099649;
    public static int vazirmatn_regular = 2131099650;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131361792;
    public static int ic_launcher_round = 2131361793;
  }

  public static final class style {
    private style() {}

    public static int Theme_GarnozaTV = 2131558447;
  }
}
