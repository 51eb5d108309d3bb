/*
 * Implements the authentication repository on top of the account SDK. It covers choosing a login
 * type, password and second-step login, SMS ticket sending, captcha fetching, phone-ticket login
 * and registration, phone user-info lookup, and activator phone queries. Most operations wrap the
 * blocking SDK call in AsyncRequest.factory.create, but loginByPhoneTicket, registerAccount,
 * toRegisterUserInfo and invalidateActivatorToken run directly on the calling thread. SDK futures
 * are joined with get(), and an ExecutionException is unwrapped so the caller sees the SDK's own
 * exception. A NeedCaptchaException becomes a CaptchaException carrying a freshly fetched captcha,
 * so the UI can retry with captchaCode and captchaIck.
 */
package com.xiaomi.passport.ui.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.xiaomi.accountsdk.account.CaptchaHelper
import com.xiaomi.accountsdk.account.data.AccountInfo
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo
import com.xiaomi.accountsdk.account.data.PasswordLoginParams
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams
import com.xiaomi.accountsdk.account.data.QueryUserInfoParams
import com.xiaomi.accountsdk.account.data.RegisterUserInfo
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams
import com.xiaomi.accountsdk.account.data.Step2LoginParams
import com.xiaomi.accountsdk.account.exception.InvalidPhoneException
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException
import com.xiaomi.accountsdk.net.HttpRequest
import com.xiaomi.passport.api.PassportApi
import com.xiaomi.passport.data.LoginPreference
import com.xiaomi.passport.phone.activator.ActivatorPhoneService
import com.xiaomi.passport.uicontroller.UiController

import java.security.InvalidParameterException
import java.util.concurrent.ExecutionException

class AuthRepositoryImpl : AuthRepository {

    override fun queryLoginType(phone: PhoneWrapper): AsyncRequest<LoginType> {
        return AsyncRequest.factory.create {
            // An activator-backed phone always gets SMS, and the server login preference is never
            // queried for it.
            if (phone.activateInfo != null) {
                return@create LoginType.SMS
            }
            // The returned future is joined inside the async request, so blocking here does not
            // block the original caller.
            val future = UiController.getLoginPreference(phone.phone, null, null)
            return@create try {
                // Only the password preference maps to PSW; every other preference type falls back
                // to SMS.
                when (future.get().loginType) {
                    LoginPreference.Type.password -> {
                        LoginType.PSW
                    }
                    else -> {
                        LoginType.SMS
                    }
                }
            } catch (e: ExecutionException) {
                // Rethrows the wrapped cause so callers can match on the SDK exception type
                // instead of ExecutionException.
                throw e.cause!!
            }
        }
    }

    override fun loginWithPassword(credential: PasswordCredential): AsyncRequest<AccountInfo> {
        return AsyncRequest.factory.create {
            // captchaCode and captchaIck pass straight through from the credential; after a
            // CaptchaException, the caller resubmits with the values the user entered.
            val request = PasswordLoginParams.Builder()
                .setUserId(credential.userId)
                .setPassword(credential.password)
                .setCaptchaCode(credential.captchaCode)
                .setCaptchaIck(credential.captchaIck)
                .setServiceId(credential.sid)
                .build()
            try {
                PassportApi.loginByPassword(request)
            } catch (e1: NeedCaptchaException) {
                // The captcha is fetched here, before the error propagates, so the UI gets
                // everything it needs in one exception. The pair's two parts and the URL go into
                // Captcha in that order.
                val captchaUrl = e1.captchaUrl
                val pair = CaptchaHelper.fetchCaptcha(captchaUrl)
                val captcha = Captcha(
                    pair.first,
                    pair.second,
                    captchaUrl
                )
                throw CaptchaException(captcha)
            }
        }
    }

    override fun loginWithMetaLogin(credential: MetaLoginCredential): AsyncRequest<AccountInfo> {
        return AsyncRequest.factory.create {
            // Carries the step-1 token and meta login data from an earlier step together with the
            // second-step code the user entered.
            val request = Step2LoginParams.Builder()
                .setSecondStep(credential.isSecondStep)
                .setMetaLoginData(credential.metaLoginData)
                .setStep1Token(credential.step1Token)
                .setServiceId(credential.sid)
                .setUserId(credential.userId)
                .setStep2Code(credential.step2Code)
                .build()
            try {
                PassportApi.loginByStep2(request)
            } catch (e1: NeedCaptchaException) {
                // Same captcha handling as password login, so both flows surface CaptchaException
                // identically.
                val captchaUrl = e1.captchaUrl
                val pair = CaptchaHelper.fetchCaptcha(captchaUrl)
                val captcha = Captcha(
                    pair.first,
                    pair.second,
                    captchaUrl
                )
                throw CaptchaException(captcha)
            }
        }
    }

    private fun checkPhoneNotEmpty(phone: String?) {
        // TextUtils.isEmpty treats null and "" alike, so both raise InvalidPhoneException.
        if (TextUtils.isEmpty(phone)) {
            throw InvalidPhoneException("empty phone")
        }
    }

