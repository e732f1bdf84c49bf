package com.CalreVik.driver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the test classes share: the server replacements started before the app's injector is made,
 * and the app's pending work let settle after each test, so none of it runs into the next start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @After
    public void settle() throws Exception {
        AppRunner.settle();
    }
}
