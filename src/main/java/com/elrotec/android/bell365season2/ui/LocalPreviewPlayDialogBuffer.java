package com.elrotec.android.bell365season2.ui;

/**
 * 지금 떠 있는 로컬 파일 미리듣기 다이얼로그를 들고 있어서 화면을 떠날 때 닫을 수 있게 한다.
 */
public class LocalPreviewPlayDialogBuffer {

    private static final LocalPreviewPlayDialogBuffer instance = new LocalPreviewPlayDialogBuffer();

    /**
     * Holds one dialog only; setting a new one drops the old reference without closing it. Null
     * until set.
     */
    private LocalPreviewDialog previewPlayDialog;

    public static LocalPreviewPlayDialogBuffer getInstance() {
        return instance;
    }

    public LocalPreviewDialog getPreviewPlayDialog() {
        return previewPlayDialog;
    }

    public void setPreviewPlayDialog(LocalPreviewDialog previewPlayDialog) {
        this.previewPlayDialog = previewPlayDialog;
    }
}
