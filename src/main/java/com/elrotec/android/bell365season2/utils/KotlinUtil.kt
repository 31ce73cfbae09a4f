/*
 * Reports whether the app can show notifications. On API 26+ the app-wide switch must be on, and
 * if a channel named "알림" exists, its importance must not be none. Older versions check only the
 * app-wide switch.
 */
package com.elrotec.android.bell365season2.utils

import android.app.NotificationChannel
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

object KotlinUtil {
    @JvmStatic
    fun checkOSAlrim(context: Context): Boolean {
        // Common - Check OS Alrim
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
            if (!notificationManager.areNotificationsEnabled()) {
                false
            } else {
                // The "알림" channel decides when present; otherwise notifications count as enabled
                val notificationChannels: List<NotificationChannel> = notificationManager.getNotificationChannels()
                for (channel in notificationChannels) {
                    if (channel.getName().toString().equals("알림")) {
                        // The return leaves the whole function from inside the loop, so the first
                        // channel with this name decides and any later channel with the same name
                        // is ignored.
                        return channel.importance != NotificationManagerCompat.IMPORTANCE_NONE
                    }
                }
                true
            }
        } else {
            // Versions below API 26 have no notification channels, so only the app-wide setting
            // can be checked.
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }
}