    override fun sendPhoneTicket(
        phone: PhoneWrapper,
        captchaInput: CaptchaInput?
    ): AsyncRequest<String> {
        return AsyncRequest.factory.create {
            val builder = SendPhoneTicketParams.Builder()
                .setServiceId(phone.sid)
                .setCaptcha(captchaInput?.captchaCode, captchaInput?.captchaIck)
            // A non-null number wins and must be non-empty. An empty string throws rather than
            // falling back to the activator info, which is used only when the number is null.
            phone.phone?.let {
                checkPhoneNotEmpty(it)
                builder.setPhone(it)
            } ?: builder.setActivatorPhoneInfo(phone.activateInfo)
            return@create try {
                // The listener callbacks are left empty; success or failure is read only from the
                // future returned by sendPhoneTicket.
                UiController().sendPhoneTicket(builder.build(), object : UiController.CaptchaListener {
                    override fun onPhoneNumInvalid() {

                    }

                    override fun onSmsCodeSent(count: Int) {

                    }

                    override fun onError(type: UiController.ErrorType?, message: String?) {

                    }

                    override fun onNeedCaptcha(captchaUrl: String?) {

                    }

                    override fun onTicketSendLimit() {

                    }

                    override fun onActivatorTokenExpired() {

                    }
                }).get()
                "success"
            } catch (e: ExecutionException) {
                val cause = e.cause
                // A captcha requirement reported through the future is converted the same way as
                // in the login methods; any other cause is rethrown unchanged.
                if (cause is NeedCaptchaException) {
                    val captchaUrl = cause.captchaUrl
                    val pair = CaptchaHelper.fetchCaptcha(captchaUrl)
                    val captcha = Captcha(
                        pair.first,
                        pair.second,
                        captchaUrl
                    )
                    throw CaptchaException(captcha)
                } else {
                    throw e.cause!!
                }
            }
        }
    }

    override fun fetchCaptcha(url: String): AsyncRequest<Captcha> {
        return AsyncRequest.factory.create {
            // Also used to refresh a captcha; the URL is kept in the result so it can be fetched
            // again later.
            val pair = CaptchaHelper.fetchCaptcha(url)
            Captcha(pair.first, pair.second, url)
        }
    }

    override fun fetchCaptchaImage(captchaUrl: String?): AsyncRequest<Bitmap> {
        return AsyncRequest.factory.create {
            // Rejects a null or empty URL before any network request is made.
            if (TextUtils.isEmpty(captchaUrl)) {
                throw InvalidParameterException()
            }
            val resp = HttpRequest.getAsStream(captchaUrl, null, null)
            // The response stream is closed in finally, so it is released even when decoding
            // throws.
            try {
                BitmapFactory.decodeStream(resp.stream)
            } finally {
                resp.closeStream()
            }
        }
    }

