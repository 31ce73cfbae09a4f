/*
 * Plays the Android system's part for the app under Robolectric, which binds no service by itself:
 * it creates the app's real MediaPlayerService and MultiDownloaderService and hands their binders to
 * the app's own bind calls, as the system would. start() also brings up the other stand-ins: the
 * server, the media store, the contacts, mounted external storage with free space, media players that accept every data source,
 * a WorkManager that runs work at once, and Google sign-in (GoogleSignInStandIn) in place of the framework's credential service.
 */
package com.elrotec.android.bell365season2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MultiDownloaderService;

import java.lang.reflect.Method;
import java.util.Arrays;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;

public final class AppHost {

    public static final String PLAYER_ACTION = "com.elrotec.android.bell365season2.service.mediaplayerservice";
    public static final String DOWNLOADER_ACTION = "com.elrotec.android.bell365season2.service.multidownloaderservice";

    private AppHost() {
    }

    /** Starts the server stand-in, registers the media store stand-in and binds the app's services. */
    public static StubServer start(Application app) throws Exception {
        // Retrofit delivers callbacks on the main thread only when it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        StubServer server = StubServer.start(app.getString(R.string.url_api_domain),
                app.getString(R.string.security_key), app.getString(R.string.security_iv));
        server.reset();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // As on a phone without the framework's credential service, androidx.credentials then falls back
        // to a provider named in the package's services.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        GoogleSignInStandIn.setAccount(null, null, null);
        ServiceInfo provider = new ServiceInfo();
        provider.name = GoogleSignInStandIn.class.getName();
        provider.packageName = app.getPackageName();
        provider.applicationInfo = app.getApplicationInfo();
        provider.metaData = new Bundle();
        provider.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStandIn.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateService(provider);
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        synchronized (JobSchedulerStandIn.jobs) {
            JobSchedulerStandIn.jobs.clear();
            JobSchedulerStandIn.items.clear();
        }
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

    /** Runs the work enqueued for the app's JobIntentServices, as the system's job scheduler would. */
    public static void runJobs(Application app) throws Exception {
        while (true) {
            JobInfo job;
            JobWorkItem item;
            synchronized (JobSchedulerStandIn.jobs) {
                if (JobSchedulerStandIn.jobs.isEmpty()) {
                    return;
                }
                job = JobSchedulerStandIn.jobs.remove(0);
                item = JobSchedulerStandIn.items.remove(0);
            }
            Class<?> serviceClass = Class.forName(job.getService().getClassName());
            Service service = Robolectric.buildService(serviceClass.asSubclass(Service.class)).create().get();
            Method onHandleWork = serviceClass.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, item.getIntent());
        }
    }

    /**
     * Answers the permission request of the app's TedPermission screen, if one was started, as the
     * user would in the system's dialog.
     */
    public static boolean answerPermissionRequest(Application app, boolean grant) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !TedPermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            return false;
        }
        shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(TedPermissionActivity.class, next).setup().get();
        shadowOf(app).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
        return true;
    }

    private static void offer(Application app, String action, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }
}
