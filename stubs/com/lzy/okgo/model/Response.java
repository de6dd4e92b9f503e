/*
 * Stand-in for OkGo's result (com.lzy.okgo): the converted body or the exception.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> r = new Response<>();
        r.body = body;
        return r;
    }

    public static <T> Response<T> error(Throwable e) {
        Response<T> r = new Response<>();
        r.exception = e;
        return r;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
