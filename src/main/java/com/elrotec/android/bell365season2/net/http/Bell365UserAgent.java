/*
 * Builds a User-Agent string by appending semicolon-separated key=value pairs to a base agent.
 */
package com.elrotec.android.bell365season2.net.http;

public class Bell365UserAgent {
    public static String getUserAgent(String useragent, String market, String appflag, String appversion, String deviceId, String ctn) {
        StringBuffer sbUserAgent = new StringBuffer(useragent);
        // Each key is added only when the base string does not already contain it. With base "X"
        // and market "A", the result starts "X;market=A", and calling again on that result adds
        // nothing.
        if(! useragent.contains("market="))
            sbUserAgent.append(";market="+ market);
        if(! useragent.contains("appflag="))
            sbUserAgent.append(";appflag="+ appflag);
        if(! useragent.contains("app_version="))
            sbUserAgent.append(";app_version="+ appversion);

        //device ID 있을 시에만
        if(!deviceId.equals("") && ! useragent.contains("device_id="))
            sbUserAgent.append(";device_id="+ deviceId);
        //전화번호 있을 시에만
        if(!ctn.equals("") && ! useragent.contains("ctn="))
            sbUserAgent.append(";ctn="+ ctn+";");

        return sbUserAgent.toString();
    }
}
