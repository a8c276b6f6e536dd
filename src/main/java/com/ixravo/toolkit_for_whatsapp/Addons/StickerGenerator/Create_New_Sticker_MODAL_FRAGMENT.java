/*
 * Presents a bottom sheet in which the user names a new sticker pack and its creator. A valid
 * Create tap stores both trimmed names in static fields, hides the button and opens the gallery
 * picker, and a picked image is forwarded to EditMode. Dismissing the sheet shows the host list's
 * create button again and clears both inputs. Static helpers alongside read contents.json from
 * FILE_LOCATION and pull one string per entry out of its sticker_packs array.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerGenerator_JSON;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



public class Create_New_Sticker_MODAL_FRAGMENT extends BottomSheetDialogFragment {
    /**
     * Written on every valid Create tap before the picker opens; because it is static, the last
     * value stays readable after the sheet is gone until the next valid tap overwrites it.
     */
    public static String PACK_NAME = "";
    public static String CREATOR_NAME = "";
    /**
     * loadJSONFromFile appends "contents.json" to this directly, so the value must end with a path
     * separator.
     */
    public static String FILE_LOCATION = Constants.STICKERS_DATABASE_FILE_LOCATION;
    public static ArrayList<String> availableStickerPacks = new ArrayList<>();
    Context context ;
    EditText packName, creatorName;
    TextView error_PackName, error_CreatorName, head_TV;
    LinearLayout root_LL;
    Typeface customFont_B, customFont_L;
    /**
     * Request code that matches the picker's result to this fragment in onActivityResult.
     */
    private static final int PICK_REQUEST = 53;
    Button btnCreate;
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ((StickerPackListActivity)context).create_pack_btn.setVisibility(View.VISIBLE);

        // Both inputs are blanked on every dismiss, whether the sheet closed after a pick or was
        // cancelled.
        packName.setText("");
        creatorName.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layoutOutView = inflater.inflate(R.layout.sg_createnew_bottom_sheet, container, false);

        context = this.getContext();
        root_LL = layoutOutView.findViewById(R.id.root_LL);
        customFont_B = Typeface.createFromAsset(getContext().getAssets(),"fonts/GOTHICB.TTF");
        customFont_L = Typeface.createFromAsset(getContext().getAssets(),"fonts/googlesans_medium.ttf");

        head_TV = layoutOutView.findViewById(R.id.head_TV);
        head_TV.setTypeface(customFont_B);


        //edit texts
        packName = layoutOutView.findViewById(R.id.pack_Name_ET);
        creatorName = layoutOutView.findViewById(R.id.creator_Name_ET);
        // The creator field starts prefilled with text that passes valid_CreatorName, so entering
        // only a pack name is enough to proceed.
        creatorName.setText("by Nordvale");
        packName.setTypeface(customFont_L);
        creatorName.setTypeface(customFont_L);


        btnCreate = layoutOutView.findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && short-circuits: when the pack name fails, the creator name is not
                // checked, and its error label keeps whatever state the previous tap left.
                if(valid_PackName(layoutOutView) && valid_CreatorName(layoutOutView)) {

                    // Trimming happens only here, after validation, so the checks treat leading
                    // and trailing spaces as allowed characters.
                    PACK_NAME = packName.getText().toString().trim();
                    CREATOR_NAME = creatorName.getText().toString().trim();
                    // Hidden while the picker is open so a second tap cannot launch it again;
                    // onActivityResult shows the button again on both success and cancel.
                    btnCreate.setVisibility(View.GONE);
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, PICK_REQUEST);
                }
            }
        });

        return  layoutOutView;
    }
    private boolean valid_PackName(View views){
        boolean valid = false;
        error_PackName = views.findViewById(R.id.error_PackName);
        // matches() requires the whole string to fit, so only ASCII letters, digits and spaces
        // pass: "Cats 2" is accepted, while "Cats!" and "Café" are rejected.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9 ]*");

        String packName_value = packName.getText().toString();
        String creatorName_value = creatorName.getText().toString();

        Matcher packName_matcher = pattern.matcher(packName_value);
        Matcher creatorName_matcher = pattern.matcher(creatorName_value);

        // Emptiness is tested first because the * in the pattern also matches an empty string, so
        // the regex alone would accept it.
        if(TextUtils.isEmpty(packName_value)){
            error_PackName.setVisibility(View.VISIBLE);
            error_PackName.setText("Pack Name could not be empty");
        }
        else if(!packName_matcher.matches()){
            error_PackName.setVisibility(View.VISIBLE);
            error_PackName.setText("Invalid Pack Name");
        }
        else{
            // INVISIBLE rather than GONE keeps the label's space in the layout, so the form does
            // not shift when an error appears or clears.
            error_PackName.setVisibility(View.INVISIBLE);
            valid = true;
        }

        return valid;
    }
    private boolean valid_CreatorName(View views){
        boolean valid = false;
        error_CreatorName = views.findViewById(R.id.error_CreatorName);
        Pattern pattern = Pattern.compile("[a-zA-Z0-9 ]*");

        String packName_value = packName.getText().toString();
        String creatorName_value = creatorName.getText().toString();

        Matcher packName_matcher = pattern.matcher(packName_value);
        Matcher creatorName_matcher = pattern.matcher(creatorName_value);

        // Applies the same order and rules as valid_PackName, to the creator field and its own
        // error label.
        if(TextUtils.isEmpty(creatorName_value)){
            error_CreatorName.setVisibility(View.VISIBLE);
            error_CreatorName.setText("Creator Name could not be empty");
        }
        else if(!creatorName_matcher.matches()){
            error_CreatorName.setVisibility(View.VISIBLE);
            error_CreatorName.setText("Invalid Creator Name");
        }
        else{
            error_CreatorName.setVisibility(View.INVISIBLE);
            valid = true;
        }

        return valid;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CALLED","result code "+requestCode);
        // Any non-OK result, such as the user backing out of the gallery, goes to the else branch,
        // which only restores the button.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("IMAGE_PICK_SUCCESS","result");
            btnCreate.setVisibility(View.VISIBLE);
            if(requestCode == PICK_REQUEST) {
                // The picked content URI goes to EditMode as intent data with no IDENTIFIER extra,
                // so EditMode takes its branches for a null identifier.
                Uri imageUri = data.getData();
                Intent intent = new Intent(getContext(), EditMode.class);
                intent.setData(imageUri);
                startActivity(intent);
                Log.d("IMAGE_SET_SUCCESS","success");
            }
        } else {

            Log.d("IMAGE_PICK_FAILURE","result");
            btnCreate.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs on a background thread only to print the value of
     * StickerGenerator_JSON.getJsonFile_Availability(); doInBackground always returns null, and
     * onPostExecute does nothing with the result.
     */
    public static class AsyncTask_getPackNames extends AsyncTask<String, String, JSONObject> {

        public AsyncTask_getPackNames() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... files) {

            try {
                // fetching the file data
                System.out.println("EXECUTING :"+ StickerGenerator_JSON.getJsonFile_Availability());

            }catch (Exception e){
                // Failures are recorded through CrashReport with the application context, since
                // this static task holds no Context of its own.
                CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
                e.printStackTrace();
                System.out.println("ERROR :error in fetching file data");
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

        }
    }
    /**
     * Collects the "image_data_version" string of each object in "sticker_packs", in array order.
     * An empty array gives an empty list, and a missing array or key throws JSONException to the
     * caller.
     */
    public static ArrayList<String> getAvailableStickerPacks(JSONObject jsonObject) throws JSONException {
        ArrayList<String> packNames = new ArrayList<>();
        int count = jsonObject.getJSONArray("sticker_packs").length();
        JSONArray jArray = jsonObject.getJSONArray("sticker_packs");
        System.out.println("OBJ :"+jsonObject.toString());
        for (int i=0 ;i<count;i++) {
            packNames.add(jArray.getJSONObject(i).getString("image_data_version"));
        }
        return packNames;
    }
    /**
     * Saves the bitmap to the shared image store under the title "Title", then parses the content
     * URI string that insertImage returns into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Reads all of contents.json at once and decodes it as UTF-8. On an IOException it writes a
     * crash report and returns null, so callers must handle null.
     */
    public static String loadJSONFromFile() {
        String json = null;
        File file = new File(FILE_LOCATION+"contents.json");
        try {
            InputStream inputStream = new FileInputStream(file);

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            CrashReport.convertAndWriteExceptionToCrashReport(ex,App.getAppContext());
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
