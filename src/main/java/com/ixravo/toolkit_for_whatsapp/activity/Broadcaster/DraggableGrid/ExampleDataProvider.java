/*
 * Loads one broadcast's "localFilePaths" entries from Broadcaster_JSON into sourceJsonArray and
 * turns each entry into a ConcreteData that has a display URI, a caption and its load index as id.
 * Entries that are not pictures or videos show a drawable icon, with their file name as the
 * caption. Grid drags reorder both lists. removeItem changes mData only and keeps the item for
 * undoLastRemoval. saveSourceJsonArray hands the current list, with the broadcast id, to
 * Broadcaster_JSON.deleteBroadcasterFiles.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_Slider_Adapter;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs the draggable broadcast grid: mData holds display items and sourceJsonArray holds their
 * JSON entries, kept index for index by moveItem and swapItem.
 */
public class ExampleDataProvider extends AbstractDataProvider {

    /**
     * Static, so every instance shares it, and each constructor or background load replaces it.
     */
    public static JSONObject wholeBroadcasterData = new JSONObject();
    private List<ConcreteData> mData;
    private ConcreteData mLastRemovedData;
    /**
     * -1 means there is no usable removal position, so undoLastRemoval appends instead of
     * inserting.
     */
    private int mLastRemovedPosition = -1;
    public ArrayList<JSONObject> sourceJsonArray = new ArrayList<>();
    /**
     * Static count of the entries loaded by the most recent constructor call.
     */
    public static int itemsCount = 0;
    String mBroadcastId;


    public ExampleDataProvider(String broadcastId) {

        System.out.println("Broadcast Id:"+broadcastId);

        mData = new LinkedList<>();
        this.mBroadcastId=broadcastId;
         try{
             JSONArray jarr ;

             wholeBroadcasterData = Broadcaster_JSON.getBroadcastDetailsObject(broadcastId);
             jarr = new JSONArray();

             // getJSONArray throws JSONException when the key is missing. The catch below then
             // leaves sourceJsonArray empty, so mData is built empty.
             jarr = wholeBroadcasterData.getJSONArray("localFilePaths");


             if(jarr!=null) {
                 for (int i = 0; i < jarr.length(); i++) {

                     sourceJsonArray.add((JSONObject) jarr.get(i));

                 }
             }
             itemsCount=sourceJsonArray.size();


         }catch(JSONException e){
             CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
             e.printStackTrace();
         }

            // Runs even after a JSONException, building mData from whatever entries were copied
            // before the failure.
            setSourceJsonArrayToList();



    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        // Rejects indexes outside 0..size-1 with a message that names the index.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // The saved position is reused only while it still fits. Example: an item removed at 5
            // from a list that has since shrunk to size 2 goes back at 2, the end.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            // Cleared so that a second undo returns -1 instead of inserting the item twice.
            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }



    @Override
    public ArrayList<JSONObject> getSourceJsonArray() {
        return sourceJsonArray;
    }

    @Override
    public void setSourceJsonArray(ArrayList<JSONObject> sourceJsonArray) {
        // Only swaps the reference. mData is not rebuilt here.
        this.sourceJsonArray = sourceJsonArray;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // toPosition is read against the list after this removal. Example: moving 0 to 2 in
        // [A,B,C] gives [B,C] and then [B,C,A].
        final ExampleDataProvider.ConcreteData item = mData.remove(fromPosition);
       System.out.println("Inside move");
        mData.add(toPosition, item);


        // Positions shift after a move, so a stored removal index would be stale. Resetting it
        // makes a later undo append.
        mLastRemovedPosition = -1;

        final JSONObject refSourceJsonItem = sourceJsonArray.remove(fromPosition);
        sourceJsonArray.add(toPosition, refSourceJsonItem);



    }

