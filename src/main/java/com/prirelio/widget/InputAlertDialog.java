/*
 * Adds a single-line password field between the message and the buttons. builder(listener) has to
 * be used instead of the inherited builder() so the field and the listener exist, and the
 * one-argument button setters route clicks to that listener.
 */
package com.prirelio.widget;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Confirm dialog with a password field: the positive button hands the text to ok(), the negative
 * one calls cancel(); either then dismisses the dialog.
 */
public class InputAlertDialog extends IOSAlertDialog {

    /**
     * Callback for the two buttons: ok receives the typed text, which can be empty, and cancel
     * receives nothing.
     */
    public interface InputListener {
        void ok(String input);

        void cancel();
    }

    private InputListener listener;
    private EditText edit;

    public InputAlertDialog(Context context) {
        super(context);
    }

    public InputAlertDialog builder(InputListener listener) {
        super.builder();
        this.listener = listener;
        edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setSingleLine(true);
        // Index 2 places the field after title and message and before the button row, which the
        // base builder added third.
        body.addView(edit, 2);
        return this;
    }

    @Override
    public InputAlertDialog setTitle(String text) {
        super.setTitle(text);
        return this;
    }

    public InputAlertDialog setPositiveButton(String text) {
        super.setPositiveButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Runs before the base click handler dismisses, so the text is read while the
                    // dialog is still open; with a null listener the button only dismisses.
                    listener.ok(edit.getText().toString());
                }
            }
        });
        return this;
    }

    public InputAlertDialog setNegativeButton(String text) {
        super.setNegativeButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        return this;
    }
}
