/*
 * Fragment that requests runtime permissions and reports the result to one PermissionListener.
 * requestPermissions records the permissions in cache, the fromSetting flag in goSetting and the
 * listener, then starts the system request. onRequestPermissionsResult removes each granted
 * permission from cache. It then reports a grant, reports a denial, or, when goSetting is set,
 * shows a dialog that offers the app's settings page. When the settings page was opened,
 * onActivityResult rechecks everything left in cache and reports the outcome. Each call replaces
 * the previous listener, and cache keeps growing across calls.
 */
package cn.lm.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.lm.sdk.ui.dialog.TipsDialog;
import fusion.lm.communal.utils.various.SharePreferencesUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionFragment extends Fragment {

    /**
     * Only the listener from the latest requestPermissions call is notified.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Distinct request codes tell the system permission result apart from the return from the
     * settings page.
     */
    private final int REQUEST_PERMISSION_CODE = 0xFE;

    private final int REQUEST_SETTING_CODE = 0xFF;
    PermissionListener permissionListener;

    /**
     * Set of permissions not yet known to be granted: each request adds to it, and removals happen
     * only when a grant comes back.
     */
    private Set<String> cache;

    /**
     * When true, a denial leads to the settings tips dialog instead of onPermissionDenied.
     */
    boolean goSetting = false;

    /**
     * Set only once the settings activity has actually been started, so onActivityResult ignores
     * other returns.
     */
    boolean hasGoSetting = false;

    /**
     * permissions must be non-empty, because element 0 is read directly.
     */
    public final void requestPermissions(@NonNull String[] permissions, boolean fromSetting, PermissionListener l) {
        if (cache == null) {
            cache = new HashSet<>();
        }
        cache.addAll(Arrays.asList(permissions));
        goSetting = fromSetting;
        permissionListener = l;
        // Only the first element is checked: if it is WRITE_EXTERNAL_STORAGE and the stored flag
        // is true, no request is made and a denial is reported at once.
        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!SharePreferencesUtil.getBoolean(getContext(), "SDK_WRITE_EXTERNAL_STORAGE")) {
                // Calls the Fragment overload that takes a request code, not this method.
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            } else {
                l.onPermissionDenied();
            }
        } else {
            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING_CODE && cache != null && cache.size() > 0 && hasGoSetting) {
            // Both flags are reset first, so a later result does not repeat the check or the
            // settings offer.
            hasGoSetting = false;
            goSetting = false;
            // 从设置页返回后再次检查未授予的权限
            FragmentActivity context = getActivity();
            if (context != null) {
                boolean granted = true;
                // Every permission left in cache must be granted now. For example, with cache {A,
                // B}, if only A was enabled in settings, the result is denied.
                for (String permission : cache) {
                    // Checks against this process's own pid and uid, so it reflects the grant
                    // state after returning from settings.
                    int result = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    if (permissionListener != null) {
                        permissionListener.onPermissionGranted();
                    }
                } else {
                    if (permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }
            } else {
                // With no activity, the check cannot run and a denial is reported.
                if (permissionListener != null) {
                    permissionListener.onPermissionDenied();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // check whether all permissions haved been granted
            // permissions and grantResults are parallel arrays. An empty grantResults means the
            // request was interrupted, so it counts as denied.
            boolean granted = grantResults.length > 0;
            // The loop keeps going after a denial so that every granted permission is still
            // removed from cache.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                } else {
                    if (cache != null) {
                        // For example, results [GRANTED, DENIED] for [A, B] remove A and leave B
                        // cached for a later settings check.
                        cache.remove(permissions[i]);
                    }
                }
            }
            if (granted) {
                if (permissionListener != null) {
                    permissionListener.onPermissionGranted();
                }
            } else {
                if (goSetting) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // On this path the listener is not called yet; the outcome comes from the
                        // dialog button or from onActivityResult.
                        showTips(activity);
                    }
                } else {
                    if (permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }
            }
        }
    }

    /**
     * Shows the tips dialog whose button opens this app's details page in system settings.
     */
    private void showTips(Activity activity) {
        // 引导用户前往设置手动授予权限
        TipsDialog.getAndShow(activity,
                "已禁用权限，请手动授予",
                "存储、设备信息权限已禁用，需前往设置开启,才能正常体验游戏，若有疑问，请联系客服QQ123456789", "打开设置",
                new TipsDialog.ActionListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getContext().getPackageName());
                        intent.setData(uri);
                        // Confirms that some activity handles the settings intent before starting
                        // it.
                        List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (infos.size() > 0) {
                            // Set before starting so that onActivityResult accepts the matching
                            // result.
                            hasGoSetting = true;
                            startActivityForResult(intent, REQUEST_SETTING_CODE);
                        } else {
                            Toast.makeText(getContext(), "请打开应用设置授权存储、设备信息权限", Toast.LENGTH_SHORT).show();
                            if (permissionListener != null) {
                                permissionListener.onPermissionDenied();
                            }
                        }
                    }
                });
    }
}
