package com.elrotec.android.bell365season2.data;

public class DialogType {
	
	 /**
     * Network exception is generated
     */
	 public static final int DIALOG_NETWORK_EXCEPTION                = 10000;   
    /**
     * Insufficient storage are exceptional cases.
     */
	 public static final int DIALOG_SDCARD_EMPTY_EXCEPTION           = 20000;
    /**
     * If the storage is full exceptional cases.
     */
	 public static final int DIALOG_SDCARD_FULL_EXCEPTION            = 30000;
    /**
     * Download is stopped is stopped when exceptional cases. (Whether you close the screen, screen lock, call)
     */
	 public static final int DIALOG_INTERRUPT_EXCEPTION              = 40000;
	/**
     * Download is stopped when it is not an exceptional case is stopped. (File Selection, item selection ..)
     */
	public static final int DIALOG_INTERRUPT_NO_EXCEPTION            = 40001;
	
}
