/*
 * Builds and shows an AlertDialog through chained setters. Title and view go straight to the
 * AlertDialog.Builder. The negative button's text and listener are only stored until show(), which
 * attaches them and keeps the shown dialog so isShowing and dismiss can act on it. Before show(),
 * isShowing is false and dismiss does nothing.
 */
package com.custom.service.fileDownload;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** A dialog with a title, a custom view and one negative button. */
public class HDialogBuilder {

    private final AlertDialog.Builder builder;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public HDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public HDialogBuilder setCustomView(View view) {
        builder.setView(view);
        return this;
    }

    public HDialogBuilder title(String title) {
        builder.setTitle(title);
        return this;
    }

    public HDialogBuilder nBtnText(String text) {
        negativeText = text;
        return this;
    }

    public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public HDialogBuilder show() {
        // The listener gets the negative Button view, looked up from the dialog field when the
        // click happens. That field is set by the next line before any click is possible.
        builder.setNegativeButton(negativeText, (dialogInterface, which) -> {
            if (negativeListener != null)
                negativeListener.onClick(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        });
        dialog = builder.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
