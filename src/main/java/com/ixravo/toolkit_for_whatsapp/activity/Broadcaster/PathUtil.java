package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PathUtil
{
    //This class is dedicated to save a file into external storage by its Uri and to get the file name from a Uri

    private PathUtil()
    {
    }

    /**
     * Only the last name segment of title is kept, so "a/b.txt" becomes Root/b.txt. No file is
     * created on disk here; the FileOutputStream in the save method creates or truncates it.
     */
    public static File makeEmptyFileIntoExternalStorageWithTitle(File Root, String title)
    {
        String mPath = Root.getAbsolutePath();
        String mName = new File(title).getName(); // keep only the last name segment of the title
        File mFile = new File(mPath,mName); // declare a path and file name of Uri
        return mFile; //returning an empty file
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content Uris. If there is none, it falls back to the
     * last path segment, so "/storage/x/a.jpg" gives "a.jpg".
     */
    public static String getFileName(Context context,Uri uri)
    {
        String result = null;
        if (uri.getScheme().equals("content"))
        {
            Cursor cursor = context.getContentResolver().query(uri,null,null,null,null);

            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            finally
                {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1)
            {
                result = result.substring(cut+1);
            }
        }
        return result;
    }

    /**
     * The target name comes from getFileName, so two Uris with the same display name write to the
     * same file. The File is returned even when the copy fails.
     */
    public static File saveFileIntoExternalStorageByUri(File Root, Context mContext, Uri mUri) throws Exception
    {
        InputStream mInputStream = mContext.getContentResolver().openInputStream(mUri); //open a stream for the Uri
        int size = mInputStream.available();  //assign size of uri
        File mFile = makeEmptyFileIntoExternalStorageWithTitle(Root, getFileName(mContext, mUri));

        BufferedInputStream mBufferedInputStream = new BufferedInputStream(mInputStream); //buffer input stream
        BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(new FileOutputStream (mFile,false)); //buffered output into the new file

        try
        {
            // The buffer is sized by available() at open time, and at least 8 KB, since a picked
            // stream may report 0 and a 0-byte read would never reach the end.
            byte [] buffer = new byte[Math.max(size, 8192)]; //make buffer of size
            int len = mBufferedInputStream.read(buffer); //read mBuffered input stream
            do     //loop
            {
                // A read may return 0 bytes, so only positive lengths are written.
                if (len > 0)
                    mBufferedOutputStream.write(buffer, 0, len);  //write the bytes read to the output
            }while((len = mBufferedInputStream.read(buffer)) != -1); //until the end of the stream
            mBufferedOutputStream.flush(); //flush the output
            mBufferedOutputStream.close();
            mBufferedInputStream.close();
        }
        catch (Exception e)
        {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            Toast.makeText(mContext, "Failed to save.\nLarge file size!", Toast.LENGTH_LONG).show();
            e.printStackTrace();

            System.out.println("FILE NOT SAVED");
        }
        return mFile; //returning the file
    }
}
