/*
 * Keeps a single date string under one key in the app-private preferences file update_popup_pref,
 * so callers can tell whether the update popup was already shown for a given date. A caller saves
 * the shown date with setUpdatePopupFlag and later compares against it with existUpdatePopupDate
 * or reads it back with getShowedPopupDate. All three methods use the same file and key, and they
 * rely on the Context passed to the constructor.
 */
package com.elrotec.android.bell365season2.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePopupSetting {

    private Context context;
    private static final String UPDATE_POPUP_PREFERENCE_NAME = "update_popup_pref";
    private static final String UPDATE_POPUP_KEY_NAME = "update_popup_date";

    public UpdatePopupSetting(Context context){
        setContext(context);
    }

    /**
     * 업데이트 팝업 날짜(date)를 저장한다.
     * */
    public void setUpdatePopupFlag(String date){
        if(getContext() == null) return;
        if(date == null) return;

        // Each call overwrites the previously saved date, and commit writes synchronously before
        // returning.
        SharedPreferences.Editor uPopupPref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        uPopupPref.putString(UPDATE_POPUP_KEY_NAME, date);
        uPopupPref.commit();
    }

    /**
     * 저장된 날짜가 date 와 같은지 여부를 리턴 한다.
     * */
    public boolean existUpdatePopupDate(String date){
        if(getContext() == null) return false;
        if(date == null) return false;

        SharedPreferences uPopupPref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as the empty default, and the comparison is made
        // against that.
        String strUDate = uPopupPref.getString(UPDATE_POPUP_KEY_NAME, "");
        return date.equals(strUDate);
    }

    public String getShowedPopupDate(){
        // This method has no null-context guard, unlike the other two, so a Context must be set
        // before calling it.
        SharedPreferences uPopupPref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return uPopupPref.getString(UPDATE_POPUP_KEY_NAME, "");
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
