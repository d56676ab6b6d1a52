/*
 * Reports the zoom level from a registry entry looked up once per instance, or 0 without one.
 */
package camera.compat;

import quirk.QuirkRegistry;
import quirk.ZoomLevelQuirk;

public class ZoomQuirk {

    public final ZoomLevelQuirk zoomService = QuirkRegistry.get(ZoomLevelQuirk.class);

    public int getSupportedZoomLevel() {
        if (zoomService == null) {
            return 0;
        }
        return zoomService.getZoomLevel();
    }
}
