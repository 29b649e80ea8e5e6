// Stand-in for the company's HMUI dialog builder: a plain Android AlertDialog with a title, a
// message and up to two buttons (type 1 is the cancel button, the other the confirm one).
package com.cytavel.ui.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HMUIDialogHelper {
    public static class Builder02 {
        private final AlertDialog.Builder builder;

        public Builder02(Context context) { builder = new AlertDialog.Builder(context); }

        public Builder02 setTitle(String title) { builder.setTitle(title); return this; }

        public Builder02 setMessage(String message) { builder.setMessage(message); return this; }

        public Builder02 addButton(IDialogContentProvider.ButtonParams params) {
            DialogInterface.OnClickListener click = (dialog, which) -> {
                if (params.listener != null) params.listener.onClick(null);
            };
            if (params.type == 1) builder.setNegativeButton(params.text, click);
            else builder.setPositiveButton(params.text, click);
            return this;
        }

        public AlertDialog build() { return builder.create(); }
    }
}
