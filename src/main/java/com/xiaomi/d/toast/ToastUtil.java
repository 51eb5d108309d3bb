/*
 * Shows toasts through a stored Application context, so setApplication must run first; until then
 * every showToast call silently does nothing. Resource-id overloads resolve the text with
 * getString, and the flag picks LENGTH_LONG over LENGTH_SHORT.
 */
package com.xiaomi.d.toast;

import android.app.Application;
import android.widget.Toast;

public class ToastUtil {

    private static Application application;

    public static void setApplication(Application application) {
        ToastUtil.application = application;
    }


    public static void showToast(String str) {
        showToast(str, false);
    }

    public static void showToast(int resId) {
        showToast(resId, false);
    }

    public static void showToast(int resId, boolean isLongDuration) {
        if (application == null) {
            return;
        }
        showToast(application.getString(resId), isLongDuration);
    }

    public static void showToast(String str, boolean isLongDuration) {
        if (application == null) {
            return;
        }
        Toast.makeText(application, str, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

}
