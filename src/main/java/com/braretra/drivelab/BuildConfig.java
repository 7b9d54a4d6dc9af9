package com.braretra.drivelab;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.carstats";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LICENSE_PRODUCT = "YOUR_PRODUCT_ID";
    public static final String LICENSE_PUBLIC_KEY_B64 = "MFkwEwBBSpIZdh1PJSMRPmFFqo0YPQhGWoHDfbZeDKkwzxADlu0FIlv/RFjwYrTV5WKKchkr5MgAuBoeO7SlRuGm4AV4YLMugD8051tI9sKHWHo81JgDPgeGod==";
    public static final String LICENSE_PURCHASE_URL = "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID";
    public static final String LICENSE_SERVER_URL = "https://activation.example";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "2.4.0";
}
