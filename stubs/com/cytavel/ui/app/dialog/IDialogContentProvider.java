// Stand-in for the company's HMUI dialog content: one button's text, kind (1 cancels) and click.
package com.cytavel.ui.app.dialog;

import android.view.View;

public interface IDialogContentProvider {
    class ButtonParams {
        String text;
        int type;
        View.OnClickListener listener;

        public void setText(String text) { this.text = text; }

        public void setType(int type) { this.type = type; }

        public void setOnClickListener(View.OnClickListener listener) { this.listener = listener; }
    }
}
