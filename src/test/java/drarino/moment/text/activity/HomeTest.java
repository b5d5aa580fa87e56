package drarino.moment.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarino.moment.text.R;
import drarino.moment.text.app.AppController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @SuppressWarnings("unchecked")
    @Test
    public void launcherOpensMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("drarino.moment.text");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(type, launch).setup().get();

        assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)));
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = (ViewPager) home.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        RecyclerView grid = (RecyclerView) pager.findViewById(R.id.recycler_view);
        assertNotNull(grid);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
    }
}
