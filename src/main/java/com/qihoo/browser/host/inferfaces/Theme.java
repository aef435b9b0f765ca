/*
 * Host theme operations that the plug-in side may call through Messenger (hence @Keep): night-mode
 * brightness, the theme colour and the theme mode.
 */
package com.qihoo.browser.host.inferfaces;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface Theme {
    int getNightModeBrightnessValue();

    String getThemeColor();

    boolean isNightMode();

    void setNightModeBrightnessValue(int value);

    void setThemeMode(int mode, String themeColor);
}
