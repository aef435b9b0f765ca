/*
 * Checks that the `Application` built from the manifest is the same object
 * `AccountApplication.getInstance` returns.
 */
package com.qihoo.browser.account;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountApplicationTest {

    @Test
    public void manifestApplicationIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), AccountApplication.getInstance());
    }
}
