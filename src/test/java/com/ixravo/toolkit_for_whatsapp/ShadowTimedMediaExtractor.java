package com.ixravo.toolkit_for_whatsapp;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's extractor, whose samples are the chunks its caller's buffer holds, with times:
 * every SAMPLE_BYTES bytes of a track are one sync sample of SAMPLE_US. Seeking is left out
 * (reading starts at the first sample).
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor {

    public static final int SAMPLE_BYTES = 4;
    public static final long SAMPLE_US = 100_000;

    @Implementation
    protected long getSampleTime() {
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        return positions[getSampleTrackIndex()] / SAMPLE_BYTES * SAMPLE_US;
    }

    @Implementation
    protected int getSampleFlags() {
        return MediaExtractor.SAMPLE_FLAG_SYNC;
    }
}
