package com.bririrex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Implemented per platform and installed through BririrexActivity.setSdkPlatform. GameSDKProxy
 * forwards activity lifecycle calls to it, runs script calls such as login and pay on the UI
 * thread, and checks sdkIsInit before handling orientation.
 */
public abstract interface PlatformSDKInterface
{
    public abstract void init(BririrexActivity mContext);
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onStart();
    public abstract void onDestroy();
    public abstract void onRestart();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void onNewIntent(Intent intent);
    public abstract void onSaveInstanceState(Bundle outState);
    public abstract void onRestoreInstanceState(Bundle savedInstanceState);
    public abstract void onConfigurationChanged(Configuration newConfig);
    public abstract void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
    public abstract void initSDK(String param);
    public abstract void logout(String param);
    public abstract void login(String param);
    public abstract void pay(String param);
    public abstract void exitGame();
    public abstract void showAccountCenter(String param);
    public abstract void submitData(String param);
    public abstract void afterPay(String param);
    public abstract boolean sdkIsInit();
    public abstract void onBackPressed(String param);
    public abstract void setPayCbUrl(String url);
}
