/*
 * Receives the outcome of MuGoogleCredentialManager, either a parsed Google ID token with the URL
 * passed to signIn or a retrieval error, on a background coroutine thread.
 */
package com.elrotec.android.bell365season2.utils

import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

interface MuGoogleCredentialManagerCallBack {
    fun handleSignInResult(googleIdTokenCredential:GoogleIdTokenCredential, googleLoginCallUrl:String?)
    fun handleFailureResult(e: GetCredentialException)
}
