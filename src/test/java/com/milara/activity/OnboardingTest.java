/*
 * Drives the first-launch onboarding under Robolectric against the test backend. The launcher
 * screen waits for a tap. Its start button opens the second page, whose continue button opens
 * login, and each screen finishes itself as it hands off. A fresh launcher built later in the same
 * test goes straight to the main screen, so the first walk must leave behind whatever state the
 * launcher checks.
 */
package com.milara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milara.R;
import com.milara.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launcher -> start journey -> second page -> login; later runs open main. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        // Started before each test so the screens have a server to reach.
        TestSupport.startBackend();
    }

    @Test
    public void firstRunWalksOnboardingToLoginAndLaterRunsSkipIt() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // On a first run the launcher starts nothing by itself; it waits for the tap below.
        assertNull(shadowOf(onboard).getNextStartedActivity());

        onboard.findViewById(R.id.btn_start_journey).performClick();
        Intent second = shadowOf(onboard).getNextStartedActivity();
        assertEquals(Onboarding2Activity.class.getName(), second.getComponent().getClassName());
        assertTrue(onboard.isFinishing());

        Onboarding2Activity page2 = Robolectric.buildActivity(Onboarding2Activity.class, second).setup().get();
        page2.findViewById(R.id.btn_onboard_continue).performClick();
        Intent login = shadowOf(page2).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(page2.isFinishing());

        // Nothing is reset between the walk above and this launch, so this launch sees the state
        // the walk left behind.
        OnboardActivity later = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
