/*
 * Keeps one process-wide AccountImplement in a public static field; init installs a new
 * DefaultAccountImplement, and setImplement replaces it with whatever is passed, null included.
 */
package com.qihoo360.accounts.sso.svc;

import accountx.AccountImplement;
import accountx.DefaultAccountImplement;

public class ImplementHolder {
    /**
     * Stays null until init or setImplement runs.
     */
    public static AccountImplement implement;
    private static boolean firstSwitch = true;
    private static boolean secondSwitch = true;
    private static boolean thirdSwitch = true;
    private static boolean fourthSwitch;
    private static boolean fifthSwitch;

    public static final void init() {
        DefaultAccountImplement impl = new DefaultAccountImplement();
        setImplement(impl);
    }

    public static final void setImplement(AccountImplement impl) {
        implement = impl;
    }
}
