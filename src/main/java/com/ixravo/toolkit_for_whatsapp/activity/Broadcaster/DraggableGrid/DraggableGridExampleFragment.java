/*
 * Shows the current broadcast's files as a three-column grid that the user can reorder by
 * dragging, pick items from, share, delete, and add to. onViewCreated builds the grid: a
 * RecyclerViewDragDropManager wraps the adapter, and that wrapper is what the RecyclerView
 * displays. Items come from the host activity's data provider. The buttons switch between a drag
 * mode and a selection mode, and both modes share the list of selected positions. Picked files,
 * new text messages, sharing and backup are each handed to other screens through intents or a
 * bottom sheet.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ActivityTransitionStyle;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcast_Viewer;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.BroadcasterSettings;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_Backup_BTM_FRGMNT;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup.DriveServiceHelper;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.material.snackbar.Snackbar;

import jahirfiquitiva.libs.fabsmenu.FABsMenu;
import jahirfiquitiva.libs.fabsmenu.FABsMenuLayout;
import jahirfiquitiva.libs.fabsmenu.TitleFAB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets selection changes from the adapter through sendSelectedArray, and keeps the header buttons,
 * the delete/share toolbox and the count text in line with the current mode.
 */
public class DraggableGridExampleFragment extends Fragment implements DraggableGridExampleAdapter.OnGridClickListener {

    RecyclerView.LayoutManager mLayoutManager;
    TextView prevScreenBtn, selectedCountTv;
    Button selectBtn, selectAllBtn, deselectAllBtn, cancelBtn, shareBtn,deleteBtn;
    TextView headerText;
    TextView no_files_found_info;
    RelativeLayout toolbar;
    FABsMenuLayout FAB_BTN;
    /**
     * Holds the URIs from the most recent file pick only, because it is cleared before each new
     * result is copied in.
     */
    private ArrayList<Uri> FILES = new ArrayList<>();
    /**
     * Request code for the file chooser; onActivityResult acts on a result only when this code
     * comes back.
     */
    private static final int FILES_PICK_REQUEST = 53;
    private static final int DRIVE_OAUTH_REQUEST = 400;
    TitleFAB addMessage, addMediaFiles;
    Typeface gothicBold, customFont_M, customFont_B, customFont_L;

    CardView deleteShareLayout;
    Button share_all_btn;
    /**
     * Static so that updateDriveStatus and updateDriveStatusAsIncomplete can change its icon
     * without a fragment instance; it is assigned only in initView.
     */
    public static TextView backupFiles;
    static DriveServiceHelper driveServiceHelper;

    FABsMenu fabs_menu;

    /**
     * Adapter positions of the selected items, in the order they were reported; deleteButtonAction
     * sorts it in descending order before removing items.
     */
    private ArrayList<Integer> selectedArray = new ArrayList<>();
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView mRecyclerView;
    private DraggableGridExampleAdapter mAdapter;
    /**
     * The drag manager's wrapper around mAdapter; this is the adapter the RecyclerView is given,
     * so change notifications go to it rather than to mAdapter.
     */
    private RecyclerView.Adapter mWrappedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons so they can be seen on a light status bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        // Without this, onCreateOptionsMenu is never called and the swap-mode switch never
        // appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dg_fragment_recycler_list_view, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Runs first because it looks up views through getView(), which is only set once
            // onCreateView has returned.
            initView();

            mRecyclerView = getView().findViewById(R.id.recycler_view);

            // layout manager
            mLayoutManager = new GridLayoutManager(requireContext(), 3,RecyclerView.VERTICAL,false);

