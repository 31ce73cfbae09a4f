/*
 * Plays the Android system's part for the app under Robolectric, which binds no service by itself:
 * it creates the app's real MediaPlayerService and MultiDownloaderService and hands their binders to
 * the app's own bind calls, as the system would. start() also brings up the other stand-ins: the
 * server, the media store and media players that accept every data source.
 */
package com.elrotec.android.bell365season2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MultiDownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class AppHost {

    public static final String PLAYER_ACTION = "com.elrotec.android.bell365season2.service.mediaplayerservice";
    public static final String DOWNLOADER_ACTION = "com.elrotec.android.bell365season2.service.multidownloaderservice";

    private AppHost() {
    }

    /** Starts the server stand-in, registers the media store stand-in and binds the app's services. */
    public static StubServer start(Application app) throws Exception {
        StubServer server = StubServer.start(app.getString(R.string.url_api_domain),
                app.getString(R.string.security_key), app.getString(R.string.security_iv));
        server.reset();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        bindServices(app);
        return server;
    }

    /** Hands both services to the app's bind calls and lets the app bind again. */
    public static void bindServices(Application app) {
        offer(app, PLAYER_ACTION, MediaPlayerService.class);
        offer(app, DOWNLOADER_ACTION, MultiDownloaderService.class);
        App.startServicePlayer();
        ((App) app).startServiceDownloader();
        ShadowLooper.idleMainLooper();
    }

    private static void offer(Application app, String action, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }
}
