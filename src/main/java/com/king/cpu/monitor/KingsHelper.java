package com.king.cpu.monitor;

public class KingsHelper {
    public static String app_font_path = "fonts/app_font.ttf";
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";

    public static String remove_ads_sku = "remove_ads";
    public static String admob_interstial_ad_unit = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT";

    // Starts true so the home screen's first resume asks for the permissions; CheckPermission sets it false.
    public static boolean is_ad_closed = true;
}
