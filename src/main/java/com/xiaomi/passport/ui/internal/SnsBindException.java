/*
 * Raised by SnsBindCheck when a login finishes while an SNS bind is pending. It carries the
 * SNSBindParameter that SnsBindCheck took out of SnsLoginTask, so the caller can read it from
 * getBindParams.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;

import kotlin.jvm.internal.Intrinsics;

public final class SnsBindException extends AuthException {
    private final SNSBindParameter bindParams;

    public SnsBindException(SNSBindParameter snsBindParams) {
        super();
        Intrinsics.checkParameterIsNotNull(snsBindParams, "snsBindParams");
        this.bindParams = snsBindParams;
    }

    public final SNSBindParameter getBindParams() {
        return this.bindParams;
    }
}
