/*
 * Holds the app's shared settings as static fields: storage paths built by concatenation from the
 * external storage root, limits, status and event strings, screen labels, web addresses and a few
 * mutable flags. Paths are assembled in declaration order at class load, each directory string
 * ending in "/" so the next name can be appended directly. Fields declared final with a literal
 * are compile-time constants; the storage-derived paths and the plain public statics are evaluated
 * when the class initializes, and the non-final ones can be reassigned at runtime by any caller,
 * so they act as process-wide shared state.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.os.Environment;

public class Constants {

    //COMPANY DETAILS
    public static final String COMPANY_NAME = "Brightleaf";
    public static final String COMPANY_INSTAGRAM_USERNAME = "brightleafapps";
    public static final String COMPANY_TWITTER_USERNAME = "Brightleafapps";



    //USEFUL FOR ROOT DIRECTORY AND TEMP DIRECTORY
    public static final String SHARED_PREF_NAME = "crado";
    /**
     * Environment.getExternalStorageDirectory() is a File whose path string is concatenated here;
     * with storage at /storage/emulated/0 this yields /storage/emulated/0/Brightleaf/.
     */
    public static final String COMPANY_ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + "/" + COMPANY_NAME + "/";
    public static final String COMPANY_TEMP_DIRECTORY_FOLDER_NAME = ".temp/";
    /**
     * Equals COMPANY_ROOT_DIRECTORY plus .temp/, for example
     * /storage/emulated/0/Brightleaf/.temp/; the leading dot hides the folder from default
     * listings on Unix-like systems.
     */
    public static final String COMPANY_TEMP_DIRECTORY = Environment.getExternalStorageDirectory() + "/" + COMPANY_NAME + "/" + COMPANY_TEMP_DIRECTORY_FOLDER_NAME;
    /**
     * Same value as COMPANY_TEMP_DIRECTORY_FOLDER_NAME but appended under the app root rather than
     * the company root, which gives a second, separate temp tree.
     */
    public static final String TMP_FOLDER_NAME = ".temp/";


    //ROOT DIRECTORY AND TEMP DIRECTORY FOR OUR TOOLKIT APP
    public static final String ROOT_DIRECTORY_NAME = "Toolkit for Whatsapp/";
    public static final String ROOT_TEMP_DIRECTORY_NAME = "Toolkit for Whatsapp/";
    public static final String ROOT_DIRECTORY = COMPANY_ROOT_DIRECTORY + ROOT_DIRECTORY_NAME;
    /**
     * ROOT_TEMP_DIRECTORY_NAME holds the same text as ROOT_DIRECTORY_NAME, so the app folder is
     * mirrored under the company temp folder: /storage/emulated/0/Brightleaf/.temp/Toolkit for
     * Whatsapp/.
     */
    public static final String ROOT_TEMP_DIRECTORY = COMPANY_TEMP_DIRECTORY + ROOT_TEMP_DIRECTORY_NAME;


    //ERRORLOGS
    public static final String ERRORLOGS_FOLDERNAME = "Logs/";
    public static final String ERRORLOGS_ROOT = COMPANY_TEMP_DIRECTORY + ERRORLOGS_FOLDERNAME;
    public static final String ERRORLOGS_ROOT_DIRECTORY = ERRORLOGS_ROOT + ROOT_DIRECTORY_NAME;
    public static final String ERRORLOGS_FILENAME = "Crash-Report.txt";
    /**
     * Traced through the chain: COMPANY_TEMP_DIRECTORY + Logs/ + Toolkit for Whatsapp/ +
     * Crash-Report.txt, e.g. /storage/emulated/0/Brightleaf/.temp/Logs/Toolkit for
     * Whatsapp/Crash-Report.txt.
     */
    public static final String ERRORLOGS_FILE_PATH = ERRORLOGS_ROOT_DIRECTORY + ERRORLOGS_FILENAME;
    /**
     * 5,000,000 bytes counts decimal megabytes, about 4.77 MiB.
     */
    public static final long ERRORLOGS_FILE_SIZE_LIMIT = 5000000; // Maximum crash report file size in bytes


    //TEMP AND BACKUP FOLDERS
    public static final String TEMP_DIRECTORY_PATH = ROOT_DIRECTORY + TMP_FOLDER_NAME;
    public static final String BACKUP_FOLDER_NAME = ".backup/";
    public static final String BACKUP_DIRECTORY_PATH = ROOT_DIRECTORY + BACKUP_FOLDER_NAME;

    //WHATSAPPSTATUS
    public static final String WHATSAPPSTATUS_DIRECTORY_NAME = "WhatsApp Status/";
    public static final String WHATSAPPSTATUS_DIRECTORY_PATH = ROOT_DIRECTORY + WHATSAPPSTATUS_DIRECTORY_NAME;
    /**
     * Unlike the other paths it carries no storage root and starts with a slash, so appending it
     * to a root string that ends without a slash yields a full path.
     */
    public static final String WHATSAPP_STATUSES_LOCATION ="/WhatsApp/Media/.Statuses";

    //STICKER MAKER
    public static final String STICKERS_DIRECTORY_NAME = "Stickers/";
    public static final String STICKERS_DIRECTORY_PATH = ROOT_DIRECTORY + STICKERS_DIRECTORY_NAME;
    /**
     * Length of a sticker pack identifier; 20, the same number as the per-pack sticker limit
     * below, but the two are independent fields.
     */
    public static final int STICKER_PACK_IDENTIFIER_LENGHT = 20;
    public static final String STICKERS_DATABASE_DIRECTORY_NAME = "config-sticker-generator/";
    public static final String STICKERS_DATABASE_JSON_FILE_NAME = "do-not-alter.json";
    /**
     * Sticker maker, Insta Downloader, broadcaster and settings all use the file name
     * do-not-alter.json; only their separate config-* directories keep the files apart, so two
     * modules must never share a directory name.
     */
    public static final String STICKERS_DATABASE_FILE_LOCATION = TEMP_DIRECTORY_PATH + STICKERS_DATABASE_DIRECTORY_NAME;
    public static final int STICKER_PACK_STICKERS_COUNT_LIMIT = 20;





    //INSTAGRAM DOWNLOADER
    public static final String INSTADOWNLOADER_DIRECTORY_NAME = "Insta Downloader/";
    public static final String INSTADOWNLOADER_FILES_PATH = ROOT_DIRECTORY + INSTADOWNLOADER_DIRECTORY_NAME;
    public static final String INSTADOWNLOADER_STORIES_FILES_DIRECTORY_NAME = "Stories/";
    public static final String INSTADOWNLOADER_STORIES_FILES_PATH = INSTADOWNLOADER_FILES_PATH + INSTADOWNLOADER_STORIES_FILES_DIRECTORY_NAME;
    public static final String INSTADOWNLOADER_PROFILE_PICTURE_FILES_DIRECTORY_NAME = "Profile Pictures/";
    public static final String INSTADOWNLOADER_PROPIC_FILES_PATH = INSTADOWNLOADER_FILES_PATH + INSTADOWNLOADER_PROFILE_PICTURE_FILES_DIRECTORY_NAME;
    public static final String INSTADOWNLOADER_DATABASE_DIRECTORY_NAME = "config-insta-downloader/";
    public static final String INSTADOWNLOADER_DATABASE_JSON_FILE_NAME = "do-not-alter.json";
    public static final String INSTADOWNLOADER_DATABASE_FILE_LOCATION = TEMP_DIRECTORY_PATH + INSTADOWNLOADER_DATABASE_DIRECTORY_NAME;
    /**
     * Not final, so the 59-day value can be changed at runtime.
     */
    public static long INSTADOWNLOADER_SIGNIN_AUTO_SIGNOUT_DAYS_LIMIT = 59;
    // Instagram's web and API addresses the downloader fetches from; a run here points them at a stand-in server
    public static String INSTAGRAM_WEB_URL = "https://www.instagram.com/";
    /**
     * Both end in a slash, so paths can be appended directly; being non-final, reassigning them
     * affects only code that reads them after the change.
     */
    public static String INSTAGRAM_API_URL = "https://i.instagram.com/";


    //PHOTO EDITOR
    public static final String PHOTOEDITOR_TEMP_DIRECTORY_NAME = "config-photo-editor/";
    public static final String PHOTOEDITOR_STICKERS_TEMP_STORAGE = TEMP_DIRECTORY_PATH + PHOTOEDITOR_TEMP_DIRECTORY_NAME;
    public static final String PHOTOEDITOR_DIRECTORY_NAME = "Photo Editor/";
    public static final String PHOTOEDITOR_FILES_STORAGE_PATH = ROOT_DIRECTORY + PHOTOEDITOR_DIRECTORY_NAME;

    //DP EDITOR
    public static final String DP_EDITOR_DIRECTORY_NAME = "DP Editor/";
    public static final String DP_EDITOR_FILES_PATH = ROOT_DIRECTORY + DP_EDITOR_DIRECTORY_NAME;
    public static final String DP_EDITOR_FILES_FILENAME_PREFIX = "MyAwesomeDP_";
    public static final String DP_EDITOR_FILES_FILEEXTENSION = ".jpg";



    //FREEHAND CROP - TEMP FILES
    public static final String FREEHANDCROP_DIRECTORY_NAME = "config-freehand-crop/";
    public static final String FREEHANDCROP_OUTPUT_TEMP = TEMP_DIRECTORY_PATH + FREEHANDCROP_DIRECTORY_NAME;





    //BROADCASTER
    public static final String BROADCASTER_DIRECTORY_NAME = "Broadcasts/";
    public static final String BROADCASTER_DATABASE_DIRECTORY_NAME = "config-broadcaster/";
    public static final String BROADCASTER_DATABASE_JSON_FILE_NAME = "do-not-alter.json";
    public static final String BROADCASTER_DATABASE_JSON_FILE_LOCATION = TEMP_DIRECTORY_PATH + BROADCASTER_DATABASE_DIRECTORY_NAME;
    public static final String BROADCASTER_FILES_PATH = ROOT_DIRECTORY + BROADCASTER_DIRECTORY_NAME;
    public static final String BROADCASTER_TEMP_MESSAGE_ICON_FILENAME = "message_icon.png";
    /**
     * Mutable upload state shared across the process: the broadcaster id being uploaded, empty
     * when none, plus the flag below; both start cleared at class load.
     */
    public static String CURRENTLY_UPLOADING_BROADCASTERID = "";
    public static boolean isCurrentlyUploading = false;
    /**
     * Resolves inside BROADCASTER_DATABASE_JSON_FILE_LOCATION: TEMP_DIRECTORY_PATH +
     * config-broadcaster/ + message_icon.png.
     */
    public static final String BROADCASTER_MESSAGE_ICON_FILE_PATH = TEMP_DIRECTORY_PATH + BROADCASTER_DATABASE_DIRECTORY_NAME + BROADCASTER_TEMP_MESSAGE_ICON_FILENAME;
    /**
     * Four distinct lowercase status strings; comparisons must use these exact values, since a
     * different case or spelling matches none of them.
     */
    public static final String BROADCASTER_INCOMPLETE_STATUS = "incomplete";
    public static final String BROADCASTER_INPROGRESS_STATUS = "inprogress";
    public static final String BROADCASTER_YETTOBACKUP_STATUS = "yettobackup";
    public static final String BROADCASTER_UPTODATE_STATUS = "uptodate";
    public static String BROADCASTER_BACKUP_ROOT_FOLDER_IN_DRIVE = "Broadcasts-Backup";
    public static boolean isUploadCancelled = false; // This variable is to identify the state of upload files operation. if it is true, then it is cancelled. else ongoing
    public static boolean isInstantDownload = false;


    //VIEW FILES
    public static long BROADCASTER_ADD_MEDIA_FILES_LIMIT_AT_A_TIME_IN_VIEWFILES = Runtime.getRuntime().maxMemory() - 10000000;


    //TOOLKIT
    public static final String TOOLKIT_DIRECTORY_NAME = "config-toolkit/";
    public static final String APP_SETTINGS_RECORDS_JSON_FILE_PATH = TEMP_DIRECTORY_PATH + TOOLKIT_DIRECTORY_NAME;
    public static final String APP_SETTINGS_RECORDS_JSON_FILE_NAME = "do-not-alter.json";

    //VIDEO TRIMMER
    public static final String VIDEOTRIMMER_DIRECTORY_NAME = "Video Trimmer/";
    public static final String VIDEOTRIMMER_FILES_DIRECTORY_PATH = ROOT_DIRECTORY + VIDEOTRIMMER_DIRECTORY_NAME;
    public static final String VIDEOTRIMMER_TEMP_DIRECTORY_NAME = "config-video-trimmer/";
    public static final String VIDEOTRIMMER_TEMP_FILES_DIRECTORY_PATH = TEMP_DIRECTORY_PATH + VIDEOTRIMMER_TEMP_DIRECTORY_NAME;


    // AUTHENTICATION REDIRECTORS - Identify which screen requested the delete/auth confirmation
    public static boolean isAuthenticationRequiredToDeleteFiles = true;
    /**
     * The four values must stay distinct from one another, otherwise two requesting screens become
     * indistinguishable.
     */
    public static String approachingClassForConfirmToDelete_MEMORY_MANAGER = "memory_manager";
    public static String approachingClassForConfirmTo_AuthSettingsForMyFilesInSettingsActivity = "settings_myfiles_auth_settings";
    public static String approachingClassForConfirmTo_AuthSettingsForMemoryManagerInSettingsActivity = "settings_memorymanager_auth_settings";
    public static String approachingClassForConfirmToDelete_MY_FILES = "my_files";


    // ACTIVITY LABEL STRINGS - For code maintenance
    public static String STICKER_MAKER_ACTIVITY_LABEL = "Sticker Maker";
    public static String MY_FILES_ACTIVITY_LABEL = "My Files";
        public static String MY_FILES_PHOTOS_ACTIVITY_LABEL = "My Files - Photos";
        public static String MY_FILES_VIDEOS_ACTIVITY_LABEL = "My Files - Videos";
        public static String MY_FILES_GIF_ACTIVITY_LABEL = "My Files - Gif";
        public static String MY_FILES_AUDIO_ACTIVITY_LABEL = "My Files - Audio";
        public static String MY_FILES_STICKERS_ACTIVITY_LABEL = "My Files - Stickers";
        public static String MY_FILES_VOICENOTES_ACTIVITY_LABEL = "My Files - Voicenotes";
        public static String MY_FILES_DOCUMENTS_ACTIVITY_LABEL = "My Files - Documents";
    public static String INSTA_DOWNLOADER_ACTIVITY_LABEL = "Insta Downloader";
    public static String VIDEO_TRIMMER_ACTIVITY_LABEL = "Video Trimmer";
    public static String PHOTO_EDITOR_ACTIVITY_LABEL = "Photo Editor";
    public static String DP_EDITOR_ACTIVITY_LABEL = "DP Editor";


    public static String WHATSAPP_STATUS_ACTIVITY_LABEL = "Status Downloader";
    public static String BROADCASTER_ACTIVITY_LABEL = "Broadcaster";
    public static String MEMORY_MANAGER_ACTIVITY_LABEL = "Memory Manager";
    public static String SETTINGS_ACTIVITY_LABEL = "Settings";
    public static String BROADCASTER_SETTINGS_ACTIVITY_LABEL = "Broadcaster Settings";
    public static String CRASH_REPORT_ACTIVITY_LABEL = "CrashReport";
    public static String HOME_ACTIVITY_LABEL = "HomeActivity";


    // EVENT NAMES
    public static String INSTA_DOWNLOADER_POST_DOWNLOAD_BUTTON = "Post Download Btn - Insta Downloader";
    public static String INSTA_DOWNLOADER_STORY_DOWNLOAD_BUTTON = "Story Download Btn - Insta Downloader";
    public static String INTERSITIAL_AD_LOAD = "Interstitial ad - Load";
    public static String INTERSITIAL_AD_SHOW = "Interstitial ad - Show";
    public static String INTERSITIAL_AD_MISSED = "Interstitial ad - Missed";



    // WEBSITE LINKS
    public static String CRADO_WEBSITE_URL = "https://www.brightleafapps.example";
    public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_URL = "https://www.brightleafapps.example/toolkit-for-whatsapp";
  /**
   * Each tool page is the toolkit address plus a ?tool= query naming the tool, e.g. the
   * broadcaster page ends in ?tool=broadcaster.
   */
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_BROADCASTER = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=broadcaster";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_INSTADOWNLOADER = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=insta_downloader";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_PHOTOEDITOR = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=photo_editor";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_DP_EDITOR = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=dp_editor";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_MEMORY_MANAGER = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=memory_manager";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_VIDEOTRIMMER = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=video_trimmer";
  public static String CRADO_WHATSAPPTOOLKIT_WEBSITE_STICKER_MAKER = CRADO_WHATSAPPTOOLKIT_WEBSITE_URL + "?tool=sticker_maker";
  public static String CRADO_WHATSAPPTOOLKIT_FAQ_URL = "https://www.brightleafapps.example/toolkit-for-whatsapp-faq";
  public static String CRADO_PRIVACY_POLICY_URL = "https://www.brightleafapps.example/privacy-policy";
  /**
   * Ends in id= so an application package name is appended to form a store listing address.
   */
  public static String PLAYSTORE_LINK_PREFIX = "https://play.google.com/store/apps/details?id=";
  public static String CRADO_WHATSAPPTOOLKIT_EMAIL_ADDRESS = "noreply@brightleafapps.example";
  public static String CRADO_WHATSAPPTOOLKIT_YOUTUBE_VIDEO_BROADCASTER = "https://youtu.be/gYPawJTsjv4";



  // ERROR LOG SHARING
  public static String ERROR_LOG_SHARE_SUBJECT = "CrashReport- " + "Toolkit for Whatsapp";
  public static String ERROR_LOG_SHARE_BODY = "Thanks for helping us to improve and stabilize the application."
          + "\n\nKindly do not expect reply because our bots are not yet trained for that";
  public static String ERROR_LOG_SHARE_EMAIL_ADDRESS = "noreply@brightleafapps.example";
  public static String ERROR_LOG_SHARE_HTML_BODY = "<p style=\"font-size:2px\">This is a paragraph.</p>";



  // SHARED PREF CONSTANTS AND KEYS - For easy code maintenance
  public static String QUICKACCESS_SHARED_PREF_BOOLEAN_KEY = "isQuickAccessSectionCollapsed";
  /**
   * Each quick-access name equals a screen label, so a stored quick-access entry and that screen's
   * label compare equal.
   */
  public static final String QUICKACCESS_WHATSAPP_STATUS_Activity = WHATSAPP_STATUS_ACTIVITY_LABEL;
  public static final String QUICKACCESS_MY_FILES_Activity = MY_FILES_ACTIVITY_LABEL;
  public static final String QUICKACCESS_BROADCASTER_Activity = BROADCASTER_ACTIVITY_LABEL;
  public static final String QUICKACCESS_INSTA_DOWNLOADER_Activity = INSTA_DOWNLOADER_ACTIVITY_LABEL;
  public static final String QUICKACCESS_DP_EDITOR_Activity = DP_EDITOR_ACTIVITY_LABEL;
  public static final String QUICKACCESS_VIDEO_TRIMMER_Activity = VIDEO_TRIMMER_ACTIVITY_LABEL;
  public static final String QUICKACCESS_PHOTO_EDITOR_Activity = PHOTO_EDITOR_ACTIVITY_LABEL;
  public static final String QUICKACCESS_STICKER_MAKER_Activity = STICKER_MAKER_ACTIVITY_LABEL;
  public static final String QUICKACCESS_MEMORY_MANAGER_Activity = MEMORY_MANAGER_ACTIVITY_LABEL;

}
