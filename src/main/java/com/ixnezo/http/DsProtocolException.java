package com.ixnezo.http;

/**
 * The server answered, but its reply reports a failure (e.g. a nonzero "result" with its
 * "errordesc").
 */
public class DsProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public DsProtocolException(String msg) {
        super(msg);
    }
}
