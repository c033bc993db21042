/*
 * Builds and shows an alert on EziSocialManager.mActivity saying the app's package name does not
 * match the licence.
 */
package com.dormeza.social;

import android.app.AlertDialog;
import android.content.DialogInterface;

class InvalidPackageNameAlert implements Runnable {
	
	public void run () {
        AlertDialog alertDialog = new AlertDialog.Builder(EziSocialManager.mActivity).create();

        alertDialog.setTitle("Invalid Package Name");
        alertDialog.setMessage("Please use package name as per licence or use 'com.test.*' if you are testing features. Replace * with your project name.");

        // The listener does nothing, so tapping the button only closes the dialog.
        alertDialog.setButton("Let me fix it.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
  }
}
