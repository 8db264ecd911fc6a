/*
 * Probes for signs that the app runs in an emulator: system property values, the presence of fixed
 * file paths, and x86 entries under /system/app on a device that reports an ARM ABI. checkEmulator
 * combines the property check and the x86/ABI check into "1" or "0"; checkStaticBin and pingQemu
 * are separate probes that it does not call. The file-based probes cache their answer in a static
 * int that starts at -1 and becomes 0 or 1, so each scan runs at most once per process, and a hit
 * logs the matching path.
 */
package cn.lm.sdk.util;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EmulatorCheck {



    /**
     * Cache for checkX86; the scan walks /system/app several levels deep, so caching avoids
     * repeating that disk walk.
     */
    private static int hasX86Tag = -1;


    public static boolean checkX86() {
        if (hasX86Tag >= 0) {
            return hasX86Tag > 0;
        }
        hasX86Tag = 0;
        List<String> list = listPath("/system/app");
        for (String path : list) {
            // Matches on the path's ending, e.g. /system/app/Foo/lib/x86 counts and
            // /system/app/Foo/lib/arm does not.
            if (path.endsWith("x86")) {
                hasX86Tag++;
                break;
            }
        }
        return hasX86Tag > 0;
    }

    /**
     * Collects paths at most three levels below pathName: for each subdirectory it adds plain
     * files directly, and for each nested directory it adds all of that directory's entries
     * without descending further.
     */
    public static List<String> listPath(String pathName) {
        List<String> pathList = new ArrayList<>();
        try {
            File file = new File(pathName);

            if (file.exists() && file.canRead()) {
                File[] files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }
                });
                // listFiles returns null for a directory it cannot list; the resulting exception
                // is caught by the outer handler, which ends the walk and returns the paths
                // gathered so far.
                for (File f : files) {
                    for (File f1 : f.listFiles()) {
                        if (f1.isDirectory()) {
                            for (File f2 : f1.listFiles()) {
                                pathList.add(f2.getAbsolutePath());
                            }
                        } else {
                            pathList.add(f1.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return pathList;
    }

    private static int binTag = -1;

    public static boolean checkStaticBin() {
        if (binTag >= 0) {
            return binTag > 0;
        }
        // Cached as 0 before scanning, so a thrown exception still leaves a stored negative
        // answer.
        binTag = 0;
        // Each path is tested only for existence; the first hit sets the flag, is logged and ends
        // the scan.
        String[] paths = {
                "/system/bin/androVM-prop",
                "/system/bin/androVM-vbox-sf",
                "/system/bin/androVM_setprop",
                "/system/bin/get_androVM_host",
                "/system/bin/mount.vboxsf",
                "/system/lib/egl/libGLES_emulation.so",
                "/system/lib/egl/libGLESv1_CM_emulation.so",
                "/system/lib/egl/libGLESv2_emulation.so",
                "/system/bin/qemu_props",
                "/system/bin/microvirtd",
                "/system/bin/microvirt-prop",
                "/system/bin/nox",
                "/system/bin/nox-prop",
                "/system/bin/nox-vbox-sf",
                "/system/bin/nox-setprop",
                "/system/lib/libdroid4x.so",
                "/system/bin/droid4x",
                "/system/bin/droid4x-prop",
                "/system/bin/droid4x-vbox-sf",
                "/system/bin/droid4x-setprop",
                "/system/bin/ttVM-prop",
                "/system/bin/ttVM-vbox-sf",
                "/system/bin/ttVM-setprop",
                "/system/lib/egl/libEGL_tiantianVM.so",
                "/system/lib/egl/libGLESv1_CM_tiantianVM.so",
                "/system/lib/egl/libGLESv2_tiantianVM.so",
                "/system/bin/bstcmd_shim",
                "/system/bin/bstfolderd",
                "/system/bin/bstsyncfs",
                "/data/.bluestacks.prop",
                "/system/lib/egl/libGLES_bst.so",
                "/system/lib/egl/libGLES_bst.so-arm",
        };
        try {
            for (String path : paths) {
                if (new File(path).exists()) {
                    binTag++;
                    Log.e("fusion_sdk", path);
                    break;
                }
            }
        } catch (Throwable e) {
        }
        return binTag > 0;
    }

    private static int qemuTag = -1;

    /**
     * Returns the cached count itself instead of a boolean, so callers receive 0 or 1.
     */
    public static int pingQemu() {
        if (qemuTag >= 0) {
            return qemuTag;
        }
        qemuTag = 0;
        try {
            String[] paths = new String[]{"/dev/qemu_pipe",
                    "/dev/socket/qemud",
                    "/system/lib/libc_malloc_debug_qemu.so",
                    "/sys/qemu_trace",
                    "/system/bin/qemu-props",
                    "/dev/socket/genyd",
                    "/dev/socket/baseband_genyd"};
            for (String res : paths) {
                if (new File(res).exists()) {
                    qemuTag++;
                    Log.e("fusion_sdk", res);
                    break;
                }
            }
        } catch (Throwable e) {
        }

        return qemuTag;
    }


    public static String checkEmulator() {
        // num counts signals: a property match adds one, and x86 entries together with an ARM ABI
        // add another, so num ranges from 0 to 2, but any non-zero value gives "1".
        int num = 0;
        if (checkProperties()) {
            num++;
        }
        if (checkX86()) {
            // From API 21 every entry of SUPPORTED_ABIS is checked; older releases expose only
            // CPU_ABI and CPU_ABI2. For example, an x86 entry on a device reporting armeabi-v7a
            // counts as a signal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (String abi_str : Build.SUPPORTED_ABIS) {
                    if (abi_str.contains("arm")) {
                        num++;
                        break;
                    }
                }
            } else if (Build.CPU_ABI.contains("arm") || Build.CPU_ABI2.contains("arm")) {
                num++;
            }
        }
        if (num > 0) {
            return "1";
        } else {
            return "0";
        }
    }

    private static boolean checkProperties() {
        int count = 0;
        try {
            // Each key maps to a substring to look for in that property; values come from
            // Utils.getProperties with an empty default.
            LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
            properties.put("ro.hardware", "goldfish");
            properties.put("ro.kernel.qemu", "1");
            properties.put("ro.product.device", "generic");
            properties.put("ro.product.model", "sdk");
            properties.put("ro.product.brand", "generic");
            properties.put("ro.product.name", "sdk");
            properties.put("ro.build.fingerprint", "test-keys");
            properties.put("ro.product.manufacturer", "unknow");
            // any matching property marks the device as an emulator
            for (String key : properties.keySet()) {
                String value = properties.get(key);
                String value_p = Utils.getProperties(key, "");
                // Substring match: e.g. a fingerprint containing "test-keys" counts, while one
                // containing only "release-keys" does not.
                if (value_p != null && value_p.contains(value)) {
                    count++;
                }
            }
        } catch (Exception e) {
            // A failure is only logged and leaves count unchanged, so properties matched before
            // the failure still count.
            Logger.e(e.getMessage());
        }
        return count > 0;
    }
}
