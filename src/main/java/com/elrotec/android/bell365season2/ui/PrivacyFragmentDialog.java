/*
 * Non-cancelable DialogFragment with a single consent button. Tapping it dismisses the dialog,
 * then calls OnCompletePrivacyConsent if a listener has been set. There is no decline button and
 * getInstance turns off cancel, so the dialog closes only through consent.
 */
package com.elrotec.android.bell365season2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elrotec.android.bell365season2.R;

/**
 * 개인정보 수집 및 이용 동의. 동의하면 OnCompletePrivacyConsent 를 부른다.
 */
public class PrivacyFragmentDialog extends DialogFragment {

    /**
     * Tag for adding and finding this dialog in a FragmentManager.
     */
    public static final String TAG = "PrivacyFragmentDialog";

    public interface OnPrivacyConsent {
        void OnCompletePrivacyConsent();
    }

    /**
     * Held only in this field and not in the arguments. A copy recreated by the system has no
     * listener, and consent then only dismisses.
     */
    private OnPrivacyConsent privacyConsent;

    public static PrivacyFragmentDialog getInstance() {
        PrivacyFragmentDialog dialog = new PrivacyFragmentDialog();
        // Blocks back press and outside touch.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setDialogPrivacyConsent(OnPrivacyConsent privacyConsent) {
        this.privacyConsent = privacyConsent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        view.findViewById(R.id.privacy_consent_button).setOnClickListener(v -> {
            // Dismisses first, so the listener runs while the dialog is already closing, and this
            // also works after the host has saved its state.
            dismissAllowingStateLoss();
            if (privacyConsent != null) {
                privacyConsent.OnCompletePrivacyConsent();
            }
        });
        return view;
    }
}
