/*
 * Stand-in for an event of the Gism (Alibaba Huichuan / UC) attribution SDK, which can't be had
 * here: not the real SDK. It is what GismEventBuilder builds and GismSDK.onEvent takes.
 */
package com.gism.sdk;

public class GismEvent {

    final String name;
    final String params;

    GismEvent(String name, String params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public String toString() {
        return name + " " + params;
    }
}
