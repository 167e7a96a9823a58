/*
 * Builds and shows a CxAlertDailog with a message, a listener and an optional cancel button; the
 * second method also sets the confirm button's text. Each call creates a new dialog and shows it
 * at once.
 */
package com.elbevan.sdk.util;

import android.content.Context;

import com.elbevan.sdk.view.CxAlertDailog;

public class GameDialogHelper {

	public static void createGameDialog(Context context,String msg,boolean isShowcancle,CxAlertDailog.GameDialogListener dialogListener){
		CxAlertDailog gameDialog = new CxAlertDailog(context);
		gameDialog.setMessage(msg);
		gameDialog.setDialogListener(dialogListener);
		gameDialog.setCancelButtonShow(isShowcancle);
		// show is called last so the dialog appears already configured.
		gameDialog.show();
	}
	
	public static void createCustomCancelDialog(Context context,String msg,boolean isShowcancle,String btnText,CxAlertDailog.GameDialogListener dialogListener){
		CxAlertDailog gameDialog = new CxAlertDailog(context);
		gameDialog.setMessage(msg);
		gameDialog.setDialogListener(dialogListener);
		gameDialog.setCancelButtonShow(isShowcancle);
		gameDialog.setCommitButtonMsg(btnText);
		gameDialog.show();
	}
}
