/*
 * Picking a video fills both bars with the longest track duration in milliseconds and starts
 * playback. Moving either bar relabels both times and seeks the player. Save turns the bars back
 * into microseconds and runs trim on a new thread, which reads Video_uri, so a video must be
 * picked before saving. On success the UI thread adds the new file to the recent gallery and opens
 * the trimmer's folder. On failure the exception goes to the crash report and the save button
 * returns.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Picks a video, plays it, and saves the part between the chosen start and end as a new video in
 * Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH. The samples are copied as they are (no re-encoding),
 * so each track starts at its first sync sample at or after the start.
 */
public class Video_Trimmer extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so results meant for other requests are ignored.
     */
    private static final int REQ_CODE_PICK_VIDEO = 3;
    VideoView videoView;
    SeekBar seekbar_start, seekbar_end;
    TextView start_TV, end_TV, uploadVideo, btn_save;
    View editor;
    AVLoadingIndicatorView avi;
    /**
     * Set in onActivityResult and read by trim on the worker thread; it stays null until a pick
     * succeeds.
     */
    Uri Video_uri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Sets the default handler for every thread in the process, so any exception that no code
        // catches reaches CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        videoView = findViewById(R.id.videoView);
        seekbar_start = findViewById(R.id.seekbar_start);
        seekbar_end = findViewById(R.id.seekbar_end);
        start_TV = findViewById(R.id.start_TV);
        end_TV = findViewById(R.id.end_TV);
        uploadVideo = findViewById(R.id.uploadVideo);
        btn_save = findViewById(R.id.btn_save);
        editor = findViewById(R.id.editor);
        avi = findViewById(R.id.avi);

        // One listener serves both bars, so both labels are rewritten whichever bar moved;
        // progress 2500 shows as 2.5 seconds.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bars count milliseconds; the player shows the frame at the moved end.
                start_TV.setText(getString(R.string.trimmer_start, seekbar_start.getProgress() / 1000f));
                end_TV.setText(getString(R.string.trimmer_end, seekbar_end.getProgress() / 1000f));
                // progress belongs to the bar that moved, so the player jumps to the start or to
                // the end depending on which was dragged.
                videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekbar_start.setOnSeekBarChangeListener(listener);
        seekbar_end.setOnSeekBarChangeListener(listener);
    }

    public void pick(View view) {
        // The chosen video comes back in onActivityResult under REQ_CODE_PICK_VIDEO.
        Intent video_intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        video_intent.setType("video/*");
        startActivityForResult(video_intent, REQ_CODE_PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an answer without a Uri leaves the current
        // video and bars as they were.
        if (requestCode != REQ_CODE_PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Video_uri = data.getData();
        // Longest duration over the tracks that declare one, in microseconds; it stays 0 if none
        // do or the Uri can't be read, which gives both bars a maximum of 0.
        long durationUs = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(this, Video_uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION))
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
            }
        } catch (IOException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        } finally {
            // This extractor only reads durations; trim opens its own.
            extractor.release();
        }
        // Microseconds to milliseconds: a 12,345,678 µs video gives both bars a maximum of 12345,
        // one step per millisecond.
        seekbar_start.setMax((int) (durationUs / 1000));
        seekbar_end.setMax((int) (durationUs / 1000));
        seekbar_start.setProgress(0);
        // The end starts at the full length, so saving without moving a bar copies the whole
        // video.
        seekbar_end.setProgress(seekbar_end.getMax());
        editor.setVisibility(View.VISIBLE);
        btn_save.setVisibility(View.VISIBLE);
        findViewById(R.id.infoIcon).setVisibility(View.GONE);
        videoView.setVideoURI(Video_uri);
        videoView.start();
    }

    public void saveVideo(View view) {
        // Bars hold milliseconds and trim takes microseconds: a start of 2000 becomes 2,000,000
        // µs.
        final long startUs = seekbar_start.getProgress() * 1000L, endUs = seekbar_end.getProgress() * 1000L;
        // Equal values would give an empty range, so the start must be strictly before the end.
        if (startUs >= endUs) {
            Toast.makeText(this, getString(R.string.trimmer_end_before_start), Toast.LENGTH_SHORT).show();
            return;
        }
        videoView.pause();
        // Hiding save while the spinner shows keeps a second trim from starting during this one.
        btn_save.setVisibility(View.GONE);
        avi.show();
        // trim does blocking file and media work, so it runs off the UI thread, and both outcomes
        // post back to the UI thread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File trimmed = trim(startUs, endUs);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openTrimmedVideos(trimmed);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from trim, checked or not, is logged, and the views are
                    // restored so the user can try again.
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avi.hide();
                            btn_save.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.trimmer_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies the audio and video samples timed from startUs to endUs into a new MP4, one track
     * after the other, with times counted from startUs.
     */
    private File trim(long startUs, long endUs) throws IOException {
        File folder = new File(Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH);
        folder.mkdirs();
        // The millisecond timestamp in the name keeps one save from overwriting another unless
        // both happen in the same millisecond.
        File output = new File(folder, "Trimmed_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(this, Video_uri, null);
        MediaMuxer muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int trackCount = extractor.getTrackCount();
        // Maps each extractor track index to its muxer track, or to -1 for tracks whose MIME type
        // is neither video nor audio.
        int[] muxerTracks = new int[trackCount];
        int bufferSize = 0;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            muxerTracks[i] = -1;
            if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) continue;
            // Every track has to be added before muxer.start, so this loop finishes before any
            // sample is copied.
            muxerTracks[i] = muxer.addTrack(format);
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            if (format.containsKey(MediaFormat.KEY_ROTATION))
                muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
        }
        // The largest sample any track may hold, or 1 MB when the tracks don't say.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize > 0 ? bufferSize : 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        muxer.start();
        for (int i = 0; i < trackCount; i++) {
            if (muxerTracks[i] < 0) continue;
            extractor.selectTrack(i);
            // The seek only moves forward to a sync sample, so a track's first written sample can
            // be later than startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
            while (true) {
                buffer.clear();
                // A negative size means the track has no more samples, which ends this track's
                // loop.
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // A sample timed exactly at endUs is still written; the first sample after it
                // stops the track.
                if (size < 0 || time > endUs) break;
                if (time >= startUs) {
                    // Times are shifted to start near zero: with a start of 2,000,000 µs, a sample
                    // at 2,033,333 µs is written at 33,333 µs, and its flags, sync included, are
                    // passed on.
                    info.set(0, size, time - startUs, extractor.getSampleFlags());
                    muxer.writeSampleData(muxerTracks[i], buffer, info);
                }
                extractor.advance();
            }
            // Unselecting before the next track keeps the extractor on one track at a time, so
            // each track's samples reach the muxer in one block.
            extractor.unselectTrack(i);
        }
        // stop finishes writing the MP4, so the file isn't complete until it returns.
        muxer.stop();
        muxer.release();
        extractor.release();
        return output;
    }

    private void openTrimmedVideos(File trimmed) {
        avi.hide();
        try {
            // If registering the file fails, the error is only logged and the folder still opens.
            new RecentGalleryRefresher().addToRecents(this, trimmed);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        }
        // Opens the trimmer's folder, as the other editors open theirs after saving.
        Intent i = new Intent(this, ViewFiles_GridView.class);
        i.putExtra("title", Constants.VIDEO_TRIMMER_ACTIVITY_LABEL);
        i.putExtra("go_back", true);
        i.putExtra("path", Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH);
        startActivity(i);
    }

    public void goBack(View view) {
        super.onBackPressed();
    }

    public void openVideoTrimmerInfo(View view) {
        new BrowserHelper(this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_VIDEOTRIMMER);
    }
}
