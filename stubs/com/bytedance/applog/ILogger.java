/*
 * Stand-in for the logger callback of the ByteDance AppLog attribution SDK, which can't be had
 * here: not the real SDK. AppLog hands it its progress messages.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
