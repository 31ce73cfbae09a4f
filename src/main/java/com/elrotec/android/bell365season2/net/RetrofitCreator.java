/*
 * Builds a new Retrofit client on every call, with a fresh OkHttpClient and a base URL read from a
 * string resource through App.getAppContext(), so that context must exist first.
 */
package com.elrotec.android.bell365season2.net;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitCreator {

    public static Retrofit createRetrofit(){
        return new Retrofit.Builder()
                .baseUrl(App.getAppContext().getString(R.string.url_api_domain))
                .client(new OkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}
