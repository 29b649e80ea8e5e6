// Stand-in for the company's HMUI loading dialog: a plain progress dialog with a text.
package com.cytavel.ui.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class HMUILoadingDialog extends ProgressDialog {
    public HMUILoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog's text. */
        public Builder a(String text) {
            this.text = text;
            return this;
        }

        /** Builds the dialog. */
        public HMUILoadingDialog d() {
            HMUILoadingDialog dialog = new HMUILoadingDialog(context);
            dialog.setMessage(text);
            return dialog;
        }
    }
}
