package com.ixravo.toolkit_for_whatsapp.data;

import android.os.Environment;

import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists of WhatsApp statuses and of saved statuses, shared by the status screens. The grid, the
 * list pages and the video viewer index these same lists, newest file first. A list that was
 * never scanned is scanned when it is first asked for.
 */
public class FilesData {

    private static String recentOrSaved = "recent";

    private static ArrayList<File> whatsAppFilesImages, whatsAppFilesVideos;
    private static ArrayList<File> savedFilesImages, savedFilesVideos;

    public static void scrapWhatsAppFiles() {
        ArrayList<File> images = new ArrayList<File>(), videos = new ArrayList<File>();
        scrap(new File(Environment.getExternalStorageDirectory() + Constants.WHATSAPP_STATUSES_LOCATION), images, videos);
        whatsAppFilesImages = images;
        whatsAppFilesVideos = videos;
    }

    public static void scrapSavedFiles() {
        ArrayList<File> images = new ArrayList<File>(), videos = new ArrayList<File>();
        scrap(new File(getSavedFilesLocation()), images, videos);
        savedFilesImages = images;
        savedFilesVideos = videos;
    }

    /**
     * Pictures (.jpg, .gif, as Home counts them) go to images and .mp4 files to videos; anything
     * else, such as .nomedia, is left out.
     */
    private static void scrap(File folder, ArrayList<File> images, ArrayList<File> videos) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".gif")) images.add(file);
            else if (name.endsWith(".mp4")) videos.add(file);
        }
    }

    public static void setRecentOrSaved(String value) {
        recentOrSaved = value;
    }

    public static String getRecentOrSaved() {
        return recentOrSaved;
    }

    public static ArrayList<File> getWhatsAppFilesImages() {
        if (whatsAppFilesImages == null) scrapWhatsAppFiles();
        return whatsAppFilesImages;
    }

    public static ArrayList<File> getWhatsAppFilesVideos() {
        if (whatsAppFilesVideos == null) scrapWhatsAppFiles();
        return whatsAppFilesVideos;
    }

    public static ArrayList<File> getSavedFilesImages() {
        if (savedFilesImages == null) scrapSavedFiles();
        return savedFilesImages;
    }

    public static ArrayList<File> getSavedFilesVideos() {
        if (savedFilesVideos == null) scrapSavedFiles();
        return savedFilesVideos;
    }

    public static String getSavedFilesLocation() {
        return Constants.WHATSAPPSTATUS_DIRECTORY_PATH;
    }
}
