/*
 * Base fragment that builds its view through a fixed sequence of subclass hooks and optionally
 * shows a cached logo. onCreateView calls getExtraParams and loadViewLayout, and loadViewLayout is
 * expected to pick a layout through setContentView. If a layout was set, the view is inflated and
 * findViewById, processLogic and setListener run in that order; otherwise the default view
 * creation is used. The host activity must implement IFragmentInterface, and it is held in
 * mFragmentCallBack from attach until detach. The hidden state is saved and reapplied when the
 * fragment is recreated, and back presses go to BackHandlerHelper.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.ui.fragment.BackHandlerHelper;
import cn.lm.sdk.ui.fragment.FragmentBackHandler;
import cn.lm.sdk.ui.fragment.IFragmentInterface;
import cn.lm.sdk.util.EncoderUtil;
import cn.lm.sdk.util.GetResouesId;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.ResourceUtil;

import java.io.File;

public abstract class BaseFragment extends PermissionFragment implements View.OnClickListener, FragmentBackHandler {

    /**
     * Assigned in both onAttach overloads by a cast, so a host that is not a FragmentActivity
     * fails with ClassCastException.
     */
    protected FragmentActivity mActivity;

    /**
     * Non-null only between onAttach and onDetach.
     */
    protected IFragmentInterface mFragmentCallBack;

    /**
     * Stays null until onCreateView inflates a non-zero layout, and both findViewById overloads
     * dereference it.
     */
    public View mContentView;

    public LayoutInflater mInflater;
    public final static String IS_PORTRAIT = "_is_portrait";
    /**
     * 布局文件ID
     */
    private int resId = 0;
    /**
     * Bundle key shared by onSaveInstanceState, which writes isHidden(), and onCreate, which reads
     * it back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // getExtraParams runs before loadViewLayout, so the layout choice can depend on parameters
        // read there.
        getExtraParams();
        loadViewLayout();
        // resId is still 0 when loadViewLayout never called setContentView, or when the name
        // lookup found nothing.
        if (0 != resId) {
            // attachToRoot is false: the container only supplies layout params, and the framework
            // attaches the returned view.
            mContentView = inflater.inflate(resId, container, false);
            // The hooks run only after inflation, so subclasses can look up views in mContentView.
            findViewById();
            processLogic();
            setListener();
            // Gives the root view focus, including in touch mode.
            mContentView.requestFocus();
            mContentView.setFocusableInTouchMode(true);
            if (CallbackResultService.initResult != null) {
                //根据初始化结果判断是否处理logo
                String logo = CallbackResultService.initResult.getLogin_logo();
                // When isdisplay is "1" and a logo value exists, the logo view is hidden until the
                // cached logo is found and shown on it.
                if (CallbackResultService.initResult != null && "1".equals(CallbackResultService.initResult.isdisplay) && !TextUtils.isEmpty(logo)) {
                    ImageView img_logo = (ImageView) mContentView.findViewById(GetResouesId.getId(getActivity(), "img_logo", "id"));
                    if (img_logo != null) {
                        img_logo.setVisibility(View.GONE);
                        // The cache name comes from EncoderUtil.encodeByMD5 applied to the logo
                        // value, so each distinct logo value maps to its own file.
                        String pngName = EncoderUtil.encodeByMD5(logo);
                        File oldFile = new File(getActivity().getCacheDir(), "imgcache");//图片缓存目录
                        File oldPngFile = new File(oldFile, pngName + ".png");//缓存的logo文件
                        // This code only reads the cache: if the file is missing or fails to
                        // decode, the logo view stays GONE.
                        if (oldPngFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(oldPngFile.getAbsolutePath());
                            if (myBitmap != null) {
                                img_logo.setImageBitmap(myBitmap);
                                img_logo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            return mContentView;
        } else {
            // PermissionFragment does not override onCreateView, so this is the support Fragment
            // default.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on recreation: the saved flag is reapplied so the fragment comes back hidden or
        // shown as it was when saved.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            Logger.d("isSupportHidden:" + isSupportHidden);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getActivity() can return null outside attachment, and mActivity keeps the reference for
        // subclasses.
        mActivity = (FragmentActivity) context;
        // The host must implement IFragmentInterface, or attaching throws immediately.
        if (context instanceof IFragmentInterface) {
            mFragmentCallBack = ((IFragmentInterface) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no callback to its former host.
        mFragmentCallBack = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;

        // From API level M on, this overload only records the activity and leaves the callback
        // check to onAttach(Context); below M it also assigns the callback or throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        if (activity instanceof IFragmentInterface) {
            mFragmentCallBack = ((IFragmentInterface) activity);
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement ABC_Listener");
        }
    }

    /**
     * 加载视图布局
     */
    protected abstract void loadViewLayout();

    /**
     * 获取其他参数
     */
    protected abstract void getExtraParams();

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 处理业务逻辑
     */
    protected abstract void processLogic();

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 设置布局
     *
     * @param id 布局ID
     */
    public void setContentView(int id) {
        // Meant to be called from loadViewLayout, because onCreateView reads resId straight after
        // that hook.
        resId = id;
    }

    /**
     * 设置layout id  使用名称
     *
     * @param idname 布局名称
     */
    public void setContentView(String idname) {
        // Resolves the layout by name through getActivity(), so the fragment must be attached; a
        // name that is not found leaves resId 0.
        resId = ResourceUtil.getLayoutId(getActivity(), idname);
    }

    /**
     * 找到指定ID的view
     *
     * @param idname ID名称
     */
    public View findViewById(String idname) {
        // Valid only after onCreateView has inflated a layout; the name is resolved through
        // getActivity().
        return mContentView.findViewById(ResourceUtil.getId(getActivity(),
                idname));
    }

    /**
     * 指定ID
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * 退出碎片
     */
    protected void finishFragment() {
        // Once the fragment is detached, getActivity() returns null; the resulting exception is
        // caught and only printed.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getFragmentTitle() {
        // Default placeholder that subclasses can override.
        return "title";
    }

    @Override
    public boolean onBackPressed() {
        // Delegates the decision to BackHandlerHelper and passes its boolean back to the caller
        // that dispatched the back press.
        return BackHandlerHelper.handleBackPress(this);
    }


    public void toast(String tip) {
        // Null or empty tips, and calls made while detached, show nothing.
        if (!TextUtils.isEmpty(tip) && getActivity() != null) {
            Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }
}
