/*
 * Stand-in for the OAID callback of the Kwai attribution SDK, which can't be had here: not the
 * real SDK. The app gives the device's OAID through it.
 */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
