/*
 * Narrows IOSAlertDialog's chaining setters so each returns AlertDialog, letting a chain reach
 * setCancelable, which only this subclass adds; every override calls the parent method and returns
 * this.
 */
package com.prirelio.widget;

import android.content.Context;
import android.view.View;

/**
 * The confirm dialog kept in a field and shown again each time; adds setCancelable.
 */
public class AlertDialog extends IOSAlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog builder() {
        super.builder();
        return this;
    }

    @Override
    public AlertDialog setTitle(String text) {
        super.setTitle(text);
        return this;
    }

    @Override
    public AlertDialog setMsg(String text) {
        super.setMsg(text);
        return this;
    }

    /**
     * Uses the dialog field that builder() creates, so builder() must run first or dialog is still
     * null.
     */
    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }
}
