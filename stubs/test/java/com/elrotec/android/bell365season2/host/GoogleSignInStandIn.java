/*
 * Stand-in for the phone's Google sign-in service, which cannot be had here: a credential provider that
 * AppHost registers as a service of the app's package, the way provider libraries register theirs. It
 * answers NoCredentialException until a test gives it an account; with one, it answers a Google ID token
 * credential for that account, whose ID token's payload carries the account's subject ("sub").
 */
package com.elrotec.android.bell365season2.host;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class GoogleSignInStandIn implements CredentialProvider {

    private static String[] account;

    public GoogleSignInStandIn(Context context) {
    }

    /** Signs an account in on the phone; null signs it out. */
    public static void setAccount(String email, String displayName, String subject) {
        account = email == null ? null : new String[]{email, displayName, subject};
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String[] signedIn = account;
        if (signedIn == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google account on this phone")));
            return;
        }
        try {
            String payload = new JSONObject().put("sub", signedIn[2]).put("email", signedIn[0]).put("name", signedIn[1]).toString();
            // The token is unsigned (alg none, empty signature part), unlike a real Google ID
            // token, which is signed; only its payload means anything here.
            String idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload) + ".";
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(signedIn[0]).setDisplayName(signedIn[1]).setIdToken(idToken).build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new NoCredentialException(e.getMessage())));
        }
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialNoCreateOptionException()));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
