package com.zensatec.client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShopServer;

/** Base of the app's Robolectric tests: the shop stand-in, started before each test and stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = AppTestSupport.startShop();
    }

    @After
    public void tearDown() {
        shop.stop();
    }
}
