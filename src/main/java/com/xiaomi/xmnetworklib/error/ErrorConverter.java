/*
 * Turns exceptions from network calls into NetworkException values carrying a numeric code and a
 * readable message, so callers handle a single type. convert picks the code from the exception's
 * class and builds a message from the details available for that kind.
 */
package com.xiaomi.xmnetworklib.error;

import retrofit2.HttpException;

import java.net.ConnectException;
import java.util.Arrays;

import javax.net.ssl.SSLHandshakeException;

public class ErrorConverter {

    /**
     * Keeps its own code and message fields; this message is separate from Throwable's getMessage,
     * and the throwable constructor leaves it null until convert fills it in.
     */
    public static class NetworkException extends Exception {
        public int code;
        public String message;

        public NetworkException(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        public NetworkException(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return message;
        }
    }

    /**
     * 约定异常
     */
    public class ApiException extends RuntimeException {
        public int code;
        public String message;
    }

    /**
     * Maps any throwable to a NetworkException with a code for its kind: 1003 for HttpException, the
     * ApiException's own code, 1002 for ConnectException, 1005 for SSLHandshakeException, 1000 for
     * anything else. The first matching instanceof branch wins.
     */
    public static NetworkException convert(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            NetworkException exception = new NetworkException(e, 1003);
            httpException.code();
            // Combines the HTTP status, its reason message and the response's string form, each on
            // its own line.
            exception.message = "net error" + "\n"
                    + "code:" + httpException.code() + "\n"
                    + "message:" + httpException.message() + "\n"
                    + "response:" + httpException.response();
            return exception;
        }
        else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            NetworkException exception = new NetworkException(apiException, apiException.code);
            // The ApiException's message field followed by its toString.
            exception.message = apiException.message + apiException;
            return exception;
        }
        else if (e instanceof ConnectException) {
            ConnectException connectException = (ConnectException) e;
            NetworkException exception = new NetworkException(e, 1002);
            exception.message = "connect failed" + "\n" + connectException.getMessage();
            return exception;
        }
        else if (e instanceof SSLHandshakeException) {
            SSLHandshakeException sslException = (SSLHandshakeException) e;
            NetworkException exception = new NetworkException(e, 1005);
            exception.message = "ssl error" + "\n" + sslException.getMessage();
            return exception;
        }
        else {
            NetworkException exception = new NetworkException(e, 1000);
            // Fallback: the original message plus the whole stack trace rendered as one bracketed
            // list.
            exception.message = e.getMessage() + "\n" + Arrays.toString(e.getStackTrace());
            return exception;
        }
    }

}
