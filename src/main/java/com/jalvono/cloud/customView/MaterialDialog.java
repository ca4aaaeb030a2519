/*
 * Wraps an AlertDialog behind setters that return this. The button setters add buttons with no
 * dialog listener and keep the View listeners, and show attaches those to the Button views, which
 * exist only once the dialog is shown. Because they replace the dialog's own handler, callers
 * close the dialog with dismiss.
 */
package com.jalvono.cloud.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message and two buttons whose listeners decide themselves when to dismiss.
 */
public class MaterialDialog {
    private final AlertDialog mDialog;
    private View.OnClickListener mPositive, mNegative;

    public MaterialDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).create();
    }

    public MaterialDialog setTitle(String title) {
        mDialog.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        mDialog.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        // A null dialog listener only adds the button with its text; the click handling comes from
        // the View listener in show.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        mPositive = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        mNegative = listener;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    /** The buttons get their listeners after show, so a click does not dismiss by itself. */
    public void show() {
        mDialog.show();
        // Both buttons are looked up, so both setters are expected to have been called before
        // show.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositive);
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegative);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
