/*
 * Holds a server reply: the String constructor passes its JSON text unchanged to the parent, and
 * the no-argument one adds nothing.
 */
package com.mivibex.langsong.server;

/**
 * The reply of Http.postSigned: the JSON {code, message, response} when the server answered 200,
 * else the HTTP status code and message set by the caller.
 */
public class HttpResult extends ApiResponse {
    public HttpResult() {
    }

    public HttpResult(String strJson) {
        super(strJson);
    }
}
