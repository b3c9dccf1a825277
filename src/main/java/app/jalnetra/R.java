package app.jalnetra;

public final class R {
  public static final class drawable {
    public static final int eagle_flight = 0x7f020000, ic_jalnetra = 0x7f020001,
        logo3d = 0x7f020002, logo_launcher = 0x7f020003;
  }
  public static final class color { public static final int launcher_background = 0x7f010000; }
  public static final class raw { public static final int eagle_call = 0x7f040000; }
  public static final class mipmap { public static final int ic_launcher = 0x7f030000; }
  public static final class style { public static final int AppTheme = 0x7f050000; }
}
