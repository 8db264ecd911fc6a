package cn.lm.sdk.http;

/**
 * 请求失败 (no connection, or an HTTP error status), on the main thread.
 */
public interface ResponseErrorListener {
    void onErrorResponse(Exception error);
}
