/*
 * Reads and writes text files through the storage library with content encryption turned on. Both
 * methods build the same configuration from the three static values, so a file written by encrypt
 * can be read back by decrypt. Each call replaces the shared storage and configuration fields, and
 * the two methods synchronize on the class so they cannot overwrite those fields during each
 * other's calls. Failures are written to a crash report and printed, not thrown.
 */
package com.ixravo.toolkit_for_whatsapp.Encryption;

import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.snatik.storage.EncryptConfiguration;
import com.snatik.storage.Storage;

public class CradoFileEncryption {

    /**
     * Salt, IV string and key go to setEncryptContent in the same order in both methods. Changing
     * any of them leaves files written earlier unreadable by decrypt.
     */
    static byte[] SALT =  new String("0000111100001111").getBytes();
    static String IVX = "cradowatoolkitv1";
    static String SECRET_KEY = "YOUR_SECRET_KEY_";

    /**
     * Holds only the most recent call's objects. Every call builds new ones before use, so no
     * state carries over between calls.
     */
    static Storage storage;
    static EncryptConfiguration configuration;

    // Synchronized with decrypt: files are read and written from the main thread and workers,
    // and storage is shared.
    public static synchronized void encrypt(String content, String filePath){
        try {
            storage = new Storage(App.getAppContext());
            configuration = new EncryptConfiguration.Builder()
                    .setEncryptContent(IVX, SECRET_KEY, SALT)
                    .build();
            storage.setEncryptConfiguration(configuration);
            storage.createFile(filePath, content);
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            System.out.println("filePath: \n" + filePath);

            System.out.println("Error in encryption: \n" + e);
        }
    }

    public static synchronized String decrypt(String filePath){
        // Built outside the try block, so an exception from the builder reaches the caller instead
        // of the crash report.
        configuration = new EncryptConfiguration.Builder()
                .setEncryptContent(IVX, SECRET_KEY, SALT)
                .build();

        // Starts empty, so a failed read returns an empty string rather than null. Callers cannot
        // tell a failure apart from an empty file.
        String content = "";

        try {
            storage = new Storage(App.getAppContext());
            storage.setEncryptConfiguration(configuration);
            content = storage.readTextFile(filePath);
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            System.out.println("filePath: \n" + filePath);
            System.out.println("content: \n" + content);

            System.out.println("Error in decryption: \n" + e);
        }

        return content;

    }

}
