package com.gartavia.callback;

/**
 * Two-way answer of the media's backend checks: onSuccess means "do not report", onFail means
 * "report".
 */
public interface JHCommonCb {

    void onSuccess(String msg);

    void onFail(String msg);
}
