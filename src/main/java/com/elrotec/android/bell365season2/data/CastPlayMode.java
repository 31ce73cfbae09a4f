/*
 * Lists the four playback modes; the constants keep their declared order for ordinal().
 */
package com.elrotec.android.bell365season2.data;

public enum CastPlayMode {
    ONE_END,
    ONE_REPLAY,
    ONE_ENDLESS,
    SUFFLE
}
