/*
 * Calls from script such as initSDK, login, logout, pay, submitData and showAccountCenter are
 * posted to the UI thread and then forwarded to sdkPlat. Lifecycle calls from BririrexActivity are
 * forwarded on the calling thread. Results flow back through the on...Result methods, which wrap
 * codes in JSON and pass them to callCCFunctionWithString; addRunable then runs them on the GL
 * thread or queues them until onResume. Clipboard reads are asynchronous: paste posts the read,
 * and getPasteText returns whatever pastStr holds at that moment.
 */
package com.bririrex.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the script engine and the platform SDK. onCreate must run first (through
 * BririrexActivity.setSdkPlatform), since activity and sdkPlat stay null until then.
 */
public class GameSDKProxy {
    public static final String TAG = "GameSDKProxy";
    private static BririrexActivity activity;
    public static PlatformSDKInterface sdkPlat;
    /**
     * Starts empty and changes only when a posted paste finds text, so it can still hold an
     * earlier clipboard value.
     */
    private static String pastStr = "";

    public static void onCreate(BririrexActivity aty, PlatformSDKInterface plat) {
        activity = aty;
        sdkPlat = plat;
        sdkPlat.init(aty);
    }

    public static void onStart(final Activity aty) {
        Log.d(TAG,"onStart");
        sdkPlat.onStart();
    }



    public static void onResume(final Activity aty) {
        Log.d(TAG, "onResumeSDK");
        sdkPlat.onResume();
    }

    public static void onPause(Activity aty) {
        Log.d(TAG,"onPause");
        sdkPlat.onPause();
    }

    public static void onStop(Activity aty) {
        Log.d(TAG,"onStop");
        sdkPlat.onStop();
    }

    public static void onDestroy(Activity aty) {
        Log.d(TAG,"onDestroy");
        sdkPlat.onDestroy();
    }

    public static void onRestart(Activity aty) {
        Log.d(TAG,"onRestart");
        sdkPlat.onRestart();
    }

    public static void onActivityResult(Activity aty, int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        sdkPlat.onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

        sdkPlat.onNewIntent(intent);
    }

    public static void addRunable(Runnable action) {
        // Fast path without the lock while focused. When not focused, the flag is checked again
        // under the lock, because onResume may have drained the list and set the flag in between.
        // Without that second check the action would wait in the list until the next onResume.
        if(activity.isFourcous) {
            activity.runOnGLThread(action);
        }
        else {
            synchronized(BririrexActivity.glThreadRunableList) {
                if (activity.isFourcous) {
                    activity.runOnGLThread(action);
                } else {
                    BririrexActivity.glThreadRunableList.add(action);
                }
            }
        }
    }

    public static void callCCFunctionWithString(String functionName, String args) {

        // args is spliced in as a raw script expression, so it must already be valid script text
        // such as JSON. For example, onInitSDKResult(0) evaluates
        // cc.shalou.Java2CCCallback('onInitResult',{"code":0});
        final String jsExcute = "cc.shalou.Java2CCCallback('"+functionName+"',"+args+");";
        addRunable(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(jsExcute);
                }
            });
    }

    //初始化sdk
    public static void initSDK(final String params) {
        // Returns before the SDK runs, so any outcome arrives later through onInitSDKResult.
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.initSDK(params);
                }
            });
    }
    public static void onInitSDKResult(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            callCCFunctionWithString("onInitResult", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //登录
    public static void login(final String params) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.login(params);
                }
            });
    }

    //登录
    public static void onLoginResult(String params) {
        // params goes through verbatim, so the SDK must pass JSON text, and a null params throws
        // here.
        callCCFunctionWithString("onLoginResult",params.toString());
    }


    //登出
    public static void logout(final String params) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.logout(params);
                }
            });
    }

    //登出
    public static void onLogoutResult(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", "退出登录");
            callCCFunctionWithString("onLogoutResult", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //退出游戏
    public static void exitGame(final String params) {
        // params is ignored because the platform exitGame takes no argument.
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.exitGame();
                }
            });
    }

    //退出游戏
    public static void onExitGameResult(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", "游戏完全退出");
            // The script side receives this result under the name onEixtResult, spelled as here.
            callCCFunctionWithString("onEixtResult", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提交游戏数据
    public static void submitData(final String params) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.submitData(params);
                }
            });
    }

    public static void pay(final String params) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.pay(params);
                }
            });
    }
    public static void onBackPressed() {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Always sends an empty argument. BririrexActivity calls this when the back
                    // key is released.
                    sdkPlat.onBackPressed("");
                }
            });
    }

    public static void showAccountCenter(final String params) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkPlat.showAccountCenter(params);
                }
            });
    }

    public static void changeOrientation(int orientation) {
        // Orientation changes that arrive before the SDK reports itself initialised are dropped.
        if(!sdkPlat.sdkIsInit()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("orientation", orientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getPlatConfig(String str) {
        // The argument is not used. Returns the config built in BririrexActivity.onCreate, or an
        // empty string if loading it failed.
        return activity.getPlatConfig();
    }

    public static void copyToClipboard(final String contentString) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取剪贴板管理
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建普通字符类型的剪切板类
                    ClipData mClipData = ClipData.newPlainText("Label", contentString);
                    //将新建的剪贴板放到系统剪切板
                    cm.setPrimaryClip(mClipData);
                }
            });
    }

    public static void paste() {
        // Only schedules the read. getPasteText called right after may still return the previous
        // text.
        pasteText();
    }

    public static String getPasteText() {
        return  pastStr;
    }

    private static void pasteText() {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //创建ClipboardManager的实例
                    ClipboardManager myCilpboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    //得到剪切板内容
                    ClipData myClipData = myCilpboard.getPrimaryClip();
                    // An empty clip, or a first item without text, leaves pastStr unchanged.
                    if(myClipData!=null && myClipData.getItemCount()>0) {
                        ClipData.Item item = myClipData.getItemAt(0);
                        if (item.getText() != null) {
                            pastStr = item.getText().toString();
                        }
                    }
                }
            });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs on the calling thread, unlike the UI-thread script calls.
        sdkPlat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void loadPhoneInfo(final String params) {
        // params is unused. The result is delivered asynchronously to the script as
        // onPhoneInfoResult, and imei and deviceId both carry the same getDeviceID value.
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.init(BririrexActivity.getContext());
                    JSONObject json = new JSONObject();
                    try {
                        json.put("imei", CommonUtil.getDeviceID(activity));
                        json.put("deviceId", CommonUtil.getDeviceID(activity));
                        json.put("mac", CommonUtil.getMacID(activity));
                        json.put("resolution",CommonUtil.getResolution(activity));
                        json.put("os", "android");
                        json.put("osVersion", Build.VERSION.RELEASE);
                        json.put("model", Build.MODEL);
                        json.put("telecomOper", CommonUtil.getSimOperator(activity));
                        json.put("network", CommonUtil.getNetwork(activity));
                        json.put("density",CommonUtil.getDensity(activity));
                        json.put("isNotch", CommonUtil.getIsNotch(activity));
                        callCCFunctionWithString("onPhoneInfoResult", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

    }

    public static void setPayCbUrl(String url){
        // Forwarded on the calling thread without a UI-thread post.
        sdkPlat.setPayCbUrl(url);
    }
}
