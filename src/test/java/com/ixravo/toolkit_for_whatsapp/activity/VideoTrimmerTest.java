/*
 * Runs the video trimmer end to end under Robolectric. A fake one-second AVC track is registered
 * for a content Uri, and the home card opens the trimmer. The pick intent's result hands that Uri
 * back, and the two bars are set to 0.3 s and 0.6 s. Saving must then open the saved-files grid on
 * the trimmer folder, and that folder must hold one file with just those samples' bytes. The steps
 * must run in this order because each activity is taken from the intent the one before started.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.SeekBar;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.ShadowTimedMediaExtractor;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video trimmer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class VideoTrimmerTest {

    @Test
    public void homeCardTrimsAPickedVideoIntoItsFolder() throws Exception {
        // The one-file check at the end counts everything in the trimmer folder, so the run starts
        // from reset storage.
        Phone.resetStorage();
        Phone.grantStorage();
        // A one-second video track: ten samples of 4 bytes, 0.1 s each
        Uri video = Uri.parse("content://media/external/video/media/7");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, ShadowTimedMediaExtractor.SAMPLE_BYTES);
        byte[] samples = new byte[40];
        // Each byte equals its index, so sample k holds bytes 4k to 4k+3 and any slice of the
        // output names its samples; sample 3, for example, is bytes 12 to 15.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
        // The data source is keyed by the same Uri that the pick result returns below, so opening
        // that Uri finds this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video, null), format, samples);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work the home screen posted during setup before its card is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.cardVideoTrimmer).performClick();
        // The trimmer is built from the exact intent the card started, so any extras it carries
        // reach the activity.
        Video_Trimmer trimmer = Robolectric.buildActivity(Video_Trimmer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        trimmer.findViewById(R.id.uploadVideo).performClick();
        Intent pick = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(trimmer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));

        SeekBar start = trimmer.findViewById(R.id.seekbar_start), end = trimmer.findViewById(R.id.seekbar_end);
        // 1000 is the 1,000,000 µs duration counted in milliseconds, so the values below select
        // 300 ms to 600 ms.
        assertEquals(1000, end.getProgress());
        start.setProgress(300);
        end.setProgress(600);
        trimmer.findViewById(R.id.btn_save).performClick();
        Intent[] opened = new Intent[1];
        // Saving may finish after the click returns, so the test polls for the started activity
        // for up to 5000. The one-element array lets the lambda hand that intent out, since a
        // lambda cannot assign a local variable.
        assertTrue(Phone.waitFor(() -> (opened[0] = shadowOf(trimmer).getNextStartedActivity()) != null, 5000));
        assertEquals(ViewFiles_GridView.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH, opened[0].getStringExtra("path"));

        // The copy holds the samples timed 0.3 s to 0.6 s
        File[] trimmed = new File(Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH).listFiles();
        assertEquals(1, trimmed.length);
        // Bytes 12 to 27 are samples 3 to 6, timed 0.3, 0.4, 0.5 and 0.6 s, so both the start
        // sample and the end sample are kept: 16 bytes in all.
        assertArrayEquals(Arrays.copyOfRange(samples, 12, 28), Files.readAllBytes(trimmed[0].toPath()));
    }
}
