package com.prirelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog of its own. Dialog.dismiss may be called from any thread and before show.
 */
public class MyLoadingDialog extends Dialog {

    /**
     * The constructor is private, so every instance comes from createDialog with its window
     * already set up.
     */
    private MyLoadingDialog(Context context) {
        super(context);
    }

    public static MyLoadingDialog createDialog(Context context) {
        MyLoadingDialog dialog = new MyLoadingDialog(context);
        // The platform requires requestWindowFeature before setContentView, so these two lines
        // must stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