    /**
     * Runs on the calling thread and blocks on get(); unlike the AsyncRequest-returning methods,
     * failures are thrown straight to the caller.
     */
    override fun loginByPhoneTicket(authCredential: RegisterCredential): AccountInfo {
        // The number path pairs the phone with userInfo.ticket, while the activator path uses the
        // credential's own ticket.
        val requestBuilder = PhoneTicketLoginParams.Builder().setServiceId(authCredential.sid)
        authCredential.phone.phone?.let {
            requestBuilder.setPhoneTicket(it, authCredential.userInfo.ticket)
        } ?: requestBuilder.setActivatorPhoneTicket(authCredential.phone.activateInfo, authCredential.ticket)
        return try {
            val accountInfo = UiController().loginByPhoneTicket(requestBuilder.build(), object : UiController.LoginListener {
                override fun onPhoneNumInvalid() {

                }

                override fun onLoginSuccess(accountInfo: AccountInfo?) {

                }

                override fun onNeedNotification(serviceId: String?, notificationUrl: String?) {

                }

                override fun onLoginFailed(type: UiController.ErrorType?, message: String?, canRetry: Boolean) {

                }

                override fun onTicketInvalid() {

                }
            }).get()
             // The future's value is cast to AccountInfo; the empty listener plays no part in the
             // result.
             accountInfo as AccountInfo
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    override fun registerAccount(authCredential: RegisterCredential): AccountInfo {
        val builder = PhoneTokenRegisterParams.Builder().setServiceId(authCredential.sid)
        // A password is needed only when the user info requires a service token; otherwise any
        // supplied password is ignored.
        if (authCredential.userInfo.requireServiceToken) {
            // Both exceptions carry the credential, so the caller can ask for a password and
            // resubmit the same request.
            if (authCredential.password == null) {
                throw PasswordRequiredException(authCredential)
            } else if (!isValidPassword(authCredential.password)) {
                throw InvalidPasswordException(authCredential)
            } else {
                builder.setPassword(authCredential.password)
            }
        }
        // Unlike sendPhoneTicket and toRegisterUserInfo, an empty number is not rejected here and
        // is passed to the SDK as is.
        authCredential.phone.phone?.let {
            builder.setPhoneTicket(it, authCredential.userInfo.ticket)
        } ?: builder.setActivatorPhoneInfo(authCredential.phone.activateInfo)
        return try {
            val accountInfo = UiController()
                .registerByPhoneToken(builder.build(), object : UiController.TokenRegisterListener {
                    override fun onPhoneNumInvalid() {

                    }

                    override fun onRegisterSuccess(accountInfo: AccountInfo?) {

                    }

                    override fun onRegisterFailed(type: UiController.ErrorType?, message: String?) {

                    }

                    override fun onTokenExpired() {

                    }
                })
                .get()
             accountInfo as AccountInfo
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    // 8 to 16 printable ASCII characters, mixing at least two of letters, digits and other symbols
    fun isValidPassword(password: String?): Boolean {
        if (password == null) return false
        val passwordLength = password.length
        // Lengths outside 8..16 return false without scanning any characters.
        if (passwordLength in 8..16) {
            var hasLetter = false
            var hasDigit = false
            var hasMeta = false
            for (i in 0 until passwordLength) {
                val ch = password[i]
                // Space counts as a symbol, so "abcdefg " (seven letters and a space) passes. A
                // tab or any non-ASCII character rejects the whole password at once.
                if (ch in ' '..'~') {
                    if (('a' <= ch && 'z' >= ch) || ('A' <= ch && 'Z' >= ch)) {
                        hasLetter = true
                    } else if ('0' <= ch && '9' >= ch) {
                        hasDigit = true

                    } else {
                        hasMeta = true
                    }
                } else {
                    return false
                }
            }
            // For example, "abcdefgh" has letters only and fails, while "abcd1234" mixes letters
            // and digits and passes.
            return hasAtLeastTwoKinds(hasLetter, hasDigit, hasMeta)
        }
        return false
    }

    override fun toRegisterUserInfo(authCredential: AuthCredential): RegisterUserInfo {
        // No service id is set on this request, unlike the other phone requests in this class.
        val request = QueryUserInfoParams.Builder()
        authCredential.phone.phone?.let {
            checkPhoneNotEmpty(it)
            // The number path uses the credential's ticket, and an empty number throws
            // InvalidPhoneException before any request is made.
            request.setPhoneTicket(it, authCredential.ticket)
        } ?: request.setActivatorPhoneInfo(authCredential.phone.activateInfo)
        return try {
            val registerInfo = UiController()
                .queryPhoneUserInfo(request.build(), object : UiController.RegisterListener {
                    override fun onPhoneNumInvalid() {

                    }

                    override fun onNotRegistered(userInfo: RegisterUserInfo?) {

                    }

                    override fun onError(type: UiController.ErrorType?, message: String?) {

                    }

                    override fun onTicketInvalid() {

                    }

                    override fun onRegistered(userInfo: RegisterUserInfo?) {

                    }

                    override fun onRecycled(userInfo: RegisterUserInfo?) {

                    }
                })
                .get()
             // The lookup result comes only from the future; callbacks such as onRegistered or
             // onRecycled do nothing here.
             registerInfo as RegisterUserInfo
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    /**
     * needHintView is passed straight to the activator query. The future's result is cast to a
     * list of phone infos, which may hold no, one or two entries.
     */
    override fun getActivatorPhones(context: Context, needHintView: Boolean): AsyncRequest<List<ActivatorPhoneInfo>> {
        return AsyncRequest.factory.create {
            try {
                ActivatorPhoneService(context)
                    .queryActivatorPhones(object : ActivatorPhoneService.Listener {
                        override fun onNoActivatorPhone() {

                        }

                        override fun onSingleActivatorPhone(phoneInfo: ActivatorPhoneInfo?) {

                        }

                        override fun onDualActivatorPhone(firstPhoneInfo: ActivatorPhoneInfo?, secondPhoneInfo: ActivatorPhoneInfo?) {

                        }
                    }, needHintView).get() as List<ActivatorPhoneInfo>
            } catch (e: ExecutionException) {
                throw e.cause!!
            }
        }
    }

    private fun hasAtLeastTwoKinds(hasLetter: Boolean, hasDigit: Boolean, hasOtherKind: Boolean): Boolean {
        // True when any two of the three flags are set, for example letter and symbol without a
        // digit.
        return hasLetter && hasDigit || hasLetter && hasOtherKind || hasDigit && hasOtherKind
    }

    override fun invalidateActivatorToken(context: Context, activatorToken: String?) {
        // Runs on the calling thread with no async wrapper and no result.
        ActivatorPhoneService(context).invalidateActivatorToken(activatorToken)
    }

    override fun showErrorTip(context: Context, errorMessageRes: Int) {
        // Wrapped in an AsyncRequest and subscribed with an empty callback; the caller gets no
        // outcome or error from it.
        AsyncRequest.factory.create {
            ActivatorPhoneService(context).showErrorTip(errorMessageRes)
        }.subscribe {

        }

    }
}
