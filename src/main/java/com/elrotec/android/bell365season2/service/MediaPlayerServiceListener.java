/*
 * Callbacks for a media player service's start, completion, errors, seek completion and network
 * failure.
 */
package com.elrotec.android.bell365season2.service;

public interface MediaPlayerServiceListener {
        void onMediaPlayerServiceStart();
        void onMediaPlayerServiceCompletion();
        void onMediaPlayerServiceError();
        void onMediaPlayerServiceSeekComplete();
        void onNetworkServiceError();
}
