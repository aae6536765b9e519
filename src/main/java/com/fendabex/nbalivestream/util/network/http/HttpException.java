package com.fendabex.nbalivestream.util.network.http;

/**
 * A failed request to the app's server: the HTTP status, or -1 when no answer came.
 */
public class HttpException extends RuntimeException {

    private final int state;

    public HttpException(int state, String message, Throwable cause) {
        super(message, cause);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
