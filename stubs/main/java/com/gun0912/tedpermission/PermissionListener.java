/*
 * Stand-in for the TedPermission 1.x library (com.gun0912.tedpermission), which no registry here serves.
 * Only the members the app calls.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
