/*
 * Pages a ViewPager through a list of file Uris, building one page view per Uri. Images load
 * through Glide, videos play in a VideoView that taps start and pause, and every other type shows
 * a fixed icon picked by file extension. getMimeType supplies that extension, asking the
 * ContentResolver for content Uris and reading the path for other Uris. The displayed file name
 * comes from the Uri's last segment or from the provider's display name, depending on the hosting
 * Broadcast_Viewer's mode. One play flag is shared by all pages, and each newly built page resets
 * it to false.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.Listeners.OnSwipeTouchListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * The context passed in must be a Broadcast_Viewer, because each page casts it to one to decide
 * how to find the file name.
 */
public class Broadcaster_Slider_Adapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so getCount and instantiateItem read the caller's list as it
     * is at call time; if the caller edits it, the pager must be told through the usual
     * PagerAdapter change notification.
     */
    private ArrayList<Uri> FILES;
    /**
     * Set true by a tap that starts a video and false by a tap that pauses it; every page's
     * handlers read and write this same field.
     */
    boolean play = true;
    int currentPosition = 0;

    public Broadcaster_Slider_Adapter(Context context, ArrayList<Uri> FILES) {
        // This replaces the default uncaught-exception handler for the whole process, covering
        // every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(context));
        this.context = context;
        this.FILES = FILES;
        inflater = LayoutInflater.from(context);
        System.out.println("Received FIles count in Adapter " + FILES.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the page view returned by instantiateItem, so removing it from the
        // container is enough to drop the page.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return FILES.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflated without attaching; the view is added to the container only at the end, after
        // its visibilities have been set.
        View view = inflater.inflate(R.layout.broadcaster_slider, container, false);
        ImageView image = view.findViewById(R.id.image);
        final VideoView videoView = view.findViewById(R.id.audioPlayerContainer);
        final TextView play_button = view.findViewById(R.id.play_button);
        // Resetting here makes the first tap on a newly built video page start playback instead of
        // pausing it.
        play = false;
        final Uri DATA = FILES.get(position);
        new File(DATA.toString()).getAbsolutePath();

        System.out.println("ADAPTER POSITION " + position);
        System.out.println("ADAPTER URI PATH " + DATA.getPath());
        System.out.println("ADAPTER URI DATA" + DATA.toString());
        System.out.println("FILE TYPE" + getMimeType(context, DATA));

        String filename = "Unsupported File Format";

        if (((Broadcast_Viewer) context).isBroadcastViewerMode()) {
            try {
                String segments[] = DATA.toString().split("/");
                filename = segments[segments.length - 1];
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,context);
                e.printStackTrace();
            }
        } else {
            try {
                // getFileName runs a provider query, which can throw for Uris the resolver cannot
                // open; the default text then remains.
                filename = getFileName(context.getContentResolver(), DATA);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,context);
                e.printStackTrace();
            }
        }


        System.out.println("FILE NAME " + filename);



        // Each comparison calls getMimeType again, and for content Uris that means a new resolver
        // lookup every time. Branches are tried in order and the first match wins; any extension
        // not listed, including "unknown", falls through to the final else.
        if (getMimeType(context, DATA).equals("jpg") || getMimeType(context, DATA).equals("jpeg") || getMimeType(context, DATA).equals("gif") || getMimeType(context, DATA).equals("png") || getMimeType(context, DATA).equals("webp")) {

            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);

            // The Handler is bound to the calling thread's Looper, so the Glide load runs on a
            // later pass of that loop, after this method has returned the view.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(context).load(DATA).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
                }
            });


        } else if (getMimeType(context, DATA).equals("mp4") || getMimeType(context, DATA).equals("3gp") || getMimeType(context, DATA).equals("3gpp") || getMimeType(context, DATA).equals("wmv")) {

            videoView.setVisibility(View.VISIBLE);
            // Loads the Uri and places playback at the start; nothing plays until the user taps.
            videoView.setVideoURI(DATA);
            videoView.seekTo(0);

            try {
                play_button.setVisibility(View.VISIBLE);
                // The button and the video surface share the same toggle logic, and the button is
                // hidden while the video plays.
                play_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (play) {
                            videoView.pause();
                            play = false;
                            play_button.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            play = true;
                            play_button.setVisibility(View.GONE);
                        }

                    }
                });

                // Restarting on completion makes the video loop, and play stays true across loops.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });

                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (play) {
                            videoView.pause();
                            play = false;
                            play_button.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            play = true;
                            play_button.setVisibility(View.GONE);
                        }

                    }
                });

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,context);
                e.printStackTrace();
            }

        } else if (getMimeType(context, DATA).equals("zip")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.zip).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("txt")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.txt).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("pdf")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.pdf).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("apk")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.apk).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("ppt") || getMimeType(context, DATA).equals("pptx")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ppt).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("docx") || getMimeType(context, DATA).equals("doc")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.doc).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("xls") || getMimeType(context, DATA).equals("xlsx") || getMimeType(context, DATA).equals("xlw") || getMimeType(context, DATA).equals("csv")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.xls).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        } else if (getMimeType(context, DATA).equals("mp3") || getMimeType(context, DATA).equals("m4a") || getMimeType(context, DATA).equals("aac") || getMimeType(context, DATA).equals("amr")) {
            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" BLOCK " + position);
            Glide.with(context).load(R.drawable.audio).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);

        } else {

            // Reached for any extension not matched above, including "unknown", which getMimeType
            // returns when no extension is found.
            videoView.setVisibility(View.GONE);
            play_button.setVisibility(View.GONE);

            setFileName(filename);
            System.out.println("ENTERING "+getMimeType(context, DATA)+" ?? BLOCK " + position);
            Glide.with(context).load(R.drawable.unknown_big).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
        }

        // Inserting at index 0 places the page first among the container's children; the pager
        // positions pages itself.
        container.addView(view, 0);
        return view;
    }

    private void setFileName(String fileName) {

    }

    /**
     * Returns the display name of the item before position, wrapping around: position 0 reads the
     * last item and position 3 reads item 2.
     */
    private String getFileNameForAdapter(ArrayList<Uri> FILES, int position) {
        String fileName;
        if (position - 1 == -1) {
            fileName = getFileName(context.getContentResolver(), FILES.get(FILES.size() - 1));
        } else {
            fileName = getFileName(context.getContentResolver(), FILES.get(position - 1));
        }
        return fileName;
    }

    /**
     * For content Uris the provider's MIME type is mapped back to an extension; for other Uris the
     * extension is read from the path. The result is lowercased, so a path ending "Clip.MP4" gives
     * "mp4".
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath()))
                    .toString());
        }
        // A null extension becomes "unknown", which matches none of the page branches.
        if(extension==null)
            extension="unknown";
        return extension.toLowerCase();
    }

    public void pageChanged(int postion) {
    }

    /**
     * Reads the DISPLAY_NAME column of the first row of the query result. A null cursor or a null
     * name yields "Unsupported File Format", and the result is then URL-decoded.
     */
    private String getFileName(ContentResolver contentResolver, Uri uri) {
        String result = "Unsupported File Format";
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            result = "Unsupported File Format";
        } else {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            Log.d("FILE NAME/PATH", "getFileName: " + cursor.toString());
            result = cursor.getString(nameIndex);
            cursor.close();
        }
        if (result == null) {
            result = "Unsupported File Format";
        }
        try {
            // URL decoding turns "my%20pic.jpg" into "my pic.jpg"; it also turns "+" into a space.
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,context);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null saves nothing, and restoreState ignores what it is given, so pages are always
     * rebuilt from FILES.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Attaches swipe handling to a view: a left or right swipe stops the given VideoView, which
     * also releases its player, while vertical swipes do nothing.
     */
    public void swipeListener(View view,VideoView videoView) {
        view.setOnTouchListener(new OnSwipeTouchListener(context) {

            public void onSwipeLeft() {
                videoView.stopPlayback();
                System.out.println("LEFT");
            }

            public void onSwipeRight() {
                System.out.println("RIGHT");
                videoView.stopPlayback();
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
            }

        });
    }
}
