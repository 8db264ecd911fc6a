package cn.lm.sdk.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;

/** EmulatorCheck's property check: a device with any emulator mark counts as an emulator. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckTest {

    @Test
    public void anyEmulatorPropertyMarksTheDevice() {
        String[][] phone = {{"ro.hardware", "qcom"}, {"ro.kernel.qemu", ""}, {"ro.product.device", "raven"},
                {"ro.product.model", "Pixel 6 Pro"}, {"ro.product.brand", "google"}, {"ro.product.name", "raven"},
                {"ro.build.fingerprint", "google/raven/raven:14/release-keys"}, {"ro.product.manufacturer", "Google"}};
        for (String[] property : phone) {
            ShadowSystemProperties.override(property[0], property[1]);
        }
        assertEquals("0", EmulatorCheck.checkEmulator());

        // a qemu kernel, although the manufacturer, checked last, looks like a phone's
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        assertEquals("1", EmulatorCheck.checkEmulator());
    }
}
