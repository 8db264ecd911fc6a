package com.gartavia.callback;

/**
 * Exit paths of JuHeSdk.doJuHeAppExit: GameExit when the game has to ask in its own dialog,
 * ChannelSDKExit when the channel has handled the exit.
 */
public interface OnAppExitCallBack {

    void GameExit();

    void ChannelSDKExit();
}
