/*
 * Asks for runtime permissions and gives one answer to a listener. requestPermissions keeps only
 * the permissions not yet held. If none are missing the listener is granted at once; otherwise an
 * Activity hosts a PermissionFragment with no view that carries the missing permissions and the
 * listener. The fragment asks the system in onCreate. In onRequestPermissionsResult it removes
 * itself and reports granted only when every permission was granted.
 */
package fusion.lm.communal.utils.various;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions from any Activity: permissions already held are granted at once;
 * otherwise a fragment without a view asks the system and reports the answer.
 */
public class AppPermissionUtil {
    private static final String FRAGMENT_TAG = "fusion_permission_fragment";
    /**
     * The fragment ignores permission results that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x66;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(Context context, String[] permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        // Below Android 6 permissions are granted at install, so nothing counts as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // Also reached for an empty permissions array, which is reported as granted.
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Only an Activity can host the fragment, so missing permissions are reported as denied
        // without asking.
        if (!(context instanceof Activity)) {
            listener.onPermissionDenied();
            return;
        }
        FragmentManager manager = ((Activity) context).getFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        // The fragment is added by tag only, with no container. commitAllowingStateLoss still
        // commits after the Activity's state is saved.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Asks once it is attached, answers the listener and removes itself.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * These are set as plain fields before the fragment is added, not as arguments. A fragment
         * the system recreates therefore has them null, which onCreate checks for.
         */
        String[] permissions;
        OnPermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // This is the Fragment's own requestPermissions, so the answer comes to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array counts as denied. Otherwise one denial denies all: [GRANTED,
            // DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // The fragment is removed before the listener runs, whatever the answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                if (granted) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied();
                }
            }
        }
    }
}
