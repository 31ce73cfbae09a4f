/*
 * Hostname verifier that hands every check to the default HttpsURLConnection verifier and returns
 * its answer unchanged.
 */
package com.elrotec.android.bell365season2.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier{
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
