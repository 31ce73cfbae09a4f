package com.elrotec.android.bell365season2.ui;

/**
 * 지금 떠 있는 팝업 미리듣기 다이얼로그를 들고 있어서 다른 화면에서도 닫을 수 있게 한다.
 */
public class PreviewPlayDialogBuffer {

    private static final PreviewPlayDialogBuffer instance = new PreviewPlayDialogBuffer();

    /**
     * Holds one dialog only; setting a new one drops the old reference without closing it. Null
     * until set.
     */
    private PreviewDialog previewPlayDialog;

    public static PreviewPlayDialogBuffer getInstance() {
        return instance;
    }

    public PreviewDialog getPreviewPlayDialog() {
        return previewPlayDialog;
    }

    public void setPreviewPlayDialog(PreviewDialog previewPlayDialog) {
        this.previewPlayDialog = previewPlayDialog;
    }
}
