package com.ixravo.toolkit_for_whatsapp.data;

import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists of WhatsApp statuses and of saved statuses, shared by the status screens.
 */
public class FilesData {

    private static String recentOrSaved = "recent";

    public static void scrapWhatsAppFiles() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
    }

    public static void scrapSavedFiles() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
    }

    public static void setRecentOrSaved(String value) {
        recentOrSaved = value;
    }

    public static String getRecentOrSaved() {
        return recentOrSaved;
    }

    public static ArrayList<File> getWhatsAppFilesImages() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
        return new ArrayList<File>();
    }

    public static ArrayList<File> getWhatsAppFilesVideos() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
        return new ArrayList<File>();
    }

    public static ArrayList<File> getSavedFilesImages() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
        return new ArrayList<File>();
    }

    public static ArrayList<File> getSavedFilesVideos() {
        // Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
        return new ArrayList<File>();
    }

    public static String getSavedFilesLocation() {
        return Constants.WHATSAPPSTATUS_DIRECTORY_PATH;
    }
}
