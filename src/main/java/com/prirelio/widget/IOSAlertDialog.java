/*
 * Builds the dialog in code: builder() makes a white vertical panel with hidden title and message
 * views and a button row, wraps it in an untitled Dialog with a transparent window, and keeps both
 * in fields. The setters, show() and the subclasses all use those fields, so builder() must be
 * called before any of them. Each setter reveals its view; anything never set stays GONE and takes
 * no space.
 */
package com.prirelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog with a title, a message and up to two buttons, built in code. A button runs its
 * listener, then dismisses the dialog. Each setter returns the dialog for chaining.
 */
public class IOSAlertDialog {
    protected final Context context;
    /**
     * Protected so subclasses reach the Dialog and the panel (AlertDialog sets cancelable,
     * InputAlertDialog inserts its field into body); both are null until builder().
     */
    protected Dialog dialog;
    protected LinearLayout body;
    private TextView title;
    private TextView msg;
    private LinearLayout buttons;
    private TextView positive;
    private TextView negative;

    public IOSAlertDialog(Context context) {
        this.context = context;
    }

    public IOSAlertDialog builder() {
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        // The bottom padding is half the rest because the button row adds its own top padding of
        // pad.
        body.setPadding(pad, pad, pad, pad / 2);
        title = text(18, Color.BLACK);
        msg = text(15, Color.DKGRAY);
        buttons = new LinearLayout(context);
        buttons.setPadding(0, pad, 0, 0);
        // Negative is added first, so it sits on the left; each button gets a zero-width slot of
        // weight 1, so two visible buttons split the row and a single one fills it, as a GONE view
        // takes no space.
        negative = button();
        positive = button();
        // The order title, message, buttons is relied on by InputAlertDialog, which inserts its
        // field at index 2 before the buttons.
        body.addView(title);
        body.addView(msg);
        body.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fixed width of 280 dp; the height wraps the content.
        dialog.setContentView(body, new LinearLayout.LayoutParams(dp(280), LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the white panel visible; getWindow can
            // return null, hence the check.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public IOSAlertDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setMsg(String text) {
        msg.setText(text);
        msg.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positive, text, listener);
        return this;
    }

    public IOSAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negative, text, listener);
        return this;
    }

    public IOSAlertDialog show() {
        dialog.show();
        return this;
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still gives a working button that only dismisses.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissing after the listener lets it run while the dialog is still open, which
                // InputAlertDialog needs to read its field.
                dialog.dismiss();
            }
        });
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(4), 0, dp(4));
        // Every view starts GONE; only the setters make one visible.
        view.setVisibility(View.GONE);
        return view;
    }

    private TextView button() {
        TextView view = text(16, 0xFF1E6FD9);
        view.setPadding(0, dp(10), 0, dp(10));
        buttons.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    protected int dp(int value) {
        // Converts dp to pixels with rounding: at density 1.5, dp(16) is 16*1.5+0.5 = 24.5, cast
        // to 24; at density 2.75, dp(10) is 27.5+0.5 = 28.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