    @Override
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        System.out.println("Inside swap");
        Collections.swap(mData,toPosition,fromPosition);
        Collections.swap(sourceJsonArray,toPosition,fromPosition);
        mLastRemovedPosition = -1;

    }


    @Override
    public void removeItem(int position) {

        final ExampleDataProvider.ConcreteData removedItem = mData.remove(position);

        mLastRemovedData = removedItem;
        mLastRemovedPosition = position;

    }

    /**
     * Builds a path/caption object for each regular file directly under external storage
     * "Pictures". The counter i counts only files, so the captions run Index0, Index1 and so on,
     * skipping directories.
     */
    void initJsonArray(){
        JSONArray jarray = new JSONArray();
        File f = Environment.getExternalStorageDirectory();
        String RootDir = Environment.getExternalStorageDirectory().getAbsolutePath()  +"/Pictures";
        File picturesDir = new File(f, "Pictures");
        int i=0;
        File[] files = picturesDir.listFiles();
        for (File file : files) {

            if (file.isFile()) {
                String caption =  "Index"+i;
                String pathStr= RootDir+"/"+file.getName() ;

                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("path",pathStr);
                    jObj.put("caption",caption);
                    jarray.put(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
    }

    public Uri getImageUri(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bytes);
        // The bitmap is stored in MediaStore under the title "title", and the returned content
        // string becomes the Uri.
        String path = MediaStore.Images.Media.insertImage(App.getAppContext().getContentResolver(), bitmap, "title", null);
        return Uri.parse(path);
    }





    void setSourceJsonArrayToList(){

            // Cleared first, so each call rebuilds mData from scratch, one item per JSON entry,
            // with the entry's index as its id.
            mData.clear();

            if(sourceJsonArray!=null){
            for (int i = 0; i < sourceJsonArray.size(); i++) {
                System.out.println("Inside For loop123");
                String type="";
                Uri uri = null;
                String caption="";
                String pathStr="";
                try {
                    JSONObject sourceJsonItem = sourceJsonArray.get(i);
                    pathStr = (String) (sourceJsonItem.get("path"));
                    caption = (String) (sourceJsonItem.get("caption"));

                    // A blank or whitespace-only path shows the fixed broadcaster message icon
                    // file instead.
                    if(TextUtils.isEmpty(pathStr.trim())){
                       uri=  Uri.fromFile(new File(Constants.BROADCASTER_MESSAGE_ICON_FILE_PATH));

                    }else{
                       uri=  Uri.fromFile(new File(pathStr));
                    }



                    // The returned type is compared below against file extensions. If any step in
                    // this try throws, type stays "" and the entry takes the unknown icon branch.
                    type= Broadcaster_Slider_Adapter.getMimeType(App.getAppContext(), uri);


                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Non-image/video files are shown with a type icon and their file name
                if (!type.equals("jpg") && !type.equals("jpeg") && !type.equals("gif") && !type.equals("png") && !type.equals("webp")  && !type.equals("mp4")
                        && !type.equals("3gp")&& !type.equals("3gpp")&& !type.equals("wmv") ) {

                    // Each document or audio type gets its own bundled drawable. Example:
                    // "/sdcard/Docs/report.pdf" gets the pdf icon and the caption "report.pdf".
                    if (type.equalsIgnoreCase("zip")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.zip);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("txt")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.txt);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("pdf")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.pdf);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("apk")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.apk);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("ppt") || type.equalsIgnoreCase("pptx")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.ppt);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("docx") || type.equalsIgnoreCase("doc")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.doc);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("xls") || type.equalsIgnoreCase("xlsx") || type.equalsIgnoreCase("xlw") || type.equalsIgnoreCase("csv")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.xls);
                        caption=   getFileName(pathStr);
                    } else if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("m4a") || type.equalsIgnoreCase("aac") || type.equalsIgnoreCase("amr")) {
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.audio);
                        caption=   getFileName(pathStr);
                    }else{
                        caption=   getFileName(pathStr);
                        uri = getUriToDrawable(App.getAppContext(), R.drawable.unknown_big);
                    }

                }


                // For pictures and videos, uri and caption stay as read from the JSON.
                final ConcreteData item = new ConcreteData(uri, caption, i);
                mData.add(item);
            }

            }
    }

    String getFileName(String path){
        String fileName ="" ;
            try{
                // Splits on "/" and keeps the last piece. "a/b/c.txt" gives "c.txt", a path with
                // no slash comes back whole, "a/b/" gives "b" because split drops trailing empty
                // strings, and a null path returns "".
                String[] fileStrArray = path.split("/");

                fileName = fileStrArray[fileStrArray.length-1];
            }catch (Exception e){
                e.printStackTrace();
            }

        return fileName;
    }



    @Override
    public void saveSourceJsonArray() {

                Broadcaster_JSON.deleteBroadcasterFiles(mBroadcastId,sourceJsonArray);

    }

    /**
     * The uri, caption and id are fixed at construction. Only the pinned flag can change.
     */
    public static final class ConcreteData extends Data {

        private final int mId;
        private final Uri mUri;
        private final String mCaption;
        private boolean mPinned;

        ConcreteData(final Uri uri, @NonNull final String caption, int id) {
            mUri = uri;
            mCaption = caption;
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        @NonNull
        @Override
        public String getText() {
            return mCaption;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }

        private static String makeText(long id, String text) {
            return String.valueOf(id) + " - " + text;
        }




        @Override
        public Uri getImageUri() {
            return mUri;
        }

        /**
         * Every item uses view type 0 and none is a section header, so the grid has a single item
         * layout.
         */
        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }


        @Override
        public String toString() {
            return "Hello";
        }
    }




    /**
     * Reloads the entries on a worker thread and appends them to sourceJsonArray without clearing
     * it. onPostExecute then rebuilds mData on the main thread.
     */
    private class GetDataFromJson extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Long doInBackground(String... params) {

            try{
                JSONArray jarr ;

                wholeBroadcasterData = Broadcaster_JSON.getBroadcastDetailsObject(mBroadcastId);
                jarr = new JSONArray();

                jarr = wholeBroadcasterData.getJSONArray("localFilePaths");

                if(jarr!=null) {
                    for (int i = 0; i < jarr.length(); i++) {

                        sourceJsonArray.add((JSONObject) jarr.get(i));

                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }


            return null;

        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

setSourceJsonArrayToList();

System.out.println("POPULATED");


        }
    }

    public static final Uri getUriToDrawable(@NonNull Context context,
                                             @AnyRes int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId) );
        return imageUri;
    }
}
