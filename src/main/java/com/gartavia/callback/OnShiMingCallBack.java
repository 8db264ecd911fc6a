package com.gartavia.callback;

/**
 * Handed to a container's doChannelShiMing (real-name check). The containers here answer nothing
 * through it.
 */
public interface OnShiMingCallBack {
}
