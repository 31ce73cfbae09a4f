/*
 * The user's part of the first launch, for the tests and the start command: starts the launcher
 * activity as the system does and answers its first-run dialogs (consent, permissions, privacy) the
 * way a user taps them, then returns the intent with which IntroActivity opened the main screen.
 */
package com.elrotec.android.bell365season2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elrotec.android.bell365season2.IntroActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.ui.PermissionFragmentDialog;
import com.elrotec.android.bell365season2.ui.PrivacyFragmentDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public final class FirstRun {

    private FirstRun() {
    }

    public static IntroActivity launch(Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** Consents to the notices IntroActivity shows and waits until it starts the next screen. */
    public static Intent toMain(IntroActivity intro) {
        Intent next = toMainOrDialog(intro);
        if (next == null) {
            throw new IllegalStateException("IntroActivity showed a dialog instead of opening the main screen");
        }
        return next;
    }

    /** As toMain, but stops with null when IntroActivity shows an alert dialog of its own. */
    public static Intent toMainOrDialog(IntroActivity intro) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            tap(intro, PermissionFragmentDialog.TAG, R.id.permission_consent_button);
            tap(intro, PrivacyFragmentDialog.TAG, R.id.privacy_consent_button);
            AppHost.answerPermissionRequest(intro.getApplication(), true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (!intro.getString(R.string.alert_dialog_pre_permission_phone_message).equals(message.getText().toString())) {
                    return null;
                }
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            Intent next = shadowOf(intro).peekNextStartedActivity();
            if (next != null && intro.isFinishing()) {
                return shadowOf(intro).getNextStartedActivity();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("IntroActivity did not open the main screen: fragments "
                + intro.getSupportFragmentManager().getFragments() + ", next " + shadowOf(intro).peekNextStartedActivity()
                + ", dialog " + ShadowDialog.getLatestDialog());
    }

    private static void tap(IntroActivity intro, String tag, int buttonId) {
        Fragment fragment = intro.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment && fragment.getView() != null && fragment.isResumed()) {
            fragment.getView().findViewById(buttonId).performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
