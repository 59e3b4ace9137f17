/*
 * Checks that the static counts report foreground exactly while a resumed activity has not yet
 * been paused.
 */
package com.evdevio.unitygcmplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleHandlerTest {

    @Test
    public void resumedActivityIsForegroundUntilPaused() {
        // This holds only if the pauses counted so far in the process are at least as many as the
        // resumes.
        assertFalse(LifecycleHandler.isApplicationInForeground());

        // setup runs through resume, which raises resumed above paused.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifecycleHandler.isApplicationInForeground());

        activity.pause();
        assertFalse(LifecycleHandler.isApplicationInForeground());
    }
}
