package com.jalvono.cloud.activities;

import android.content.Context;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Holds only popup and button fields; no behaviour is defined here.
 */
public class Download_Confirm_Dialog {

	
	private PopupWindow confirm_Dialog ;
	private Button confirm ;
	private Button cancel ;
	private Context mContxt = null ;

}
