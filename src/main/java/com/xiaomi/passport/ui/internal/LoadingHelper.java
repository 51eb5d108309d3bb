/*
 * Owns at most one ProgressDialog at a time.
 */
package com.xiaomi.passport.ui.internal;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.passport.ui.R;

/**
 * Shows one loading dialog at a time.
 */
final class LoadingHelper {
    private ProgressDialog dialog;

    public final void show(Context context) {
        // Dismissing first keeps a second show from leaving the earlier dialog on screen with no
        // reference to it.
        dismiss();
        dialog = ProgressDialog.show(context, null, context.getString(R.string.passport_loading));
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes repeated dismiss calls no-ops.
            dialog = null;
        }
    }
}
