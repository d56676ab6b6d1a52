/*
 * Reorders session output configurations when a stream-order registry entry is present. Each
 * output gets a small rank from its surface, and the list is sorted on it: preview first, then
 * other outputs, then codec outputs.
 */
package camera.compat;

import android.media.MediaCodec;

import config.SessionSettings;
import config.StreamSurface;

import java.util.Collections;
import java.util.List;

import output.PreviewOutput;

import quirk.QuirkRegistry;
import quirk.StreamOrderQuirk;

public class StreamConfigSorter {

    public final boolean enabled;

    public StreamConfigSorter() {
        this.enabled = QuirkRegistry.get(StreamOrderQuirk.class) != null;
    }

    /**
     * Ranks by the surface's container class: preview is 0, MediaCodec is 2 and anything else is
     * 1. Lower ranks sort first.
     */
    public final int getCodecPriority(StreamSurface type) {
        if (type.getContainerClass() == MediaCodec.class) return 2;
        if (type.getContainerClass() == PreviewOutput.class) return 0;
        return 1;
    }

    public final int comparePriority(SessionSettings.OutputConfig a, SessionSettings.OutputConfig b) {
        // Ranks lie between 0 and 2, so the difference cannot overflow.
        return getCodecPriority(a.getSurface()) - getCodecPriority(b.getSurface());
    }

    public void sortByPriority(List<SessionSettings.OutputConfig> streams) {
        if (!enabled) return;
        // Sorts the caller's list in place; Collections.sort is stable, so outputs of equal rank
        // keep their order.
        Collections.sort(streams, this::comparePriority);
    }
}
