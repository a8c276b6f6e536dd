/*
 * Shows a bottom sheet for editing the caption or message of one item held by the hosting
 * Broadcast_Viewer activity. The stored text is read from the host, placed in the caption field
 * and used to seed a two-entry undo history. The formatting buttons rewrite the selected range:
 * they wrap it in or strip marker characters (*, _, ~, ```), or change its case. Each rewrite goes
 * through setText, so the text watcher records it and one undo step can restore the text before
 * it. Done or the back key trims the text, writes it back to the host (and to Broadcaster_JSON in
 * viewer mode) and dismisses the sheet.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

/**
 * Every lifecycle method and listener casts getContext() to Broadcast_Viewer, so the sheet must be
 * shown from that activity. The casts in onCreateView's heading logic sit outside any try, so
 * another host fails there while the view is being created.
 */
public class Bottom_Fragment_Caption extends BottomSheetDialogFragment {
    TextView boldFormat, italicFormat, strikeFormat, monospaceFormat, uppercase_font_style, lowercase_font_style;
    RelativeLayout formater, captionArea;

    /**
     * Static, so one reference is shared by every instance of the sheet and is replaced each time
     * a view is created. Every handler below reads and rewrites the text through this field.
     */
    public  static EditText caption;
    TextView undo, redo;

    TextView captionHead,formatHead,copyCaption, done;

