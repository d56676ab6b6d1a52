/*
 * Decides whether captured images get JPEG-specific handling: a registry check on the capture
 * option gates the feature, and the JPEG test combines that check with the image's format.
 */
package camera.compat;

import androidx.camera.core.ImageProxy;

import config.CaptureOptions;

import quirk.CaptureOptionQuirk;
import quirk.QuirkRegistry;

public class ImageFormatQuirk {

    public boolean isQuirkEnabled() {
        CaptureOptionQuirk quirk = QuirkRegistry.get(CaptureOptionQuirk.class);
        // A missing registry entry counts as enabled; otherwise the entry decides for the option
        // key.
        return quirk == null || quirk.isSupported(CaptureOptions.OPTION_KEY);
    }

    public boolean isJpegCapture(ImageProxy image) {
        // 256 is ImageFormat.JPEG
        return isQuirkEnabled() && image.getFormat() == 256;
    }
}
