package com.privavik.flycashmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.network(true, true);
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Authenticate.class.getName(), next.getComponent().getClassName());
        Authenticate a = Robolectric.buildActivity(Authenticate.class, next).setup().get();
        assertNotNull(a.findViewById(R.id.login_submit));
        System.out.println("API=" + com.privavik.flycashmain.plugins.Params.api);
        Host.await(() -> a.getSharedPreferences("USER", 0).contains("appName"));
    }
}
