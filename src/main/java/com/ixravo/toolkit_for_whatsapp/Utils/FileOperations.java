/*
 * Static helpers for files the user keeps. One copies a file into the saved-files location, adds
 * it to the gallery's recents and rebuilds FilesData's saved list. Another deletes a file and
 * rebuilds the same list. A third checks a proposed file name, and the last sends a file to
 * another app through a chooser using a FileProvider content Uri. Copy and gallery failures go to
 * CrashReport and are not thrown.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileOperations {



    /**
     * The result of delete is not checked, so scrapSavedFiles runs whether or not the file was
     * removed.
     */
    public static void deleteAndRefreshFiles(File file){
        file.delete();
        FilesData.scrapSavedFiles();
    }

    /**
     * The destination keeps the source's name inside FilesData.getSavedFilesLocation(), so saving
     * a second file with the same name replaces the first. IOException can still come from
     * createNewFile or close, because the copy's own errors are caught below.
     */
    public static void saveAndRefreshFiles(File file) throws IOException {

        File destFile = new File(FilesData.getSavedFilesLocation(),file.getName());

        // mkdirs creates every missing level of the saved-files path, so a fresh install works
        // without setup.
        if(!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }

        if(!destFile.exists()){
            destFile.createNewFile();
        }

        System.out.println("Source File: \n"+file.getAbsolutePath());
        System.out.println("Preparing to save: \n"+destFile.getAbsolutePath());

        FileChannel src = null;
        FileChannel dst = null;

        try{
            src = new FileInputStream(file).getChannel();
            dst = new FileOutputStream(destFile).getChannel();
            // transferFrom writes src.size() bytes starting at position 0. FileOutputStream has
            // already cut an existing destination to zero length, so a re-save leaves no stale
            // tail.
            dst.transferFrom(src, 0, src.size());

        } catch (Exception exception){
            exception.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(exception,App.getAppContext());
        } finally {
            // Each channel is closed only if it was opened. If the input stream failed, src stays
            // null and dst was never created.
            if (src != null){
                src.close();
            }
            if (dst != null){
                dst.close();
            }
        }
        // Registering with the gallery has its own try, so a failure here is reported but does not
        // stop the list refresh below.
        try{
            RecentGalleryRefresher refresher = new RecentGalleryRefresher();
            refresher.addToRecents(App.getAppContext(),destFile);
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
            e.printStackTrace();
        }
        FilesData.scrapSavedFiles();
    }


    /**
     * A name passes only if, after trimming, it holds just ASCII letters, digits, '_' and '-'. For
     * example, "my_pic-1" passes, while "my pic" and "photo.jpg" fail because find() hits the
     * space or the dot. An empty or all-space name has nothing to match, so it passes.
     */
    public static boolean isFilenameValid(String filename) {
        Pattern p = Pattern.compile("[^A-Za-z0-9_-]");
        Matcher m = p.matcher(filename.trim());
        return !m.find();
    }

    public static void shareFile(File finalFile, Context context, char option){

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // A content Uri from the app's FileProvider, with a read grant: a receiving app cannot open
        // a bare file path.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", finalFile);
        // The read grant travels with the intent, so the receiving app can open the Uri without
        // any storage permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(option=='i'){
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_using)));
        } else {
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_using)));
        }

    }

}
