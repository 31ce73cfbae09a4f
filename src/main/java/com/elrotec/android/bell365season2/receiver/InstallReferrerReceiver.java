/*
 * Saves the "referrer" string extra of the received broadcast into the app's private shared
 * preferences, under a key name from the string resources, replacing any value stored before.
 */
package com.elrotec.android.bell365season2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.utils.LogUtil;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "[InstallReferrerReceiver]";

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("context = " + context + ", intent = " + intent);

        String referrer = intent.getStringExtra("referrer");

        LogUtil.e("referrer=" + referrer);

        this.context = context;

        SharedPreferences localStorage = context.getSharedPreferences(context.getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor localStorageEditor = localStorage.edit();

        localStorageEditor.putString(context.getString(R.string.key_referrer_data), referrer);

        // commit writes synchronously, so the value is stored before onReceive returns.
        localStorageEditor.commit();
    }
}
