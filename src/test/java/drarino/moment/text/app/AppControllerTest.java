package drarino.moment.text.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import drarino.moment.text.activity.Home;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void lowMemoryAndTerminateHandlers() {
        AppController app = AppController.getInstance();
        app.onLowMemory();
        assertEquals("LowMemory !", ShadowToast.getTextOfLatestToast());
        app.onTerminate();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("onTerminate APP!", ShadowToast.getTextOfLatestToast());
    }
}
