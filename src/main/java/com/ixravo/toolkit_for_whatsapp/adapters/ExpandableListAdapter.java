/*
 * Feeds an expandable list whose groups are folder titles and whose children are JSON records
 * holding groupName and groupAddress, then sends the pending share to an address the user picks.
 * Each group row carries a searchable spinner of its children's names. Picking a name maps the
 * spinner index back to a child, reads its address and calls sendDataToWhatsapp. That method reads
 * the _intentUrlArray items: with no non-blank paths it shares their captions as text, otherwise
 * it starts FloatingViewService or shares every file as content URIs. The static flags
 * BroadcasterSettings.isSettingsMode and isShareInLoop steer the index offset and the file route.
 */
package com.ixravo.toolkit_for_whatsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.BroadcasterSettings;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.FloatingViewService;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Gives group order; every title here must also be a key in _listDataChild, or the child
     * lookups below get null and throw.
     */
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<JSONObject>> _listDataChild;
    /**
     * When true, child 0 of every group is drawn with its icon hidden.
     */
    private boolean _isUrlArrayNull;
    /**
     * Items read by key: "path" for files to share and "caption" for the text; the list is only
     * read, never changed here.
     */
    ArrayList<JSONObject> _intentUrlArray;
    Typeface customFont_M,customFont_R;


    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, ArrayList<JSONObject>> listChildData, boolean isUrlArrayNull,
                                 ArrayList<JSONObject> intentUrlArray) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._isUrlArrayNull=isUrlArrayNull;
        this._intentUrlArray=intentUrlArray;

        // Replaces the process-wide default handler each time an adapter is built, so uncaught
        // exceptions on any thread without its own handler go to CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(context));
    }

    @Override
    public Object getChild(int groupPosition,int childPosititon) {
        // Resolves the position to a title, then the title to its child list; positions past
        // either list throw IndexOutOfBoundsException.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        String childText = "";
        String childAddress="";

        try {
            // If either key is missing, the JSONException is logged and the fields keep "", so the
            // row shows no name and takes the contact icon.
            childText = ((JSONObject)getChild(groupPosition, childPosition)).getString("groupName");
            childAddress=((JSONObject)getChild(groupPosition, childPosition)).getString("groupAddress");

        } catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
            e.printStackTrace();
        }


        // Rows are recycled, so the icon's resource and visibility are set on every branch below
        // to clear the previous row's state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_list_item, null);
        }

        ImageView imgListChild = convertView.findViewById(R.id.list_icon);
        // The hidden-icon case is checked first, so child 0 stays hidden under _isUrlArrayNull
        // even when its address holds "@g.us".
        if(childPosition==0 && _isUrlArrayNull){
            imgListChild.setImageResource(R.drawable.add_user_wa);
            imgListChild.setVisibility(View.GONE);
        }
        else if(childAddress.contains( "@g.us")){
            imgListChild.setImageResource(R.drawable.group_wa);
            imgListChild.setVisibility(View.VISIBLE);
        }else{
            imgListChild.setImageResource(R.drawable.contact_wa);
            imgListChild.setVisibility(View.VISIBLE);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_folder_view, null);
        }
        // Both typefaces are loaded from assets again on each call to this method.
        customFont_M  = Typeface.createFromAsset(_context.getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R  = Typeface.createFromAsset(_context.getAssets(), "fonts/googlesans_regular.ttf");
        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(customFont_R);
        lblListHeader.setText(headerTitle);

        SmartMaterialSpinner groupSearchDropdown = convertView.findViewById(R.id.groupSearchDropdown);
        // Keeps the spinner from taking focus, which would otherwise interfere with the header
        // row's own expand and collapse taps.
        groupSearchDropdown.setFocusable(false);

        ArrayList<String> groupNameList = new ArrayList<>();
        ArrayList<JSONObject> children = _listDataChild.get(headerTitle);

        // in settings mode the first child is left out of the dropdown
        int firstIndex = BroadcasterSettings.isSettingsMode ? 1 : 0;
        // Same value as children.size(); an empty folder gives 0, so the loop adds nothing and the
        // spinner gets an empty list.
        int max_size=children.size()==0? 0:children.size();

        System.out.println("isSettingsMode: "+BroadcasterSettings.isSettingsMode);


        // Example: in settings mode with 4 children, the spinner lists children 1 to 3 and spinner
        // index 0 stands for child 1.
        for(int cont = firstIndex;cont<max_size;cont++){
            try {
                // A child lacking groupName is logged and skipped, which shifts later spinner
                // indexes off their children for the mapping in the listener.
                groupNameList.add((String)children.get(cont).get("groupName"));
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
                e.printStackTrace();
            }
        }


        groupSearchDropdown.setItem(groupNameList);

        // A new listener is attached on each render, replacing the one from the row's earlier use,
        // so it always resolves against this header's folder.
        addSmartSpinnerListener(groupSearchDropdown,headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void addSmartSpinnerListener(SmartMaterialSpinner spinner,String FolderName) {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int listIndex, long id) {

                // compensate for the child skipped in settings mode
                if(BroadcasterSettings.isSettingsMode) {
                    // Reverses the skip made in getGroupView: in settings mode spinner index 2
                    // becomes child 3. Both places read the flag when they run, so it must not
                    // change between rendering and selection.
                    listIndex++;
                }

                System.out.println("BugCheck:"+_isUrlArrayNull);

                String groupAddress = "";
                try {
                    // If the child has no groupAddress, the error is logged and the send still
                    // runs with "".
                    groupAddress = (String) _listDataChild.get(FolderName).get(listIndex).get("groupAddress");
                    System.out.println("groupAddress: "+groupAddress);
                } catch (JSONException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
                    e.printStackTrace();
                }

                sendDataToWhatsapp(groupAddress);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * With no files it opens a text share to the com.whatsapp package. Otherwise it either hands
     * off to FloatingViewService or shares all file paths at once, depending on isShareInLoop.
     */
    void sendDataToWhatsapp(String GroupAddress){
        // getFilesList is rebuilt from _intentUrlArray on each call, so items with blank or
        // missing paths count as no files here.
        if(getFilesList().size()==0) {
            try{
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // Installs an empty VmPolicy, replacing any VM policy set earlier in the process.
                StrictMode.setVmPolicy(builder.build());
            }
            catch(Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
                System.out.println("Error in strcit mode");
                e.printStackTrace();
            }
            try{

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // _context may be a non-Activity context, which needs FLAG_ACTIVITY_NEW_TASK to
                // start an activity.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                System.out.println("GroupTest1");
                System.out.println("groupAddress: "+GroupAddress);
                sendIntent.setType("text/plain");
                // Passes the picked address under the extra key "jid"; the receiving app decides
                // whether to use it.
                sendIntent.putExtra("jid", GroupAddress);
                sendIntent.setPackage("com.whatsapp");
                // The text is the messages' captions; with no messages, a single invisible
                // left-to-right mark, so the share carries non-empty text that shows nothing.
                sendIntent.putExtra(Intent.EXTRA_TEXT, _intentUrlArray.size()==0 ? "\u200E" : getCaptions());

                Intent chooser = Intent.createChooser(sendIntent, "Share with");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(chooser);
            }
            catch(Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
                e.printStackTrace(); }
        }
        else{
            if(BroadcasterSettings.isShareInLoop){
                // Hands the whole _intentUrlArray to the service, including items whose path is
                // blank, not just the filtered file list.
                sendData(GroupAddress);
            }else{
                shareFilesToWhatsappWithoutDes(getFilesList(),GroupAddress);
            }

        }
    }

    private void sendData(String GroupAddress) {
        Intent intent = new Intent(_context, FloatingViewService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // JSONArray wraps the JSONObjects, so the service gets one JSON string of every item with
        // all its keys.
        String urlArrayStr=new JSONArray(_intentUrlArray).toString();
        // A String is Serializable, so it can travel under putSerializable; it is nested in a
        // Bundle stored as the "BUNDLE" extra.
        bundle.putSerializable("UrlArray", urlArrayStr);
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("WhatsappAddress", GroupAddress);
        _context.startService(intent);
    }

    ArrayList<String> getFilesList(){
        ArrayList<String> _dataList = new ArrayList<String>();

        String path;

        for(int cont=0;cont<_intentUrlArray.size();cont++){
            JSONObject urlObj=_intentUrlArray.get(cont);

            try {
                // Items without "path" are logged and dropped; a blank check uses trim, but kept
                // paths are added untrimmed and in array order.
                path = urlObj.getString("path");
                if(!path.trim().isEmpty())
                    _dataList.add(path);
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, _context);
                e.printStackTrace();
            }
        }

        return _dataList;
    }

    String getCaptions(){
        ArrayList<String> captions = new ArrayList<String>();
        for(int cont=0;cont<_intentUrlArray.size();cont++){
            // optString gives "" for a missing caption, so an item without one still adds an empty
            // entry. Example: captions "a", none, "b" join to "a\n\n\n\nb".
            captions.add(_intentUrlArray.get(cont).optString("caption"));
        }
        return TextUtils.join("\n\n", captions);
    }

    public void shareFilesToWhatsappWithoutDes(ArrayList<String> fileList, String groupAddress){

        ArrayList<Uri> listOfUri;
        listOfUri = new ArrayList<>();

        for (int i = 0; i < fileList.size() ; i++) {
            File fileIn = new File(fileList.get(i));
            // The authority is the app's package name plus ".provider", which has to match a
            // FileProvider declared in the manifest; a file outside its configured paths makes
            // this throw IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(_context,
                    _context.getPackageName() + ".provider", fileIn);
            listOfUri.add(uri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String[] mimetypes = {"image/*", "video/*", "application/*", "text/*", "audio/*","application/vnd.android.package-archive"};
        shareIntent.setType("*/*");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        // Lets the receiver read the content URIs without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
        shareIntent.putExtra("jid", groupAddress);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listOfUri);

        // Example: three paths give the title "Sharing 3 files..".
        Intent chooser = Intent.createChooser(shareIntent, "Sharing " + fileList.size() +" files..");
        // _context need not be an Activity, so the chooser carries FLAG_ACTIVITY_NEW_TASK too.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(chooser);
    }
}
