package com.valtato.monitor.lmsdk.baidu;

/**
 * Answer of an OAID look-up: the id, or null when the device gives none.
 */
public interface DeviceInterface {
    void onGet(String id);
}
