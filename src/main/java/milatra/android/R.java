package milatra.android;

/** Resource IDs. */
public final class R {
  public static final class color {
    public static final int holo_blue = 0x7f070009;
    public static final int holo_blue_dark = 0x7f07000e;
    public static final int holo_green = 0x7f07000b;
    public static final int holo_green_dark = 0x7f070010;
    public static final int holo_orange = 0x7f07000c;
    public static final int holo_orange_dark = 0x7f070011;
    public static final int holo_purple = 0x7f07000a;
    public static final int holo_purple_dark = 0x7f07000f;
    public static final int holo_red = 0x7f07000d;
    public static final int holo_red_dark = 0x7f070012;
  }
  
  public static final class drawable {
    public static final int ic_launcher = 0x7f02007e;
  }
  
  public static final class string {
    public static final int app_name = 0x7f0a000f;
    public static final int serverErrorText = 0x7f0a0010;
  }
  
  public static final class style {
    public static final int AppBaseTheme = 0x7f0b0059;
    public static final int AppTheme = 0x7f0b005a;
  }
}
