// Stand-in for the company's HMUI toast: a plain Android toast.
package com.cytavel.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class HMUIToast {
    public static void toast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
