/*
 * Creates the app's working folders on startup. initializeAppFolders calls
 * createOrCheck_fileAvailability once for each path in Constants, grouped by feature. Each call
 * leaves an existing path alone and creates a missing one. Failures are written to CrashReport and
 * swallowed, so one bad path does not stop the later ones.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;

public class FileUtils {

    public FileUtils(){

    }

    /**
     * Order matters: createOrCheck_fileAvailability uses mkdir, which creates only the last level
     * of a path. Any folder whose parent also appears in this list must come after that parent, or
     * its mkdir finds no parent and makes nothing. Every call passes true, so each missing path
     * here is created as a directory, including the ones named as database or JSON file locations.
     */
    public  void initializeAppFolders(){

        //Common folders
        createOrCheck_fileAvailability(Constants.COMPANY_ROOT_DIRECTORY,true);
        createOrCheck_fileAvailability(Constants.ROOT_DIRECTORY,true);
        createOrCheck_fileAvailability(Constants.COMPANY_TEMP_DIRECTORY,true);
        createOrCheck_fileAvailability(Constants.ERRORLOGS_ROOT,true);
        createOrCheck_fileAvailability(Constants.ERRORLOGS_ROOT_DIRECTORY,true);

        //Existing folders
        createOrCheck_fileAvailability(Constants.TEMP_DIRECTORY_PATH,true);
        createOrCheck_fileAvailability(Constants.WHATSAPPSTATUS_DIRECTORY_PATH,true);

        //Stickers maker
        createOrCheck_fileAvailability(Constants.STICKERS_DIRECTORY_PATH,true);
        createOrCheck_fileAvailability(Constants.STICKERS_DATABASE_FILE_LOCATION,true);

        //InstaDownloader
        createOrCheck_fileAvailability(Constants.INSTADOWNLOADER_DATABASE_FILE_LOCATION,true);
        createOrCheck_fileAvailability(Constants.INSTADOWNLOADER_FILES_PATH,true);
        createOrCheck_fileAvailability(Constants.INSTADOWNLOADER_STORIES_FILES_PATH,true);
        createOrCheck_fileAvailability(Constants.INSTADOWNLOADER_PROPIC_FILES_PATH,true);


        //Photo editor folders
        createOrCheck_fileAvailability(Constants.PHOTOEDITOR_FILES_STORAGE_PATH, true);
        createOrCheck_fileAvailability(Constants.PHOTOEDITOR_STICKERS_TEMP_STORAGE, true);

        //Dp editor
        createOrCheck_fileAvailability(Constants.DP_EDITOR_FILES_PATH,true);

        //Freehand crop
        createOrCheck_fileAvailability(Constants.FREEHANDCROP_OUTPUT_TEMP,true);

        //Broadcaster
        createOrCheck_fileAvailability(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION,true);
        createOrCheck_fileAvailability(Constants.BROADCASTER_FILES_PATH,true);

        //Settings file
        createOrCheck_fileAvailability(Constants.APP_SETTINGS_RECORDS_JSON_FILE_PATH, true);

        //Video trimmer folders
        createOrCheck_fileAvailability(Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH,true);
        createOrCheck_fileAvailability(Constants.VIDEOTRIMMER_TEMP_FILES_DIRECTORY_PATH,true);

    }

    /**
     * Only existence is checked. A path that already exists as a file is left as it is even when
     * isDirectory is true, and the reverse also holds.
     */
    public void createOrCheck_fileAvailability(String filename, Boolean isDirectory){

        try{
            File originalFile = new File(filename);
            if(!originalFile.exists()){
                // isDirectory is a boxed Boolean. A null here throws NullPointerException while
                // unboxing, and the outer catch reports it.
                if(isDirectory){
                    try{
                        // mkdir reports failure through its return value rather than an exception,
                        // so a missing parent ends up in neither this catch nor the crash report.
                        originalFile.mkdir();
                    } catch (Exception exception){
                        CrashReport.convertAndWriteExceptionToCrashReport(exception,App.getAppContext());
                        exception.printStackTrace();
                    }
                }
                else {
                    try{
                        // createNewFile throws IOException when the parent folder does not exist.
                        // That case is reported here.
                        originalFile.createNewFile();
                    } catch (Exception exception){
                        CrashReport.convertAndWriteExceptionToCrashReport(exception,App.getAppContext());
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception e){
            // Catches failures outside the inner tries, such as a null filename passed to new File
            // or a null isDirectory.
            CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
            e.printStackTrace();
        }

    }

}
