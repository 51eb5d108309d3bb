/*
 * Turns request failures into short toasts: a fixed network message for IO errors, or an
 * unknown-error message that includes the throwable's message.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.widget.Toast;

import com.xiaomi.passport.ui.R;

import java.io.IOException;

/**
 * Tells the user of a failed request.
 */
public final class ErrorHandler {
    public final void handleIOError(IOException e, Context context, ConstraintLayout layout) {
        // Uses the short toast length, so the message is not kept on screen.
        Toast.makeText(context, R.string.passport_error_network, Toast.LENGTH_SHORT).show();
    }

    public final void handleFailure(Throwable tr, Context context) {
        // A throwable without a message shows "null" in the formatted text.
        Toast.makeText(context, context.getString(R.string.passport_error_unknown, tr.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