    Typeface customFont_B;
    Typeface customFont_L;
    /**
     * Holds full-text snapshots for undo. It is seeded with the stored caption in onCreateView.
     * The text watcher appends on every change and drops the oldest entry once there are more than
     * two, so it normally holds the previous and the current text.
     */
    ArrayList<String> undo_redo_list = new ArrayList<>();
    /**
     * Start index of the most recent text change, as reported by onTextChanged; undo moves the
     * cursor here.
     */
    int currentCursorPostion = 1;
    /**
     * Set once the stored caption is in the field, so a later onStart (back from another app)
     * keeps the user's unsaved edits.
     */
    boolean captionLoaded = false;

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the user returns from another app; this guard keeps that later
        // call from overwriting the edits with the stored caption.
        if (captionLoaded) return;
        String captionStr ="";
        try {
            // Viewer mode reads the caption at broadcasterViewerDefaultPosition, other modes at
            // currentPage. If the JSON read fails, the crash report is written and captionStr
            // stays empty.
            if (((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).isBroadcastViewerMode()) {
           captionStr = ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).get_caption_in_Temp_localFilePaths_JsonArray(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).broadcasterViewerDefaultPosition);
           System.out.println("CaptionStr: VIWEER MODE "+captionStr);
       }else {
           captionStr = ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).get_caption_in_Temp_localFilePaths_JsonArray(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).currentPage);
           System.out.println("CaptionStr: PICKER MODE "+captionStr);
       }

        }catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
            e.printStackTrace();
        }
        // The text watcher is already attached by onCreateView, so this setText fires
        // onTextChanged: undo becomes visible and the text is appended to the undo history.
        caption.setText(captionStr);

        // Must run after setText, because setText made undo visible through the watcher; the
        // freshly loaded caption has nothing to undo.
        undo.setVisibility(View.GONE);
        captionLoaded = true;
    }

    @Override
    public void onPause() {
        // To close keyboard
        try {
            // Hides the soft keyboard tied to the caption's window before the sheet pauses; any
            // failure, such as a missing context, is only reported.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(caption.getWindowToken(), 0);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
            e.printStackTrace();
        }

        super.onPause();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached in onResume, when getDialog() has a dialog. Re-attaching on each resume
        // replaces the previous listener.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is routed through saveAllChanges, so leaving the sheet this way saves the
                // text just as Done does. Returning true consumes the key, so the dialog does not
                // cancel on its own; saveAllChanges dismisses it instead.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                 saveAllChanges();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bottom_fragment_caption, container, false);
        // Installs a process-wide handler for uncaught exceptions on every thread, replacing the
        // previous default. It runs again each time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(getContext()));
        Resources res = view.getResources();
        String noteForNotification_general = res.getString(R.string.noteForNotification_general);

        // Fonts are loaded from the app's assets each time the view is created; customFont_L
        // styles the headings and the Done button.
        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_L = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");


        boldFormat = view.findViewById(R.id.bold_font_style);
        italicFormat = view.findViewById(R.id.italic_font_style);
        strikeFormat = view.findViewById(R.id.strike_font_style);
        monospaceFormat = view.findViewById(R.id.monospace_font_style);
        caption = view.findViewById(R.id.caption);
        uppercase_font_style = view.findViewById(R.id.uppercase_font_style);
        lowercase_font_style = view.findViewById(R.id.lowercase_font_style);

        captionHead= view.findViewById(R.id.captionHead);
        formatHead= view.findViewById(R.id.formatHead);

        captionHead.setTypeface(customFont_L); formatHead.setTypeface(customFont_L);
        copyCaption = view.findViewById(R.id.copyCaption);
        done = view.findViewById(R.id.done);
        done.setTypeface(customFont_L);

        formater = view.findViewById(R.id.formater);
        captionArea = view.findViewById(R.id.captionArea);
        redo = view.findViewById(R.id.redo);
        undo = view.findViewById(R.id.undo);

        System.out.println("BOTTOM INITIALISED: ");


        // The heading is chosen in two steps: first by text-message-adder mode, then, in viewer
        // mode, forced to "Message" when currentPage is listed in textMessagePositions. The second
        // check must run after the first so that it can override it.
        if(((Broadcast_Viewer)Bottom_Fragment_Caption.this.getContext()).isTextMessageAdderMode()){
            captionHead.setText("Message");
        }else{
           captionHead.setText("Caption");
            }

        if(((Broadcast_Viewer)Bottom_Fragment_Caption.this.getContext()).isBroadcastViewerMode()) {
            if (((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).textMessagePositions.contains(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).currentPage)) {
                captionHead.setText("Message");
            }
        }


        String captionStr ="";
        try {
            // Reads the stored caption with the same position rule as onStart. This copy seeds the
            // undo history before onStart puts the text in the field.
            if (((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).isBroadcastViewerMode()) {
                captionStr = ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).get_caption_in_Temp_localFilePaths_JsonArray(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).broadcasterViewerDefaultPosition);
                System.out.println("CaptionStr: VIWEER MODE "+captionStr);
            }else {
                captionStr = ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).get_caption_in_Temp_localFilePaths_JsonArray(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).currentPage);
                System.out.println("CaptionStr: PICKER MODE "+captionStr);
            }

        }catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
        // Clearing first makes the stored caption the first entry even when the view is created
        // again for the same fragment.
        undo_redo_list.clear();
        undo_redo_list.add(captionStr);

        animateElements();


        boldFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);
                try{
                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    // With no selection, start equals end and there is nothing to wrap, so the
                    // click does nothing.
                    if(selectStart==selectEnd) return;

                    // A selection starting at 0 has no character before it, so
                    // charAt(selectStart-1) would throw. That case goes to the last branch, which
                    // only adds markers.
                    if(selectStart!=0 && selectEnd!=0){
                        System.out.println("STEP1 ");
                        System.out.println("CHECKPOINT 1: "+caption.getText().toString().charAt(selectStart-1)+
                                "  2: "+(selectEnd<caption.length() ? String.valueOf(caption.getText().toString().charAt(selectEnd)) : ""));
                            // Bold removal looks at the characters just outside the selection: the
                            // selection must cover the text between the two asterisks, not the
                            // asterisks themselves. The selectEnd < length check keeps
                            // charAt(selectEnd) inside the string.
                            if(caption.getText().toString().charAt(selectStart-1)=='*' && selectEnd<caption.length() && caption.getText().toString().charAt(selectEnd)=='*'){
                                System.out.println("STEP2 ");
                                String str = caption.getText().toString();
                                System.out.println("BEFORE TEXT 1 IF: "+str);
                               // The character after the selection is removed first, so index
                               // selectStart-1 still points at the leading asterisk. For example,
                               // "a *b* c" with "b" selected (3..4) becomes "a *b c", then "a b
                               // c".
                               str=str.substring(0,selectEnd)+str.substring(selectEnd+1);
                                System.out.println("INTERMIDIATE TEXT: "+str);
                                str=str.substring(0,selectStart-1)+str.substring(selectStart);
                                System.out.println("AFTER TEXT: "+str);
                                caption.setText(str);
                                // setSelection with one index collapses the selection to a cursor
                                // at the old start, so each format click acts once per selection.
                                caption.setSelection(selectStart);

                            }else{
                                String str = caption.getText().toString();
                                System.out.println("BEFORE TEXT 1 ELSE: "+str);
                                // Inserts after the end first, so selectStart stays valid for the
                                // second insert. The second insert puts "*" before the selection,
                                // with a space unless one is there. For example, "hi bob" with
                                // "bob" selected (3..6) becomes "hi bob* ", then "hi *bob* ", and
                                // "hibob" with "bob" selected becomes "hi *bob* ".
                                str=str.substring(0,selectEnd)+"* "+str.substring(selectEnd);
                                System.out.println("INTERMIDIATE TEXT: "+str);
                                str=str.substring(0,selectStart)+(str.charAt(selectStart-1)==' ' ? "*" : " *")+str.substring(selectStart);
                                System.out.println("AFTER TEXT: "+str);
                                caption.setText(str);
                                caption.setSelection(selectStart);
                            }

                    }else{
                        // Selection starts at 0, so the leading marker is always " *" with no
                        // space check. For example, "bob" selected (0..3) becomes "bob* ", then "
                        // *bob* ". This branch never removes markers.
                        String str = caption.getText().toString();
                        System.out.println("BEFORE TEXT 2: "+str);
                        str=str.substring(0,selectEnd)+"* "+str.substring(selectEnd);
                        System.out.println("INTERMIDIATE TEXT: "+str);
                        str=str.substring(0,selectStart)+" *"+str.substring(selectStart);
                        System.out.println("AFTER TEXT: "+str);
                        caption.setText(str);
                        caption.setSelection(selectStart);
                    }





                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
                    e.printStackTrace();
                }


            }
        });

        italicFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);
                try{
                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    if(selectStart==selectEnd) return;


                    if(selectStart!=0 && selectEnd!=0){
                        System.out.println("STEP1 ");
                        System.out.println("CHECKPOINT 1: "+caption.getText().toString().charAt(selectStart-1)+
                                "  2: "+(selectEnd<caption.length() ? String.valueOf(caption.getText().toString().charAt(selectEnd)) : ""));

                         // Unlike bold, italic removal looks at the first and last selected
                         // characters, so the underscores must be inside the selection. For
                         // example, "say _hi_" with 4..8 selected: index 7 is removed, giving "say
                         // _hi", then index 4, giving "say hi".
                         if(caption.getText().toString().charAt(selectStart)=='_' && caption.getText().toString().charAt(selectEnd-1)=='_'){
                             System.out.println("STEP2 ");
                        String str = caption.getText().toString();
                    System.out.println("BEFORE TEXT: "+str);
                    str=str.substring(0,selectEnd-1)+str.substring(selectEnd);
                    System.out.println("INTERMIDIATE TEXT: "+str);
                    str=str.substring(0,selectStart)+str.substring(selectStart+1);
                     System.out.println("AFTER TEXT: "+str);
                    caption.setText(str);
                    caption.setSelection(selectStart);
                        }else {
                        String str = caption.getText().toString();
                       System.out.println("BEFORE TEXT: "+str);
                         // Same two-step insert as bold: "_" goes before the selection, with a
                         // space unless one is there.
                         str=str.substring(0,selectEnd)+"_ "+str.substring(selectEnd);
                         System.out.println("INTERMIDIATE TEXT: "+str);
                         str=str.substring(0,selectStart)+(str.charAt(selectStart-1)==' ' ? "_" : " _")+str.substring(selectStart);
                         System.out.println("AFTER TEXT: "+str);
                         caption.setText(str);
                         caption.setSelection(selectStart);
                     }

                    }else{
                             // Selection starts at 0, so only the inner characters are checked;
                             // "_hi_" selected (0..4) becomes "hi". Otherwise the markers are
                             // added with an unconditional leading " _".
                             if(caption.getText().toString().charAt(selectStart)=='_' && caption.getText().toString().charAt(selectEnd-1)=='_'){
                                 String str = caption.getText().toString();
                                 System.out.println("BEFORE TEXT 2 IF: "+str);
                                 str=str.substring(0,selectEnd-1)+str.substring(selectEnd);
                                 System.out.println("INTERMIDIATE TEXT: "+str);
                                 str=str.substring(0,selectStart)+str.substring(selectStart+1);
                                 System.out.println("AFTER TEXT: "+str);
                                 caption.setText(str);
                                 caption.setSelection(selectStart);
                             }else {
                                 String str = caption.getText().toString();
                                 System.out.println("BEFORE TEXT 2 ELSE: "+str);
                                 str=str.substring(0,selectEnd)+"_ "+str.substring(selectEnd);
                                 System.out.println("INTERMIDIATE TEXT: "+str);
                                 str=str.substring(0,selectStart)+" _"+str.substring(selectStart);
                                 System.out.println("AFTER TEXT: "+str);
                                 caption.setText(str);
                                 caption.setSelection(selectStart);
                             }

                    }

                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }

            }
        });

        strikeFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{
                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    if(selectStart==selectEnd) return;

                    if(selectStart!=0 && selectEnd!=0){
                        System.out.println("STEP1 ");
                        System.out.println("CHECKPOINT 1: "+caption.getText().toString().charAt(selectStart-1)+
                                "  2: "+(selectEnd<caption.length() ? String.valueOf(caption.getText().toString().charAt(selectEnd)) : ""));

                        // Same rule as italic: the tildes must be the first and last selected
                        // characters. The closing one at selectEnd-1 is removed before the opening
                        // one at selectStart, so that index stays valid.
                        if(caption.getText().toString().charAt(selectStart)=='~' && caption.getText().toString().charAt(selectEnd-1)=='~'){
                            System.out.println("STEP2 ");
                            String str = caption.getText().toString();
                            System.out.println("BEFORE TEXT: "+str);
                            str=str.substring(0,selectEnd-1)+str.substring(selectEnd);
                            System.out.println("INTERMIDIATE TEXT: "+str);
                            str=str.substring(0,selectStart)+str.substring(selectStart+1);
                            System.out.println("AFTER TEXT: "+str);
                            caption.setText(str);
                            caption.setSelection(selectStart);
                        }else {
                            String str = caption.getText().toString();
                            System.out.println("BEFORE TEXT: "+str);
                            str=str.substring(0,selectEnd)+"~ "+str.substring(selectEnd);
                            System.out.println("INTERMIDIATE TEXT: "+str);
                            // If the character before the selection is already a space, only "~"
                            // is inserted, so no double space is added.
                            str=str.substring(0,selectStart)+(str.charAt(selectStart-1)==' ' ? "~" : " ~")+str.substring(selectStart);
                            System.out.println("AFTER TEXT: "+str);
                            caption.setText(str);
                            caption.setSelection(selectStart);
                        }

                    }else{
                        // Selection starts at 0: "~x~" selected (0..3) becomes "x". Any other
                        // selection gets "~ " after it and " ~" before it.
                        if(caption.getText().toString().charAt(selectStart)=='~' && caption.getText().toString().charAt(selectEnd-1)=='~'){
                            String str = caption.getText().toString();
                            System.out.println("BEFORE TEXT 2 IF: "+str);
                            str=str.substring(0,selectEnd-1)+str.substring(selectEnd);
                            System.out.println("INTERMIDIATE TEXT: "+str);
                            str=str.substring(0,selectStart)+str.substring(selectStart+1);
                            System.out.println("AFTER TEXT: "+str);
                            caption.setText(str);
                            caption.setSelection(selectStart);
                        }else {
                            String str = caption.getText().toString();
                            System.out.println("BEFORE TEXT 2 ELSE: "+str);
                            str=str.substring(0,selectEnd)+"~ "+str.substring(selectEnd);
                            System.out.println("INTERMIDIATE TEXT: "+str);
                            str=str.substring(0,selectStart)+" ~"+str.substring(selectStart);
                            System.out.println("AFTER TEXT: "+str);
                            caption.setText(str);
                            caption.setSelection(selectStart);
                        }

                    }



                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }

            }
        });

        monospaceFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{
                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    if(selectStart==selectEnd) return;

                    // Counts fences across the whole caption. Exactly two, with the selection
                    // starting and ending on a fence, means remove; otherwise the fences are added.
                    int count = StringUtils.countMatches(caption.getText().toString(), "```");

                    System.out.println("``` COUNT: "+count);
                    // Removal also needs the selection itself to begin and end with a fence. With
                    // four fences in the caption, for example, the count is not 2, so a fenced
                    // selection gets another pair added instead.
                    if(count==2 && caption.getText().toString().substring(selectStart, selectEnd).matches("(?s)```.*```")){
                    String str = caption.getText().toString();
                    System.out.println("BEFORE TEXT  IF: "+str);
                    // The selection includes both fences. For example, "```code```"
                    // (0..10) loses 7..10, giving "```code", then 0..3, giving "code".
                    str=str.substring(0,selectEnd-3)+str.substring(selectEnd);
                    System.out.println("INTERMIDIATE TEXT: "+str);
                    str=str.substring(0,selectStart)+str.substring(selectStart+3);
                    System.out.println("AFTER TEXT: "+str);
                    caption.setText(str);
                    caption.setSelection(selectStart);

                    }else{
                        String str = caption.getText().toString();
                        System.out.println("BEFORE TEXT  IF: "+str);
                        // Fences are added with no space check on either side. For example, "a
                        // code b" with "code" selected (2..6) becomes "a code``` b", then "a
                        // ```code``` b".
                        str=str.substring(0,selectEnd)+"``` "+str.substring(selectEnd);
                        System.out.println("INTERMIDIATE TEXT: "+str);
                        str=str.substring(0,selectStart)+" ```"+str.substring(selectStart);
                        System.out.println("AFTER TEXT: "+str);
                        caption.setText(str);
                        caption.setSelection(selectStart);

                    }



                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }


            }
        });

        uppercase_font_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{

                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    if(selectStart==selectEnd) return;

                    String str = caption.getText().toString();

                    System.out.println("BEFORE  IF: "+str);
                    // Only the selected range is replaced, upper-cased with the default locale;
                    // the text after it is taken from selectEnd of the original, so a change in
                    // length does not shift it. For example, "hi bob" with 3..6 selected becomes
                    // "hi BOB".
                    str=str.substring(0,selectStart)+caption.getText().toString().substring(selectStart, selectEnd).toUpperCase()+str.substring(selectEnd);
                     System.out.println("AFTER TEXT: "+str);
                     caption.setText(str);
                     // The selection collapses to a cursor at its old start, and setText fires the
                     // watcher, so the change can be undone in one step.
                     caption.setSelection(selectStart);
                    System.out.println("SELECETD POSITIONS : "+selectStart+" "+selectEnd);


                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }


            }
        });

        lowercase_font_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{
                    int selectStart = caption.getSelectionStart();
                    int selectEnd = caption.getSelectionEnd();

                    if(selectStart==selectEnd) return;

                    String str = caption.getText().toString();

                    System.out.println("BEFORE  IF: "+str);
                    // Mirror of the uppercase handler, with toLowerCase on the selected range
                    // only.
                    str=str.substring(0,selectStart)+caption.getText().toString().substring(selectStart, selectEnd).toLowerCase()+str.substring(selectEnd);
                    System.out.println("AFTER TEXT: "+str);
                    caption.setText(str);
                    caption.setSelection(selectStart);
                    System.out.println("SELECETD POSITIONS : "+selectStart+" "+selectEnd);
                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }


            }
        });


        copyCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{
                // Copies the whole caption, not just the selection, as plain text labelled
                // "Caption". With no clipboard service the method returns early and shows no
                // toast.
                ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Caption", caption.getText().toString());
                if (clipboard == null || clip == null) return;
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }

            }
        });




        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);


                // Saves, dismisses and clears the undo history, the same path the back key takes.
                saveAllChanges();


            }
        });

        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires for every change, including setText calls from the format handlers, undo
                // and onStart, so each of these becomes the newest snapshot.
                undo.setVisibility(View.VISIBLE);
                String str = s.toString();

                undo_redo_list.add(str);

                // At most one entry is removed per change. Because the list starts with one entry,
                // it never holds more than two, so only a single step back is available.
                if(undo_redo_list.size()>2){
                    undo_redo_list.remove(0);
                }
                // A full setText reports start 0, while typing reports the index where the edit
                // began.
                currentCursorPostion = start;

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(), v);

                try{
                    // Reads the entry before the newest. With [A, B], A is restored; the watcher
                    // then appends A and drops B's predecessor, leaving [B, A]. Undo is hidden so
                    // it is not pressed again. With a single entry the index is -1, and the
                    // exception is caught and reported.
                    String str = undo_redo_list.get(undo_redo_list.size()-2);
                    caption.setText(str);
                    undo.setVisibility(View.GONE);

                    caption.setSelection(currentCursorPostion);

                }catch(Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
                    e.printStackTrace();
                }

            }
        });


        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only plays the click animation; the text is not changed.
                ClickEffectBouncer.animate(getContext(), v);

            }
        });



        return view;
    }

    /**
     * Writes the trimmed caption back to the host, and to Broadcaster_JSON in viewer mode, then
     * dismisses the sheet. If the host update throws, a crash report and a "Failed to save
     * changes!" toast follow, and the sheet stays open.
     */
    private void saveAllChanges() {
        try {

            // The save always targets currentPage, whichever position the caption was loaded from.
            int page = ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).currentPage;

            ((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).update_caption_in_Temp_localFilePaths_JsonArray(page, caption.getText().toString().trim());
            if (((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).isBroadcastViewerMode()) {
                try {
                    // In viewer mode the caption is also written to the broadcast's JSON under
                    // BROADCASTER_ID. A failure here is only printed, so the sheet is still
                    // dismissed with the host copy updated.
                    Broadcaster_JSON.updateCaption(((Broadcast_Viewer) Bottom_Fragment_Caption.this.getContext()).BROADCASTER_ID, page, caption.getText().toString().trim());

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("FAILED TO UPDATE CAPTION IN JSON FILE");
                }
            }

            // The history is cleared after dismiss so a later view starts from a fresh seed;
            // hiding undo keeps the button from indexing an empty list.
            dismiss();
            undo_redo_list.clear();
            undo.setVisibility(View.GONE);
        }catch(Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
            Toast.makeText(getContext(), "Failed to save changes!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives each section and button a slide-in animation through setAnimation, so they play as the
     * views are drawn. Failures are reported and leave the views unanimated.
     */
    private void animateElements() {
        try {
            // Both the formatting bar and the caption area rise from 900 pixels below their final
            // place over 300 ms.
            TranslateAnimation slide = new TranslateAnimation(0, 0, 900, 0);
            slide.setDuration(300);
            formater.setAnimation(slide);

            slide = new TranslateAnimation(0, 0, 900, 0);
            slide.setDuration(300);
            captionArea.setAnimation(slide);

            // The format buttons slide in from 900 pixels to the left. Durations step by 50 ms,
            // from 400 ms for lowercase down to 150 ms for bold, so bold lands first and lowercase
            // last.
            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(400);
            lowercase_font_style.setAnimation(slide);

            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(350);
            uppercase_font_style.setAnimation(slide);

            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(300);
            monospaceFormat.setAnimation(slide);

            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(250);
            strikeFormat.setAnimation(slide);

            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(200);
            italicFormat.setAnimation(slide);

            slide = new TranslateAnimation(-900, 0, 0, 0);
            slide.setDuration(150);
            boldFormat.setAnimation(slide);
        }catch(Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());
            e.printStackTrace();
        }

    }


    }
