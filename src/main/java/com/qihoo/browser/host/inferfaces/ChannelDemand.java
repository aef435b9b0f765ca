/*
 * Lists per-channel settings that a host supplies: privacy and agreement URLs, logo resource ids,
 * channel filters, toolbar and auto-update choices, a set of boolean switches, and URL and intent
 * strings. Every method takes no argument except checkoutIgnoreAutoUpdate, which takes a Context.
 */
package com.qihoo.browser.host.inferfaces;

import android.content.Context;

import com.qihoo.messenger.annotation.Keep;

import java.util.List;

@Keep
public interface ChannelDemand {
    String customPrivacyTitle();

    boolean blockPrivacyDialog();

    int umcLogoResId();

    int umcLogoDarkResId();

    boolean cleanTab();

    String filterChannel();

    List<String> getFilterChannels();

    String improvementUrl();

    String userDealStatementUrl();

    String privacyStatementUrl();

    String defaultToolbar();

    int urlRepeatCount();

    int iAUT();

    boolean iAU();

    boolean checkoutIgnoreAutoUpdate(Context context);

    boolean checkIgnoreAD();

    boolean badv();

    int badvt();

    boolean bcp();

    boolean block360Items();

    boolean iph();

    boolean deleteZhushouGame();

    boolean isQikuVendor();

    boolean bpn();

    boolean videoXigua();

    String decodeUrl();

    String decodeIntent();

    String jumpTo();

    String url();

    String intent();

    boolean blank();

    boolean bai();
}
