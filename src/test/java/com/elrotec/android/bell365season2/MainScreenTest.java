/*
 * Robolectric check that opening the main screen loads the main page and sets a user agent
 * carrying the app's market, flag, version and device tags.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void loadsMainPageWithTaggedUserAgent() {
        MainActivity activity = Host.main();

        // The url_main resource holds a %s slot, and the expected address fills it with y.
        assertEquals(activity.getString(R.string.url_main).replace("%s", "y"), Host.lastLoadedUrl(activity));
        String userAgent = activity.getWebview().getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains(";market=GOOGLE;appflag=Y;app_version=2.01.07;device_id="));
    }
}
