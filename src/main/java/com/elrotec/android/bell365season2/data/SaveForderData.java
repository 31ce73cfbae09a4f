/*
 * Captures the external storage root path once, when the class is first loaded.
 */
package com.elrotec.android.bell365season2.data;

import android.os.Environment;

public class SaveForderData {

    public static String EXTERNAL_ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();


}
