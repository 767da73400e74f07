/*
 * Checks that MainActivity opens with three tabs, Latest, Popular and Downloads, in that order,
 * after the media server is started as in the other tests.
 */
package com.belbetia.videosongtatus;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.belbetia.videosongstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void startsWithThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Index 2 is the Downloads tab, which DownloadsTest selects through the ViewPager.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloads", tabs.getTabAt(2).getText().toString());
    }
}
