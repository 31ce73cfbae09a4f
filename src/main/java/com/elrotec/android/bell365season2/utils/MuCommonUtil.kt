/*
 * Declares an empty class whose companion object holds no members or state.
 */
package com.elrotec.android.bell365season2.utils

class MuCommonUtil {
    companion object {
    }
}
