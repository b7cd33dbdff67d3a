package com.zalsaro;

import org.junit.After;

/** Each test ends with the app's requests answered and the main looper run, so nothing it started reaches the next test. */
public abstract class AppTest {
    @After
    public void settle() throws Exception {
        Backend.settle();
    }
}
