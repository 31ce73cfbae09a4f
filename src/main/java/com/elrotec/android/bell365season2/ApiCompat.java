/*
 * Wraps Android framework calls that exist only on newer API levels in static methods, most marked
 * with @RequiresApi, so callers can keep the newer types behind their own version checks. Most
 * methods forward one call unchanged. doNothing has an empty body.
 */
package com.elrotec.android.bell365season2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.elrotec.android.bell365season2.service.MediaPlayerService;

import java.util.concurrent.Executor;

public final class ApiCompat {

    /**
     * 안드로이드 버전이 Oreo(8.0) 이후부터 알림(Notification)에 채널을 설정해야 한다.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static RemoteAction getUserAction(RecoverableSecurityException e) {
        return e.getUserAction();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String describe(RecoverableSecurityException e) {
        return e.toString();
    }

    /**
     * The instanceof test alone needs API Q, because RecoverableSecurityException exists only from
     * that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isRecoverableSecurityException(Object t) {
        return t instanceof RecoverableSecurityException;

    }

    public static String messageOf(RecoverableSecurityException t) {
        return t.getMessage();
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static Executor getMainExecutor(MediaPlayerService playerService) {
        return playerService.getMainExecutor();
    }

    public static void doNothing() {
    }

    /**
     * Forwards to the three-argument Service.startForeground, which also passes the foreground
     * service type.
     */
    public static void startForeground(MediaPlayerService playerService, int Id, Notification notification, int foregroundServiceType) {
        playerService.startForeground(Id, notification, foregroundServiceType);
    }

}
