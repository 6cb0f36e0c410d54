/*
 * Describes an error sent to JavaScript as a code and message pair, with fixed instances for
 * unknown, missing, badly called and unimplemented functions. NativeErrorException is its
 * throwable form. toException and fromThrowable collapse other exceptions into these codes, so
 * only a NativeErrorException keeps its own code and message across the bridge.
 */
package com.unionpay.emopsdk.emop.bridge;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.promise.Promise;

public class NativeError {

    public static final NativeError unknown = ofCode("ne_Unknown");
    public static final NativeError funcNotFound = ofCode("ne_FuncNotFound");  //调用到一个不存在的方法
    public static final NativeError funcArgsError = ofCode("ne_FuncArgsError"); //调用一个存在的方法，但是传入的参数不符合
    public static final NativeError funcNotImplemented =ofCode("ne_FuncNotImplemented");

    @JsonKey("code")
    public final String code;  //字符串格式

    @JsonKey("message")
    public final String message;

    public NativeError(NativeErrorException ex) {
        code = ex.code;
        message = ex.errorMessage;
    }


    public NativeError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static NativeErrorException toException(Exception ex) {
        // Any other exception loses its type and message; a NumberFormatException, for example,
        // becomes code ne_Unknown with an empty message.
        return ex instanceof NativeErrorException ? (NativeErrorException) ex : new NativeErrorException(unknown.code, "");
    }

    public static NativeError fromException(NativeErrorException ex) {
        return new NativeError(ex);
    }

    public static NativeError ofCode(String code) {
        return new NativeError(code, null);
    }

    public static NativeError of(String code, String msg) {
        return new NativeError(code, msg);
    }

    public static NativeError fromThrowable(Exception ex) {
        // A null exception gives a null error, so a successful response carries no error.
        // PromiseException maps to funcNotImplemented, and everything else maps to unknown.
        if (ex == null) return null;

        if (ex instanceof NativeErrorException) {
            return fromException((NativeErrorException) ex);
        }

        if (ex instanceof Promise.PromiseException) {
            return funcNotImplemented;
        }

        return unknown;
    }

    public static NativeError ofMessage(String msg) {
        return new NativeError(NativeError.unknown.code, msg);
    }

    public NativeErrorException toThrowable() {
        return new NativeErrorException(code, message);
    }

    @Override
    public String toString() {
        return "NativeError{" +
                "code='" + code + '\'' +
                ", msg='" + message + '\'' +
                '}';
    }

    public static class NativeErrorException extends RuntimeException {

        private static final long serialVersionUID = -2078496005262708657L;
        public final String code;


        /**
         * Field initialisers run after super(message), so this holds the message passed to the
         * constructor.
         */
        public final String errorMessage = getMessage();

        public NativeErrorException(Object code, String message) {
            super(message);
            this.code = code.toString();
        }


        public NativeError toNativeError() {
            return fromException(this);
        }


        @Override
        public String toString() {
            // Yields just the code, without the message.
            if (code == null) return unknown.code;
            return code;
        }


    }

}
