package com.gartavia.toufang;

/**
 * A medium's answer about one event: 0 when it was reported, 1 when the backend said not to.
 */
public interface FilterCallBack {

    void filterResult(int result);
}
