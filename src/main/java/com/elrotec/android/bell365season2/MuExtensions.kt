/*
 * Computes PendingIntent flag values for the running API level. The Int extension adds
 * FLAG_MUTABLE on API 31+ or FLAG_IMMUTABLE when immutable is requested. The companion functions
 * pass plain Int values to that extension so Java can call them statically.
 */
package com.elrotec.android.bell365season2

import android.app.PendingIntent
import android.os.Build

class MuExtensions {
    companion object {
        /**
         * The one-argument form uses the default isMutable = true, so below API 31 it returns the
         * flag unchanged.
         */
        fun getPendingIntentFlags(flag: Int): Int {
            return flag.getPendingIntentFlags()
        }
        fun getPendingIntentFlags(flag: Int, isMutable: Boolean): Int {
            return flag.getPendingIntentFlags(isMutable)
        }
    }
}

// Adds FLAG_MUTABLE (API 31+) or FLAG_IMMUTABLE; mutable flags on older APIs are returned unchanged
fun Int.getPendingIntentFlags(isMutable: Boolean = true): Int {
    val mutableFlag = if (isMutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        PendingIntent.FLAG_MUTABLE
    else if (isMutable)
        return this
    else
        PendingIntent.FLAG_IMMUTABLE

    // For example, FLAG_UPDATE_CURRENT with isMutable = false becomes FLAG_UPDATE_CURRENT or
    // FLAG_IMMUTABLE, on any API level.
    return this or mutableFlag
}
