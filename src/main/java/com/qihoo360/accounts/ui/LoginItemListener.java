/*
 * Receives the login-type string for the entry the user picked in the login list.
 */
package com.qihoo360.accounts.ui;

/**
 * Told which login way (weixin, qq, Sina, cm_login, ...) the user picked from the list under a
 * login page.
 */
public interface LoginItemListener {
    void onItemSelected(String loginType);
}
