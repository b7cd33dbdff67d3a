package com.zalsaro.event;

/**
 * A general EventBus message: a code saying what happened, with an optional payload.
 */
public class CommenEvent<T> {
    private final int code;
    private final T data;

    public CommenEvent(int code) {
        this(code, null);
    }

    public CommenEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
