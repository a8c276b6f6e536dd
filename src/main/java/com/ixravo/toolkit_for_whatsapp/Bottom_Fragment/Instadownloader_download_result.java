/*
 * Shows the result sheet after a download, filling its views from fields on the host
 * Insta_Downloader activity: profile picture URL, download message, username, caption, file path
 * and output file list. Those fields must already be set when onCreateView runs, because each one
 * is read once there through a cast of getContext(). Every button hands its work back to the host:
 * open the viewer, open my downloads, or share. The back key and the close button both go through
 * closeFragment, which asks the host to close this sheet, show the paste-URL layout again and
 * clear the link field.
 */
package com.ixravo.toolkit_for_whatsapp.Bottom_Fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

public class Instadownloader_download_result extends BottomSheetDialogFragment {

    /**
     * View references are bound in onCreateView, so they are null before it runs and are only used
     * by code that runs after it.
     */
    TextView close , downloaded_head , download_complete_TV , duration_tv , downloaded_desc  , play_button , share_btn , myDownloads;

    Typeface  customFont_B , customFont_M , customFont , customFont_R;

    ImageView downloaded_profilepic , image_thumbnail ;
    RelativeLayout multipost_logo , openDownload_area1 , openDownload_area2;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The key listener is attached in onResume, when getDialog() is available. Returning true
        // for the back key consumes it, so closeFragment replaces the dialog's own cancel; other
        // keys return false and are handled as usual.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeFragment();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_instadownloader_download_result, container, false);

        // This replaces the process-wide default handler, not one scoped to this fragment, and a
        // new CrashReportListener is installed each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(view.getContext()));


        // Typeface
        customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_bold.ttf");
        customFont_M = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_regular.ttf");

        // View Initialization

        download_complete_TV = view.findViewById(R.id.download_complete_TV);
        download_complete_TV.setTypeface(customFont_M);
        image_thumbnail = view.findViewById(R.id.image_thumbnail);
        play_button = view.findViewById(R.id.play_button);
        duration_tv = view.findViewById(R.id.duration_tv);
        downloaded_profilepic = view.findViewById(R.id.downloaded_profilepic);
        downloaded_head = view.findViewById(R.id.downloaded_head);
        downloaded_head.setTypeface(customFont_R);
        downloaded_desc = view.findViewById(R.id.downloaded_desc);
        downloaded_desc.setTypeface(customFont_R);
        share_btn = view.findViewById(R.id.share_btn);
        multipost_logo = view.findViewById(R.id.multipost_logo);
        openDownload_area1 = view.findViewById(R.id.openDownload_area1);
        openDownload_area2 = view.findViewById(R.id.openDownload_area2);


        myDownloads = view.findViewById(R.id.myDownloads);
        myDownloads.setTypeface(customFont_M);

        close = view.findViewById(R.id.close);

        // Set Users profilepic
        String profilePicUrl = ((Insta_Downloader) (getContext())).profilePicUrl;

        // A null URL falls back to the placeholder drawable, and both branches circle-crop so the
        // avatar keeps the same round shape.
        if (profilePicUrl != null)
        {
            Glide.with( getContext())
                    .load(profilePicUrl)
                    .apply(new RequestOptions().circleCrop())
                    .into(downloaded_profilepic);
        }
        else
        {
            Glide.with( getContext())
                    .load(R.drawable.image_placeholder)
                    .apply(new RequestOptions().circleCrop())
                    .into(downloaded_profilepic);
        }

        // Set Download Complete label
        if (((Insta_Downloader) (getContext())).downloadMessage != null)
        {
            String message = ((Insta_Downloader) (getContext())).downloadMessage;
            download_complete_TV.setText(message);
        }

        // Set Username
        String username = ((Insta_Downloader) (getContext())).username;

        // A null username leaves the header text from the layout unchanged.
        if (username != null)
        {
            downloaded_head.setText(username);
        }

        //Set Description
        String description = ((Insta_Downloader) (getContext())).description ;


        // unescapeJava turns escape sequences in the caption into real characters, so "Hi\\nthere"
        // becomes two lines. A null caption stays null, so the null check below still holds. A
        // backslash that starts no valid escape, as in "C:\\users", leaves the caption as it is.
        try {
            description = StringEscapeUtils.unescapeJava(description);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        System.out.println("CONVERTED DESC: " + description);

        if (description != null)
        {
            downloaded_desc.setText(description);
        }

        // Set Thumbnail
        String filePath = ((Insta_Downloader) (getContext())).FilePath;

        // filePath must not be null here. The check is case-sensitive, so "clip.mp4" shows the
        // play button and duration, while "clip.MP4" is treated like an image and both are hidden.
        if (filePath.endsWith(".mp4"))
        {
            duration_tv.setVisibility(View.VISIBLE);
            play_button.setVisibility(View.VISIBLE);

            try
            {
                // If getDuration throws, the error is written to the crash report, the sheet is
                // dismissed and the host shows its error dialog. onCreateView still goes on after
                // the dismiss and returns the view.
                String videoDuration = ((Insta_Downloader) (getContext())).getDuration(filePath);
                duration_tv.setText(videoDuration);
            }
            catch (Exception e)
            {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                System.out.println("Error geting duration: " + e);

                // Close fragment
                dismiss();

                ((Insta_Downloader) (getContext())).showErrorDiolog();
                e.printStackTrace();
            }
        }
        else
        {
            play_button.setVisibility(View.GONE);
            duration_tv.setVisibility(View.GONE);
        }

        // The same local-file load serves both kinds of file: Glide decodes an image directly and
        // a frame for a video.
        Glide.with(getContext())
                .load(new File(filePath))
                .fitCenter()
                .into(image_thumbnail);


        // Set Multipost indicator

        int size = ((Insta_Downloader) (getContext())).outPutFiles.size();
        // A size of 2 or more marks a post with several files; a size of 1 or 0 hides the marker.
        if (size > 1)
            multipost_logo.setVisibility(View.VISIBLE);
        else
            multipost_logo.setVisibility(View.GONE);

        // Set Listener

        openDownload_area1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open image / video in the viewer
                ((Insta_Downloader) (getContext())).openViewer();
            }
        });

        openDownload_area2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open image / video in the viewer
                ((Insta_Downloader) (getContext())).openViewer();
            }
        });

        myDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bounce animation starts before the host call, so the tap feedback shows even
                // while the host switches screens.
                ClickEffectBouncer.animate(getContext() , view);
                ((Insta_Downloader) (getContext())).myDownloads();
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Share Files
                ((Insta_Downloader) (getContext())).share();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeFragment();
            }
        });

        return view;
    }

    /**
     * Shared by the back key and the close button. The host closes the sheet first, then shows the
     * paste-URL layout, and clearing the link field means the next paste starts from empty text.
     */
    private void closeFragment()
    {
        ((Insta_Downloader) (getContext())).closeDownloadCompleteBottomFragment();
        ((Insta_Downloader) (getContext())).showPasteURLLayout(true);

        ((Insta_Downloader) (getContext())).link_edit_text.setText("");

    }
}
