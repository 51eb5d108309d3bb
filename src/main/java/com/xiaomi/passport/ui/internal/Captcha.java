/*
 * Value object holding a captcha image together with its ick and source URL; the constructor
 * requires all three to be non-null. Equality and hashing cover all three fields, and the bitmap
 * is compared with its own equals.
 */
package com.xiaomi.passport.ui.internal;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class Captcha {
    private final Bitmap bitmap;
    private final String captchaUrl;
    private final String ick;

    public Captcha(Bitmap bitmap, String ick, String captchaUrl) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(ick, "ick");
        Intrinsics.checkParameterIsNotNull(captchaUrl, "captchaUrl");
        this.bitmap = bitmap;
        this.ick = ick;
        this.captchaUrl = captchaUrl;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final String getCaptchaUrl() {
        return this.captchaUrl;
    }

    public final String getIck() {
        return this.ick;
    }

    @Override
    public int hashCode() {
        Bitmap bitmap = this.bitmap;
        // The fields are combined as (h(bitmap)*31 + h(ick))*31 + h(url); with hashes 1, 2 and 3
        // this gives (31+2)*31+3 = 1026.
        int result = (bitmap != null ? bitmap.hashCode() : 0) * 31;
        String str = this.ick;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        str = this.captchaUrl;
        return result + (str != null ? str.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise the other object must be a Captcha whose
        // three fields each compare equal.
        if (this != other) {
            if (other instanceof Captcha) {
                Captcha captcha = (Captcha) other;
                if (Intrinsics.areEqual(this.bitmap, captcha.bitmap) && Intrinsics.areEqual(this.ick, captcha.ick) && Intrinsics.areEqual(this.captchaUrl, captcha.captchaUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Captcha(bitmap=" + this.bitmap + ", ick=" + this.ick + ", captchaUrl=" + this.captchaUrl + ")";
    }
}
