package com.qihoo.browser.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: plays the host's part under Robolectric, which creates the plug-in's
 * Application from the manifest, and prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        AccountApplication application = AccountApplication.getInstance();
        System.out.println("started: " + application.getClass().getName()
                + " (package " + application.getPackageName() + ")");
    }
}