            // drag & drop manager
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
            mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                    (NinePatchDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3));

            // Start dragging after long press
            mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
            // Turning off start-on-move means only a held press of 750 ms starts a drag;
            // selectButtonAction depends on this when it turns long-press off to block dragging.
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setLongPressTimeout(750);

            // setup dragging item effects (NOTE: DraggableItemAnimator is required)
            mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);
            // While dragged, a cell is drawn at 80% opacity, scaled to 130% and tilted by 15
            // degrees.
            mRecyclerViewDragDropManager.setDraggingItemAlpha(0.8f);
            mRecyclerViewDragDropManager.setDraggingItemScale(1.3f);
            mRecyclerViewDragDropManager.setDraggingItemRotation(15.0f);

            // Create Adapter
            mAdapter = new DraggableGridExampleAdapter(getDataProvider(), this,getContext());
            // getDataProvider is called on each use, so every call goes back to the host activity
            // and does not cache the provider.
            System.out.println(getDataProvider().getCount());

            // wrap for dragging
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);

            final DraggableItemAnimator animator = new DraggableItemAnimator();

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
            mRecyclerView.setItemAnimator(animator);

            if (!supportsViewElevation()) {
                // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
                mRecyclerView.addItemDecoration(
                        new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z1)));
            }

            // Attached only after the wrapped adapter and the animator have been set on the
            // RecyclerView. Any exception in this method is written to a crash report and the grid
            // is left unbuilt.
            mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        }
        catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Ends any drag still in progress, so no item is left floating when the fragment leaves
        // the screen.
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases in this order: the drag manager, then the RecyclerView's animator and adapter,
        // then the wrapper chain. Each field is set to null so the fragment keeps no reference to
        // the destroyed view tree.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dg_menu_drag_grid, menu);

        final MenuItem item = menu.findItem(R.id.menu_switch_swap_mode);
        final CompoundButton swiSwapMode = item.getActionView().findViewById(R.id.switch_view);
        // The switch sits inside the menu item's action view, so it has to be found through
        // getActionView() rather than as a menu item.
        swiSwapMode.setOnCheckedChangeListener((buttonView, isChecked) -> updateItemMoveMode(isChecked));

    }

    private void updateItemMoveMode(boolean isChecked) {
        // 1 = swap mode, 0 = default mode
        int newMode = (isChecked) ? RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP : RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT;

        // Both the drag manager and the adapter get the new mode, so how items move while dragging
        // and how the adapter reorders them stay the same.
        mRecyclerViewDragDropManager.setItemMoveMode(newMode);
        mAdapter.setItemMoveMode(newMode);

        Snackbar.make(getView(), "Item move mode: " + ((isChecked) ? "SWAP" : "DEFAULT"), Snackbar.LENGTH_SHORT).show();
    }



    private boolean supportsViewElevation() {
        // Lollipop is API 21; on that level and above, elevation draws the item shadows, so
        // ItemShadowDecorator is added only below it.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public AbstractDataProvider getDataProvider() {
        // Casts the host activity, so this fragment only works inside Broadcaster_ViewFiles; in
        // any other activity the cast throws ClassCastException.
        return ((Broadcaster_ViewFiles) getActivity()).getDataProvider();
    }

    @Override
    public void sendSelectedArray(ArrayList<Integer> selectedArrayFromAdapter) {
        // Takes the adapter's list as the fragment's selection. Share and delete read this field,
        // so they act on whatever the adapter last reported.
        selectedArray = selectedArrayFromAdapter;
        selectedCountTv.setText(selectedArrayFromAdapter.size()+ " Selected");
    }
    void initView() {
        prevScreenBtn = getView().findViewById(R.id.back);
        headerText = getView().findViewById(R.id.header_text);
        selectBtn = getView().findViewById(R.id.select_btn);
        selectAllBtn = getView().findViewById(R.id.select_all_btn);
        deselectAllBtn = getView().findViewById(R.id.deselect_all_btn);
        selectedCountTv = getView().findViewById(R.id.selected_count_text);
        cancelBtn = getView().findViewById(R.id.cancel_btn);
        deleteShareLayout = getView().findViewById(R.id.deleteShare_toolbox);
        shareBtn = getView().findViewById(R.id.share_btn);
        deleteBtn = getView().findViewById(R.id.delete_btn);

        // The four typefaces are loaded from the assets folder each time the view is created;
        // headerText and no_files_found_info use two of them.
        gothicBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_bold.ttf");
        customFont_L = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        customFont_M = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_regular.ttf");

        headerText.setTypeface(gothicBold);
        share_all_btn = getView().findViewById(R.id.share_all_btn);
        backupFiles = getView().findViewById(R.id.backupFiles);
        fabs_menu = getView().findViewById(R.id.fabs_menu);
        FAB_BTN = getView().findViewById(R.id.FAB_BTN);
        no_files_found_info = getView().findViewById(R.id.no_files_found_info);
        no_files_found_info.setTypeface(customFont_M);
        toolbar = getView().findViewById(R.id.toolbar);


        System.out.println("Item Count: "+ExampleDataProvider.itemsCount);
        try {
            // Any backup status other than "uptodate" shows the not-yet-backed-up icon. If reading
            // the status throws JSONException, no background is set.
            if(Broadcaster_JSON.getBackupStatus(Broadcaster_ViewFiles.BROADCASTER_ID).equals("uptodate")){
                backupFiles.setBackgroundResource(R.drawable.uptodate_drive);
            }
            else{
                backupFiles.setBackgroundResource(R.drawable.yettobackup_drive);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no items, the backup button and the toolbar are hidden and the empty message is
        // shown; otherwise the reverse. The check reads the static item count of
        // ExampleDataProvider.
        if(ExampleDataProvider.itemsCount==0){
            no_files_found_info.setVisibility(View.VISIBLE);
            backupFiles.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
        else {
            no_files_found_info.setVisibility(View.GONE);
            backupFiles.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
        addMessage = getView().findViewById(R.id.addMessage);

        addMediaFiles = getView().findViewById(R.id.addFiles);

        prevScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivityTransitionStyle().animateAndMakeTransition(getContext(), Broadcaster.class);
            }
        });

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButtonAction();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonAction();
            }
        });

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllButtonAction();
            }
        });

        deselectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtonAction();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the source JSON entries at the selected positions, in selection order,
                // and sends them as one JSON string. For example, a selection of [2, 0] sends
                // entry 2 first and then entry 0. The string goes under "UrlArray" inside the
                // "BUNDLE" extra.
                if(selectedArray.size()>0){
                    JSONArray shareArray_JsonArr = new JSONArray();
                    try{
                        for(int i=0;i<selectedArray.size();i++)
                            shareArray_JsonArr.put(getDataProvider().getSourceJsonArray().get(selectedArray.get(i)));
                        System.out.println("shareArray_JsonArr: "+" "+shareArray_JsonArr.length()+"\n"+shareArray_JsonArr );
                        System.out.println("selectedArray: "+" "+selectedArray.size()+"\n"+String.valueOf(selectedArray) );
                        Intent intent = new Intent(getContext(), BroadcasterSettings.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("UrlArray", shareArray_JsonArr.toString());
                        intent.putExtra("BUNDLE", bundle);
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
                else
                    Toast.makeText(getContext(),"No selection",Toast.LENGTH_SHORT).show();

            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes first and then saves the source array. deleteButtonAction ends by
                // clearing the selection, so the save always runs after the removals are done.
                if(!selectedArray.isEmpty()) {
                    System.out.println("Before sort:" + String.valueOf(selectedArray));
                    deleteButtonAction();
                    try {
                        getDataProvider().saveSourceJsonArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(getContext(),"No selection",Toast.LENGTH_SHORT).show();
            }

        });

        share_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends every local file of the current broadcast, not just the selected ones.
                    share(Broadcaster_ViewFiles.BROADCASTER_ID);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addMediaFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fabs_menu.collapse();
                    Intent intentPick = new Intent();
                    // The chooser accepts any MIME type and allows picking more than one file; the
                    // result arrives in onActivityResult under FILES_PICK_REQUEST.
                    intentPick.setType("*/*");
                    intentPick.setAction(Intent.ACTION_GET_CONTENT);
                    intentPick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(Intent.createChooser(intentPick, "Add Media"), FILES_PICK_REQUEST);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        addMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fabs_menu.collapse();
                    // Opens the viewer in text-message mode for the current broadcast; no result
                    // is expected back.
                    Intent text = new Intent(getContext(), Broadcast_Viewer.class);
                    text.putExtra("broadcaster_id",Broadcaster_ViewFiles.BROADCASTER_ID);
                    text.putExtra("mode", Broadcast_Viewer.MODE_ADD_TEXT_MESSAGE);
                    startActivity(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backupFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode before opening the backup sheet, so the sheet is never
                // shown over a half-selected grid.
                cancelButtonAction();
                openBackupBottomFragment();
            }
        });

    }
    void openBackupBottomFragment() {
        try {

            // A new sheet is created on each call and shown through the activity's fragment
            // manager. Any failure is written to a crash report.
            Broadcaster_Backup_BTM_FRGMNT backupSheet = new Broadcaster_Backup_BTM_FRGMNT();
            if (!backupSheet.isAdded()) {
                backupSheet.show(getActivity().getSupportFragmentManager(), backupSheet.getTag());
            } else {
                backupSheet.dismiss();
            }
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }


    private void share(String broadcaster_id) {
        try{
            JSONArray mediaFilesDetailsJSONArray = new JSONArray();
            // Reads the broadcast's file details again from storage rather than from the grid's
            // data provider.
            mediaFilesDetailsJSONArray = Broadcaster_JSON.getLocalFilesDetailsJSONArray(broadcaster_id);
            if (mediaFilesDetailsJSONArray.length() == 0) {
                Toast.makeText(App.getAppContext(), "Empty broadcast!", Toast.LENGTH_SHORT).show();
            } else {
                Intent settings = new Intent(App.getAppContext(), BroadcasterSettings.class);
                // The activity is started from the application context, not from an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("UrlArray", mediaFilesDetailsJSONArray.toString());
                settings.putExtra("BUNDLE", bundle);
                App.getAppContext().startActivity(settings);
            }
            System.out.println(mediaFilesDetailsJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Enters selection mode: the share-all, select and FAB controls are hidden, and the select-all
     * button, the count and cancel are shown. The toolbox slides up from 200 px below its place
     * over 200 ms.
     */
    void selectButtonAction(){
        share_all_btn.setVisibility(View.GONE);
        selectBtn.setVisibility(View.GONE);
        selectAllBtn.setVisibility(View.VISIBLE);
        deselectAllBtn.setVisibility(View.GONE);
        selectedCountTv.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        deleteShareLayout.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(0, 0,200, 0);
        animation.setDuration(200);
        deleteShareLayout.setAnimation(animation);


        FAB_BTN.setVisibility(View.GONE);

        // Turning off long-press stops drags from starting while items are being selected.
        // Notifying the wrapped adapter rebinds every cell so each one can show its selection
        // state.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
        mAdapter.setSelect(true);
        mWrappedAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and undoes every visibility change made by selectButtonAction. The
     * toolbox slides down 200 px over 350 ms before it is hidden.
     */
    void cancelButtonAction(){
        share_all_btn.setVisibility(View.VISIBLE); /**Visible**/
        selectBtn.setVisibility(View.VISIBLE); /**Visible**/
        selectAllBtn.setVisibility(View.GONE);
        deselectAllBtn.setVisibility(View.GONE);
        selectedCountTv.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(0, 0,0, 200);
        animation.setDuration(350);
        deleteShareLayout.setAnimation(animation);
        deleteShareLayout.setVisibility(View.GONE);

        FAB_BTN.setVisibility(View.VISIBLE);

        // Turns dragging back on and clears the selection, so the count reads "0 Selected" the
        // next time selection mode opens.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mAdapter.setSelect(false);
        clearSelectedArray();
        mWrappedAdapter.notifyDataSetChanged();
    }
    /**
     * Swaps the select-all button for deselect-all and rebinds every cell so all of them show as
     * selected.
     */
    void selectAllButtonAction(){
        fillSelectedArray();
        selectAllBtn.setVisibility(View.GONE);
        deselectAllBtn.setVisibility(View.VISIBLE);
        mWrappedAdapter.notifyDataSetChanged();

    }
    void deselectAllButtonAction(){
        clearSelectedArray();
        selectAllBtn.setVisibility(View.VISIBLE);
        deselectAllBtn.setVisibility(View.GONE);
        mWrappedAdapter.notifyDataSetChanged();

    }
    /**
     * Refills the list with every position from 0 to the item count minus one. For example, 5
     * items give [0, 1, 2, 3, 4] and the text "5 Selected". The list is cleared first so no
     * position appears twice.
     */
    void fillSelectedArray(){
        selectedArray.clear();
        final int count = mAdapter.getItemCount();
        System.out.println("count:"+count);
        for(int pos=0; pos<count; pos++){
            selectedArray.add(pos);
        }
        mAdapter.setSelectedArray(selectedArray);
        selectedCountTv.setText(selectedArray.size()+ " Selected");
    }
    /**
     * Empties the list the fragment holds, passes it to the adapter, and resets the count text to
     * "0 Selected".
     */
    void clearSelectedArray(){

        selectedArray.clear();
        mAdapter.setSelectedArray(selectedArray);
        selectedCountTv.setText(selectedArray.size()+ " Selected");
    }

    void deleteButtonAction(){
        // remove from the highest position down so earlier removals don't shift later indices
        Comparator<Integer> comparator = Collections.reverseOrder();
        Collections.sort(selectedArray, comparator);
        // Items are removed both from the provider and from this raw source list, position by
        // position, so the two stay the same length.
        ArrayList sourceArray = getDataProvider().getSourceJsonArray();
        System.out.println("SourceArraySize:"+sourceArray.size());
        for(int i=0;i<selectedArray.size();i++) {
            getDataProvider().removeItem(selectedArray.get(i));
            // intValue() makes Java pick remove(int index). Passing the Integer object would pick
            // remove(Object) instead, which removes a matching element. For example, with [4, 2,
            // 1], the entries at indices 4, 2 and 1 are removed in that order.
            sourceArray.remove(selectedArray.get(i).intValue());
        }
        System.out.println("SourceArraySize:"+sourceArray.size());
        // Shows the empty message and hides the toolbar only when the deletion removed the last
        // item. Unlike initView, this does not change the backup button.
        if(sourceArray.size()==0){
            no_files_found_info.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        }
        else{
            no_files_found_info.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }

        // Stores the shortened list back in the provider, then leaves selection mode, which also
        // clears the now-stale positions.
        getDataProvider().setSourceJsonArray(sourceArray);
        cancelButtonAction();
    }
    @Override public void onDestroy() {
        System.out.println("OnDestroy:");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            Log.d("FILE PICK SUCCESS", "result " + requestCode);
            if (requestCode == FILES_PICK_REQUEST) {

                Log.d("FILES RECEVED", "");
                try {
                    // A multi-file pick returns its URIs in ClipData; a single pick returns its
                    // URI through getData(). Both paths send the same "files" extra and picker
                    // mode to the viewer.
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        Log.d("RECEIVED MULTIPLE FILES", count + " files");
                        FILES.clear();
                        for (int i = 0; i < count; i++) {
                            FILES.add(data.getClipData().getItemAt(i).getUri());
                        }

                        Log.d("Added MULTIPLE FILES", FILES.size() + " files" + FILES);

                        Intent viewer = new Intent(getContext(), Broadcast_Viewer.class);
                        Bundle extras = new Bundle();
                        extras.putParcelableArrayList("files", FILES);
                        viewer.putExtra("broadcaster_id",Broadcaster_ViewFiles.BROADCASTER_ID);
                        viewer.putExtra("mode", Broadcast_Viewer.MODE_INTENT_PICKER);
                        viewer.putExtras(extras);
                        startActivity(viewer);

                    } else {
                        Log.d("RECEIVED SINGLE FILE", "");
                        FILES.clear();
                        FILES.add(data.getData());
                        Intent viewer = new Intent(getContext(), Broadcast_Viewer.class);
                        Bundle extras = new Bundle();
                        extras.putParcelableArrayList("files", FILES);
                        viewer.putExtra("broadcaster_id",Broadcaster_ViewFiles.BROADCASTER_ID);
                        viewer.putExtra("mode", Broadcast_Viewer.MODE_INTENT_PICKER);
                        viewer.putExtras(extras);
                        startActivity(viewer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            Log.d("NOT PICKED", "result code " + requestCode);
            // Any result that is not OK, including a cancelled chooser, only collapses the FAB
            // menu.
            fabs_menu.collapse();
        }
    }

    /**
     * Static so other screens can mark the backup as current. It needs initView to have run first,
     * because backupFiles is set nowhere else.
     */
    public static void updateDriveStatus(){
        backupFiles.setBackgroundResource(R.drawable.uptodate_drive);
    }
    /**
     * The counterpart of updateDriveStatus; it sets the not-yet-backed-up icon on the same static
     * view.
     */
    public static void updateDriveStatusAsIncomplete(){
        backupFiles.setBackgroundResource(R.drawable.yettobackup_drive);
    }



}
