package cn.lm.sdk.http;

/**
 * 请求成功: gets the answer's body, on the main thread.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
