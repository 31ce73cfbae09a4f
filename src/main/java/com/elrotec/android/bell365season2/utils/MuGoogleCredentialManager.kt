/*
 * Runs a Sign in with Google request through the AndroidX Credential Manager and reports the
 * result to a MuGoogleCredentialManagerCallBack. signIn stores the caller's URL, builds a request
 * with only the sign-in-with-Google option, and awaits getCredential on a Default-dispatcher
 * coroutine. handleSignIn then passes only a parsed Google ID token, together with the stored URL,
 * to the callback. Errors other than NoCredentialException go to handleFailureResult, while other
 * outcomes are only logged. Because the callback runs on that background coroutine, UI work in it
 * must switch threads.
 */
package com.elrotec.android.bell365season2.utils

import android.app.Activity

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.elrotec.android.bell365season2.BuildConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * getCredential receives this Activity as its context, and it shows the account picker over it.
 */
class MuGoogleCredentialManager(internal val activityContext: Activity, internal val callBack: MuGoogleCredentialManagerCallBack) {
    internal val TAG = "MuGoogleCredentialManager"
    private val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
    internal val credentialManager = CredentialManager.create(activityContext)
    private val getPasswordOption = GetPasswordOption()
    /**
     * This field is shared between signIn and handleSignIn and is overwritten on each call, so if
     * calls overlap, every result carries the most recent URL.
     */
    private var googleLoginCallUrl:String? = null

    private var googleIdOption : GetGoogleIdOption = GetGoogleIdOption.Builder()
        .setServerClientId(WEB_CLIENT_ID)
        .build()
    // Use GetSignInWithGoogleOption to trigger a sign-in flow that returns a Google account.
    val signInWithGoogleOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption.Builder(
        WEB_CLIENT_ID,
    ).build()

    // Starts the Google sign-in flow; the URL is handed back to the callback on success.
    fun signIn(googleLoginCallUrl:String?) {
        // The URL is stored before the coroutine starts so that handleSignIn can read it once the
        // user finishes.
        this.googleLoginCallUrl = googleLoginCallUrl
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        // signIn returns at once, and the outcome arrives later only through the callback or the
        // log.
        GlobalScope.launch {
            launch(Dispatchers.Default) {
                try {
                    if(BuildConfig.LOG) LogUtil.d(TAG,"signIn::launch::getCredential()")
                    // getCredential suspends until the user picks an account or leaves the sheet;
                    // leaving it throws a GetCredentialException, which reaches
                    // handleFailureResult.
                    val response = credentialManager.getCredential(
                        context = activityContext,
                        request = request,
                    )
                    handleSignIn(response)
                } catch (e: GetCredentialException) {
                    // For this case the callback is never called, so the caller gets no signal at
                    // all.
                    if (e is NoCredentialException) {
                        // No credentials are available in the credential manager.
                        if(BuildConfig.LOG) LogUtil.d(TAG,"signIn::NoCredentialException::"+e)
                    } else {
                        callBack.handleFailureResult(e);
                    }
                }
            }
        }
    }

    // Handle the successfully returned credential.
    internal fun handleSignIn(result: GetCredentialResponse) {
        val credential = result.credential

        when (credential) {
            // Passkey credential
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
                // Passkey and password results are only logged and never reach the callback.
                if(BuildConfig.LOG) LogUtil.d("handleSignIn::PublicKeyCredential::"+responseJson)
            }

            // Password credential
            is PasswordCredential -> {
                val username = credential.id
                if(BuildConfig.LOG) LogUtil.d("handleSignIn::PasswordCredential::username="+username)
            }

            // GoogleId credential
            is CustomCredential -> {
                if(BuildConfig.LOG) LogUtil.d("handleSignIn::CustomCredential::credential.type="+credential.type)
                // Only this credential type leads to handleSignInResult, and every other branch
                // ends in a log line.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // createFrom reads the token fields from the credential's Bundle and
                        // throws GoogleIdTokenParsingException if they are malformed.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                                .createFrom(credential.data)
                        callBack.handleSignInResult(googleIdTokenCredential, googleLoginCallUrl)
                    } catch (e: GoogleIdTokenParsingException) {
                        // A parsing failure is logged but not reported to the callback.
                        LogUtil.e("Received an invalid google id token response")
                        e.printStackTrace()
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    LogUtil.e("Unexpected type of credential")
                }
            } else -> {
                // Catch any unrecognized credential type here.
                LogUtil.e("Unexpected type of credential")
            }
        }
    }
}
