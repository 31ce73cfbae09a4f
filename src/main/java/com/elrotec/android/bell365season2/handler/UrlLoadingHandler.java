package com.elrotec.android.bell365season2.handler;

import android.os.Handler;

/**
 * <pre>
 *   url 로딩 후 동적으로 콜백대상을 지정할 수 있도록 하는 interface
 * </pre>
 */

public interface UrlLoadingHandler {

    /**
     * Returns true when the URL loading was started.
     */
    public boolean execute();

    /**
     * Handler that receives the result, set after creation.
     */
    public void setCallback(Handler callback);

    public String getMobileWebUrl();
}
