/*
 * Stand-in for the TedPermission 1.x library (com.gun0912.tedpermission): the screen-less activity that
 * asks the system for the missing permissions and hands the outcome to the waiting listener.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * In this stub it asks at once with no rationale screen; on denial it only shows the denied
 * message as a toast before calling back, with no settings dialog.
 */
public class TedPermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_DENIED_MESSAGE = "denied_message";
    private static final int REQUEST_CODE = 10;

    private static PermissionListener pendingListener;

    static void start(Context context, ArrayList<String> permissions, String deniedMessage, PermissionListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_DENIED_MESSAGE, deniedMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = pendingListener;
        pendingListener = null;
        if (!denied.isEmpty()) {
            String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
            if (!TextUtils.isEmpty(deniedMessage)) {
                Toast.makeText(getApplicationContext(), deniedMessage, Toast.LENGTH_LONG).show();
            }
        }
        finish();
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
