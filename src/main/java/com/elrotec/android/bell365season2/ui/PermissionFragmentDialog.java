/*
 * Non-cancelable DialogFragment with cancel and consent buttons. Each button first dismisses the
 * dialog, then calls the matching OnPermissionButtonEvent method if a listener has been set. What
 * cancel or consent leads to is decided by that listener. Create it through getInstance so that
 * back press and outside touch cannot close it.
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
 * 처음 실행할 때 앱이 요청하는 권한을 알려 주는 안내. 취소하면 앱을 닫고 동의하면 계속한다.
 */
public class PermissionFragmentDialog extends DialogFragment {

    /**
     * Tag for adding and finding this dialog in a FragmentManager.
     */
    public static final String TAG = "PermissionFragmentDialog";

    public interface OnPermissionButtonEvent {
        void OnCancleButtonEvent();

        void OnConsentButtonEvent();
    }

    /**
     * Held only in this field and not in the arguments. A copy recreated by the system has no
     * listener, and its buttons then only dismiss.
     */
    private OnPermissionButtonEvent buttonEvent;

    public static PermissionFragmentDialog getInstance() {
        PermissionFragmentDialog dialog = new PermissionFragmentDialog();
        // Blocks back press and outside touch, so the dialog ends only through its buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setDialogPermissionButtonEvent(OnPermissionButtonEvent buttonEvent) {
        this.buttonEvent = buttonEvent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        view.findViewById(R.id.permission_cancel_button).setOnClickListener(v -> {
            // dismissAllowingStateLoss also works after the host has saved its state, where plain
            // dismiss would throw.
            dismissAllowingStateLoss();
            if (buttonEvent != null) {
                buttonEvent.OnCancleButtonEvent();
            }
        });
        view.findViewById(R.id.permission_consent_button).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (buttonEvent != null) {
                buttonEvent.OnConsentButtonEvent();
            }
        });
        return view;
    }
}
