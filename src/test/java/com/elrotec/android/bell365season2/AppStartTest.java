/*
 * Checks start-up wiring under Robolectric. The shared service connection first reports both
 * services disconnected, so both getters read null. AppHost.bindServices then binds them, and both
 * must be set. Finally an IntroActivity built afterwards must show its top layout and the
 * permission notice fragment.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.ui.PermissionFragmentDialog;

import android.content.ComponentName;

import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MultiDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void servicesBoundByActionAndIntroShowsItsLayout() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Disconnecting first clears whatever the connection already holds, so the non-null checks
        // after bindServices can only pass because of that call.
        App.serviceConnection.onServiceDisconnected(new ComponentName(app, MediaPlayerService.class));
        App.serviceConnection.onServiceDisconnected(new ComponentName(app, MultiDownloaderService.class));
        assertNull(App.getMediaPlayerService());
        assertNull(App.getMultiDownloaderService());

        AppHost.bindServices(app);

        assertNotNull(App.getMediaPlayerService());
        assertNotNull(App.getMultiDownloaderService());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(intro.findViewById(R.id.top_layout));
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag(PermissionFragmentDialog.TAG));
    }
}
