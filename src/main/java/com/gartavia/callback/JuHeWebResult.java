package com.gartavia.callback;

/**
 * Answer of a JuHeWebAction request: the response body, or null when the request failed. It is
 * delivered on the main thread.
 */
public interface JuHeWebResult {

    void result(String response);
}
