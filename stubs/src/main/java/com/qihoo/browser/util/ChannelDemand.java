package com.qihoo.browser.util;

/**
 * Stand-in for the host app's per-channel settings, static fields the plug-in reads by reflection
 * (BrowserChannelDemand). They hold the host's defaults until the host sets them for its channel.
 */
public class ChannelDemand {
    public static boolean badv;
    public static int badvt = 5;
    public static boolean bai;
    public static boolean bcp;
    public static boolean blank;
    public static boolean block360Items;
    public static boolean blockPrivacyDialog;
    public static boolean bpn;
    public static boolean cleanTab;
    public static String customPrivacyTitle = "";
    public static String defaultToolbar = "";
    public static boolean deleteZhushouGame;
    public static String filterChannel = "";
    public static boolean iAU;
    public static int iAUT = 30;
    public static String improvementUrl = "";
    public static String intent = "";
    public static boolean iph;
    public static String jumpTo = "";
    public static String privacyStatementUrl = "";
    public static int umcLogoDarkResId;
    public static int umcLogoResId;
    public static String url = "";
    public static int urlRepeatCount;
    public static String userDealStatementUrl = "";
    public static boolean xiguaTab;
}
