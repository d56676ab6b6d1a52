/*
 * Finds where JPEG data really ends, so trailing bytes after the end-of-image marker can be
 * ignored. The search runs only when a registry entry is present; without one the whole array
 * length is returned.
 */
package camera.compat;

import quirk.JpegDataQuirk;
import quirk.QuirkRegistry;

public class JpegEndFinder {

    public final boolean enabled;

    public JpegEndFinder() {
        this.enabled = QuirkRegistry.get(JpegDataQuirk.class) != null;
    }

    public int findJpegEnd(byte[] data) {
        if (!enabled) {
            return data.length;
        }
        // Starts past the two-byte start-of-image marker and walks marker segments. Each segment's
        // big-endian length includes its own two bytes, so the next marker is at i + 2 + length.
        // Example: FF E0 00 10 at i = 2 moves i to 20.
        for (int i = 2; i + 4 <= data.length; ) {
            int markerByte = data[i] & 0xFF;
            // A non-marker byte where a marker should be stops the walk, and the full length is
            // returned.
            if (markerByte != 0xFF) break;

            int segmentLen = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);

            // Start of scan: search for the end-of-image marker 0xFFD9
            if (markerByte == 0xFF && data[i + 1] == (byte) 0xDA) {
                int end = i + 2;
                while (end + 2 <= data.length) {
                    if (data[end] == (byte) 0xFF && data[end + 1] == (byte) 0xD9) {
                        return end + 2;
                    }
                    end++;
                }
                // A scan with no end marker after it means the data is treated as complete.
                return data.length;
            }
            i += 2 + segmentLen;
        }
        return data.length;
    }
}
