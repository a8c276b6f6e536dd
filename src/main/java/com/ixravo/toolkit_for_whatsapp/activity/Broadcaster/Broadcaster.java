/*
 * Lists the broadcasters held by Broadcaster_JSON, filters them by name or category, and hosts a
 * form that creates or updates one, with an optional once-only or weekly reminder scheduled
 * through Remainder. Startup runs a chain of AsyncTasks: FetchFromJSON makes sure the store file
 * exists, RemoveDeletedFileObjects prunes it, then GetCategoryData and GetBroadcasterData fill the
 * dropdown and list. The form keeps its values in the DATA_ fields, which listeners, pickers and
 * populateForm write and saveBroadcaster checks and stores. isUpdatingForm with selectedItemID
 * picks update over create, while isSearching, isCategorySearch and searchObject decide what
 * populateRecyclerView shows.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.Listeners.OnSwipeTouchListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ActivityTransitionStyle;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.DoubleClickPreventer;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;
import com.dpro.widgets.OnWeekdaysChangeListener;
import com.dpro.widgets.WeekdaysPicker;
import com.wang.avi.AVLoadingIndicatorView;

import jahirfiquitiva.libs.fabsmenu.FABsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TimePickerDialog listener, so the dialog built in openTimePicker reports
 * the chosen time straight to onTimeSet.
 */
public class Broadcaster extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Last loaded root object of the store, holding the "broadcasts" array. The name and category
     * filters read from it, and cancelBroadcaster and the swipe-down handler count its entries. It
     * stays null until GetBroadcasterData or populateRecyclerView loads it.
     */
    JSONObject wholeBroadcasterDetailsJsonObject;
    /**
     * True only while the search field has focus; the focus listener in
     * search_category_ET_Listener sets and clears it, and populateRecyclerView reads it to choose
     * filtered data.
     */
    public static boolean isSearching;
    RelativeLayout rootLayout;
    TextView day, month, time, time_desc, year_TV, header_text, notification_head;
    /**
     * These views are static so that the static showAddBroadcasterInfo can reach them; they are
     * null until initViews has run.
     */
    public static TextView status_thumb, noteForAddBroadcaster_STATUS;
    TextView Backup_head, allowAutostart_Btn_TV, general_note_for_notification_service;
    TextView cancel_broadcaster, save_broadcaster, details_head, once_repeat_TV, autoStart_Head, autoStart_desc, note_for_notification_service;
    Typeface customFont_B, gothic, customFont_L, customFont_M, customFont_EXO;
    EditText broadcaster_name_ET, broadcaster_desc_ET;
    CardView date_card, time_card;
    CheckBox show_reminder_checkBox, autoBackupCheckBox;
    AVLoadingIndicatorView avi;
    FABsMenu fabs_menu;
    /**
     * Form values read by saveBroadcaster. DATA_Date is day-month-year joined by "-", and
     * DATA_Time is hour, minute and AM/PM marker joined by ":". DATA_reminderMode is either "Once"
     * or "Repeat".
     */
    String currentDate, DATA_Date, DATA_reminderMode = "Once", DATA_Time, DATA_Name, DATA_Category, DATA_New_Category, DATA_WorkManagerID;
    boolean DATA_remindMe = false;
    /**
     * Short day names ("Sun" to "Sat") for a repeating reminder; weekdaysListener rebuilds it from
     * the picker, and populateForm rebuilds it from the stored entry.
     */
    ArrayList<String> DATA_Days = new ArrayList<>();
    String currentPM_AM_Time;
    /**
     * Hour and minute of the last chosen time, written by setTimeDate and onTimeSet;
     * openTimePicker opens the dialog at the 24-hour value and the minute.
     */
    int currentHours_Time_24hrs, currentMinutes_Time, currentHours_Time_12hrs;
    /**
     * isUpdatingForm makes saveBroadcaster update selectedItemID instead of adding a new entry;
     * isNewCategory makes it take the typed category instead of the dropdown choice.
     */
    boolean DATA_isAutoBackupRequired = false, DATA_isStatusBroadcaster = false, isUpdatingForm = false, isNewCategory = false;
    /**
     * Items of the form's category dropdown. Index 0 is the "Add New Category" entry added by
     * initialise_Form_Layout, so a dropdown position indexes this list directly.
     */
    ArrayList<String> categories_list = new ArrayList<>();
    ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Items of the search-by-category dropdown. It has no placeholder entry, so its positions map
     * straight onto stored category names.
     */
    ArrayList<String> All_category_list = new ArrayList<>();
    RelativeLayout once_repeat_RL;
    LinearLayout time_date_LL;
    RelativeLayout autostart_RL;
    SmartMaterialSpinner category_Dropdown, searchCategory_Dropdown;
    RelativeLayout createNew_Broadcaster_SV;
    public static RelativeLayout broadcaster_Listview;
    TextView addBroadcaster;
    EditText search_category_ET;
    TextView category_icon_search;
    public static TextView no_broadcast_found_info;
    /**
     * Id of the broadcaster open in the edit form, set by populateForm_andOpen and used by
     * saveBroadcaster on the update path.
     */
    String selectedItemID;
    /**
     * Result of filterBroadcasts or filterCategory, shaped like the store root with a "broadcasts"
     * array; populateRecyclerView shows it while a search or category filter is active.
     */
    JSONObject searchObject;
    RecyclerViewAdapter mAdapter;
    public String searchText;
    RecyclerView recyclerView;
    public static RelativeLayout addBroadcaster_Layout;
    public static TextView add_broadcaster_head, add_broadcaster_thumb;
    public static JSONObject copyof_wholeBroadcasterDetailsJsonObject;
    RelativeLayout categorySearch_Info;
    RelativeLayout searchLayout;
    TextView categorySearch_Info_TV;
    /**
     * Set when a search category is picked. populateRecyclerView clears it after showing the
     * filtered list, so it lasts for a single refresh.
     */
    boolean isCategorySearch = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcaster);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Every uncaught exception in the process from now on goes to CrashReportListener rather
        // than only those raised in this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(Broadcaster.this));
        try {
            // Views must be bound first, because the AsyncTasks, the swipe helper and the
            // swipe-down listener all use fields that initViews sets.
            initViews();
            // Starts the chain FetchFromJSON, then RemoveDeletedFileObjects, then the category and
            // list loaders; each step is launched from the previous step's onPostExecute.
            new FetchFromJSON().execute();
            enableSwipeToDeleteAndUndo();
            swipeDownListener();
            // Runs apart from the load chain; it only writes the message icon PNG if it is not
            // already on disk.
            new LogoCreatorForTextMessageTmp().execute();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {

            // The loading indicator stays visible until GetBroadcasterData's onPostExecute hides
            // it, once the list has loaded.
            avi = findViewById(R.id.avi);
            avi.show();
            category_Dropdown = findViewById(R.id.category_Dropdown);
            category_Dropdown.setTypeface(customFont_M);
            category_Dropdown.setSearchTypeFace(customFont_M);

            searchCategory_Dropdown = findViewById(R.id.searchCategory_Dropdown);
            searchCategory_Dropdown.setTypeface(customFont_M);
            searchCategory_Dropdown.setSearchTypeFace(customFont_M);



            // Starts with all seven days; initialise_Form_Layout later replaces this with Monday
            // to Friday whenever the form is opened.
            DATA_Days.clear();
            DATA_Days.add("Sun");
            DATA_Days.add("Mon");
            DATA_Days.add("Tue");
            DATA_Days.add("Wed");
            DATA_Days.add("Thu");
            DATA_Days.add("Fri");
            DATA_Days.add("Sat");

            // Fonts are read from the app's assets folder; a missing file makes createFromAsset
            // throw, and the catch below reports it.
            customFont_B = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
            customFont_L = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
            customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
            customFont_EXO = Typeface.createFromAsset(getAssets(), "fonts/Exo2-Medium.ttf");
            gothic = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
            once_repeat_TV = findViewById(R.id.once_repeat_TV);
            once_repeat_TV.setTypeface(customFont_M);
            date_card = findViewById(R.id.date_card);
            time_card = findViewById(R.id.time_card);
            day = findViewById(R.id.day);
            month = findViewById(R.id.month);
            time = findViewById(R.id.time);
            time_desc = findViewById(R.id.time_desc);
            day.setTypeface(gothic);
            time.setTypeface(gothic);
            month.setTypeface(customFont_L);
            year_TV = findViewById(R.id.year);
            year_TV.setTypeface(customFont_L);
            time_desc.setTypeface(customFont_L);
            details_head = findViewById(R.id.details_head);
            details_head.setTypeface(customFont_B);
            notification_head = findViewById(R.id.notification_head);
            notification_head.setTypeface(customFont_B);
            broadcaster_desc_ET = findViewById(R.id.broadcaster_desc_ET);
            broadcaster_name_ET = findViewById(R.id.broadcaster_name_ET);
            note_for_notification_service = findViewById(R.id.note_for_notification_service);
            note_for_notification_service.setTypeface(customFont_M);
            Backup_head = findViewById(R.id.Backup_head);
            Backup_head.setTypeface(customFont_B);

            show_reminder_checkBox = findViewById(R.id.show_reminder_checkBox);
            save_broadcaster = findViewById(R.id.save_broadcaster);
            save_broadcaster.setTypeface(customFont_M);
            cancel_broadcaster = findViewById(R.id.cancel_broadcaster);
            cancel_broadcaster.setTypeface(customFont_M);
            autoBackupCheckBox = findViewById(R.id.autoBackupCheckBox);

            show_reminder_checkBox_listener();
            autoBackupCheckBox_Listener();

            once_repeat_RL = findViewById(R.id.once_repeat_RL);
            time_date_LL = findViewById(R.id.time_date_LL);
            autostart_RL = findViewById(R.id.autostart_RL);

            createNew_Broadcaster_SV = findViewById(R.id.createNew_Broadcaster_SV);
            broadcaster_Listview = findViewById(R.id.broadcaster_Listview);

            // Needs the day, month, year and time views bound above, since it writes the current
            // date and time into them.
            setTimeDate();

            header_text = findViewById(R.id.header_text);
            header_text.setTypeface(gothic);
            fabs_menu = findViewById(R.id.fabs_menu);
            addBroadcaster = findViewById(R.id.addBroadcaster);
            weekdays = findViewById(R.id.weekdays);
            weekdaysListener();

            // Picker day numbers run from 1 for Sunday to 7 for Saturday (see weekdaysListener),
            // so 2 to 6 pre-select Monday to Friday.
            ArrayList<Integer> days = new ArrayList<>();
            days.add(2);
            days.add(3);
            days.add(4);
            days.add(5);
            days.add(6);

            weekdays.setSelectedDays(days);

            recyclerView = findViewById(R.id.recyclerView);
            rootLayout = findViewById(R.id.rootLayout);

            add_broadcaster_head = findViewById(R.id.add_broadcaster_head);
            add_broadcaster_head.setTypeface(customFont_L);

            noteForAddBroadcaster_STATUS = findViewById(R.id.noteForAddBroadcaster_STATUS);
            noteForAddBroadcaster_STATUS.setTypeface(customFont_M);

            status_thumb = findViewById(R.id.status_thumb);

            add_broadcaster_thumb = findViewById(R.id.add_broadcaster_thumb);

            addBroadcaster_Layout = findViewById(R.id.addBroadcaster_Layout);

            category_Dropdown_listener();

            search_category_Dropdown_listener();
            // categories_list is still empty at this point, because only initialise_Form_Layout
            // fills it; GetCategoryData later replaces the items with All_category_list.
            searchCategory_Dropdown.setItem(categories_list);

            search_category_ET = findViewById(R.id.search_category_ET);
            search_category_ET.setTypeface(customFont_M);

            search_category_ET_Listener();

            category_icon_search = findViewById(R.id.category_icon_search);
            category_icon_search_listener();

            no_broadcast_found_info = findViewById(R.id.no_broadcast_found_info);
            no_broadcast_found_info.setTypeface(customFont_M);

            categorySearch_Info = findViewById(R.id.categorySearch_Info);
            categorySearch_Info_TV = findViewById(R.id.categorySearch_Info_TV);
            categorySearch_Info_TV.setTypeface(customFont_M);
            searchLayout = findViewById(R.id.searchLayout);

            autoStart_Head = findViewById(R.id.autoStart_Head);
            autoStart_Head.setTypeface(customFont_B);

            autoStart_desc = findViewById(R.id.autoStart_desc);
            autoStart_desc.setTypeface(customFont_B);

            allowAutostart_Btn_TV = findViewById(R.id.allowAutostart_Btn_TV);
            allowAutostart_Btn_TV.setTypeface(customFont_B);

            general_note_for_notification_service = findViewById(R.id.general_note_for_notification_service);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    public void openBroadcasterSettings(View view) {
        DoubleClickPreventer.preventTwoClick(view);
        try {
            startActivity(new Intent(Broadcaster.this, BroadcasterSettings.class));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    public void openTimePicker(View view) {

        try {
            TimePickerDialog timePickerDialog;
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            System.out.println("hour: " + hour);
            System.out.println("currentHours_Time_24hrs: " + currentHours_Time_24hrs);
            // The dialog opens at the last chosen or current time, not at the hour read just
            // above, and false puts it in 12-hour mode.
            timePickerDialog = new TimePickerDialog(Broadcaster.this, this, currentHours_Time_24hrs, currentMinutes_Time,
                    false);
            timePickerDialog.show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        try {
            // Today's calendar with the chosen hour and minute. For 14:05 this gives 24-hour value
            // 14, 12-hour value 2 (from "02"), minute 5, shown time "02:05" with the marker "PM",
            // SelectedTime_TimePicker "14:05" and DATA_Time "02:05:PM".
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Formats use the default locale, so the AM/PM text placed in time_desc and DATA_Time
            // follows the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:aa", Locale.getDefault());
            SimpleDateFormat time_desc_SDF = new SimpleDateFormat("aa", Locale.getDefault());
            SimpleDateFormat time12HRS = new SimpleDateFormat("hh:mm", Locale.getDefault());
            SimpleDateFormat time24HRS = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat currentHours_Time_24hrs_SDF = new SimpleDateFormat("HH", Locale.getDefault());
            SimpleDateFormat currentHours_Time_12hrs_SDF = new SimpleDateFormat("hh", Locale.getDefault());
            SimpleDateFormat currentMinutes_Time_SDF = new SimpleDateFormat("mm", Locale.getDefault());
            currentHours_Time_24hrs = Integer.parseInt(currentHours_Time_24hrs_SDF.format(calendar.getTime()));
            currentHours_Time_12hrs = Integer.parseInt(currentHours_Time_12hrs_SDF.format(calendar.getTime()));
            currentMinutes_Time = Integer.parseInt(currentMinutes_Time_SDF.format(calendar.getTime()));
            String time_desc_str = time_desc_SDF.format(calendar.getTime());
            String time_24Hr = time24HRS.format(calendar.getTime());
            String time_12Hr = time12HRS.format(calendar.getTime());
            time.setText(time_12Hr);
            time_desc.setText(time_desc_str);
            // saveBroadcaster compares this HH:mm value with the present time for same-day "Once"
            // reminders; only this method sets it.
            SelectedTime_TimePicker = time_24Hr;
            DATA_Time = sdf.format(calendar.getTime()).toString();

        } catch (NumberFormatException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    public void openBroadcasterInfo(View view) {
        try {
            BrowserHelper browserHelper = new BrowserHelper(Broadcaster.this);
            // Hands the video link constant to BrowserHelper, which does the opening.
            browserHelper.openUrl(Constants.CRADO_WHATSAPPTOOLKIT_YOUTUBE_VIDEO_BROADCASTER);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster.this);
            e.printStackTrace();
        }
    }

    private void category_icon_search_listener() {
        // The same icon closes an active text search or, when no search is active, opens the
        // category dropdown.
        category_icon_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing focus runs the focus listener, which resets isSearching and the icon;
                // setText("") then fires the text watcher, which filters with an empty string and
                // refreshes the list.
                if (isSearching) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_category_ET.getWindowToken(), 0);
                    search_category_ET.clearFocus();
                    search_category_ET.setText("");
                    searchText = "";
                    try {
                        populateRecyclerView();
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                } else if (!isSearching) {
                    Toast.makeText(getApplicationContext(), "Search Category", Toast.LENGTH_SHORT).show();
                    // The dropdown is refreshed from All_category_list each time so it shows
                    // categories added or removed since the last load.
                    searchCategory_Dropdown.setItem(All_category_list);
                    searchCategory_Dropdown.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void search_category_ET_Listener() {
        search_category_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus alone switches search mode: gaining it hides the category dropdown and
                // marks a text search, losing it brings the dropdown back.
                if (hasFocus)   //when got focus
                {
                    category_icon_search.setBackgroundResource(R.drawable.close_search_semidark);
                    searchCategory_Dropdown.setVisibility(View.GONE);
                    isSearching = true;
                } else // this means that we've just lost focus
                {
                    category_icon_search.setBackgroundResource(R.drawable.category_tag_icon_search);
                    searchCategory_Dropdown.setVisibility(View.VISIBLE);
                    isSearching = false;
                }
            }
        });

        search_category_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                System.out.println(charSequence + " - " + count);
                // Every keystroke rebuilds searchObject from wholeBroadcasterDetailsJsonObject and
                // replaces the adapter; there is no delay or debounce between keystrokes.
                searchText = String.valueOf(charSequence);

                try {
                    filterBroadcasts(searchText);
                    populateRecyclerView();
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
    }


    private void category_Dropdown_listener() {
        category_Dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Add New Category" placeholder; picking it shows
                // broadcaster_desc_ET, where the new category name is typed, and moves the
                // keyboard there.
                if (position == 0) {
                    broadcaster_desc_ET.setVisibility(View.VISIBLE);
                    isNewCategory = true;
                    System.out.println("Getting focus to ET");
                    try {
                        broadcaster_desc_ET.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(broadcaster_desc_ET, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                } else {
                    broadcaster_desc_ET.setVisibility(View.GONE);
                    // Any other position indexes categories_list directly, which holds because the
                    // dropdown was filled from that same list with the placeholder at index 0.
                    DATA_Category = categories_list.get(position);
                    isNewCategory = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void search_category_Dropdown_listener(){

        searchCategory_Dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The flag must be set before populateRecyclerView so that the call shows
                // searchObject; populateRecyclerView clears it again afterwards.
                isCategorySearch = true;
                try {
                    System.out.println("Searching for "+All_category_list.get(position) );
                    filterCategory(All_category_list.get(position));
                    populateRecyclerView();
                } catch (JSONException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }

                // The banner "Showing results for X" replaces the search bar until
                // closeCategoryFilter or onNothingSelected swaps them back.
                categorySearch_Info.setVisibility(View.VISIBLE);
                categorySearch_Info_TV.setText("Showing results for "+All_category_list.get(position));
                searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                isCategorySearch = false;
                categorySearch_Info.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    public void closeCategoryFilter(View view) {
        categorySearch_Info.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        try {
            // Leaving the category filter reloads the whole store from Broadcaster_JSON instead of
            // reusing the cached object, so the list matches what is on disk.
            wholeBroadcasterDetailsJsonObject = Broadcaster_JSON.getBroadcastDetailsAsJsonObject();
            mAdapter = new RecyclerViewAdapter(wholeBroadcasterDetailsJsonObject);
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

    private void autoBackupCheckBox_Listener() {
        autoBackupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DATA_isAutoBackupRequired = true;
                } else {
                    DATA_isAutoBackupRequired = false;
                }
            }
        });

    }

    private void show_reminder_checkBox_listener() {

        show_reminder_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the reminder on shows the mode, date/time and notice rows;
                // isBlacklistedManufactures decides whether the autostart panel or the general
                // notice is also shown.
                if (isChecked) {
                    DATA_remindMe = true;
                    once_repeat_RL.setVisibility(View.VISIBLE);
                    time_date_LL.setVisibility(View.VISIBLE);
                    note_for_notification_service.setVisibility(View.VISIBLE);
                    if (isBlacklistedManufactures())
                        autostart_RL.setVisibility(View.VISIBLE);
                    else
                        general_note_for_notification_service.setVisibility(View.VISIBLE);

                } else {
                    DATA_remindMe = false;
                    once_repeat_RL.setVisibility(View.GONE);
                    time_date_LL.setVisibility(View.GONE);
                    // The weekday picker is hidden on uncheck but not shown again on check;
                    // Once_OR_Repeat or populateForm decides that from the reminder mode.
                    weekdays.setVisibility(View.GONE);
                    note_for_notification_service.setVisibility(View.GONE);
                    if (isBlacklistedManufactures())
                        autostart_RL.setVisibility(View.GONE);
                    else
                        general_note_for_notification_service.setVisibility(View.GONE);
                }
            }
        });

    }

    private void setTimeDate() {
        try {
            // The pattern "yyyy/MM/dd hh:mm:ss aa" is split on spaces and then on "/" and ":". At
            // 09:07:33 AM the time parts are "09", "07" and "33": the view shows "09:07" and
            // DATA_Time becomes "9:07:AM".
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa");
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            System.out.println(dateFormat.format(date));
            String date_time_amPM = dateFormat.format(calendar.getTime()).toString();
            String date_time[] = date_time_amPM.split(" ");
            String date_time_str = date_time[0];
            String dateParts[] = date_time_str.split("/");
            day.setText(dateParts[2]);
            // Month text is 1-based ("03"), so 1 is subtracted to get the 0-based index
            // getMonthName expects.
            month.setText(getMonthName(Integer.parseInt(dateParts[1]) - 1));
            year_TV.setText(dateParts[0]);

            String time_str = date_time[1];
            String time_only[] = time_str.split(":");
            time.setText(time_only[0] + ":" + time_only[1]);
            time_desc.setText(date_time[2]);

            // The leading zero of a 12-hour value such as "09" is dropped so DATA_Time and
            // currentHours_Time_12hrs use "9".
            if (time_only[0].charAt(0) == '0')
                time_only[0] = time_only[0].substring(1);

            System.out.println("Today Date: " + dateParts[2]);
            System.out.println("month: " + dateParts[1]);
            System.out.println("year: " + dateParts[0]);
            System.out.println("Time: " + time_only[0] + ":" + time_only[1]);
            System.out.println("time_desc: " + date_time[2]);

            currentHours_Time_12hrs = Integer.parseInt(time_only[0]);
            currentMinutes_Time = Integer.parseInt(time_only[1]);
            currentPM_AM_Time = date_time[2];
            // currentDate is the reference "today" that saveBroadcaster uses to reject past dates
            // and to decide whether the past-time check applies; DATA_Date starts equal to it.
            currentDate = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

            DATA_Time = time_only[0] + ":" + time_only[1] + ":" + date_time[2];
            DATA_Date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

            // A separate 24-hour reading seeds openTimePicker, since the 12-hour parts above
            // cannot tell 9 AM from 9 PM.
            SimpleDateFormat currentHours_Time_24hrs_SDF = new SimpleDateFormat("HH");
            currentHours_Time_24hrs = Integer.parseInt(currentHours_Time_24hrs_SDF.format(Calendar.getInstance().getTime()));
            System.out.println("currentHours_Time_24hrs: " + currentHours_Time_24hrs);

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

    /**
     * Takes a 0-based month index into the default locale's month names, so 0 gives the first
     * month and callers subtract 1 from a 1-based month.
     */
    public String getMonthName(int monthIndex) {
        String monthString;
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        monthString = months[monthIndex].toString();
        return monthString;
    }

    WeekdaysPicker weekdays;


    private void weekdaysListener() {
        weekdays.setOnWeekdaysChangeListener(new OnWeekdaysChangeListener() {

            @Override
            public void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays) {


                // DATA_Days is rebuilt from the full current selection on every change, in the
                // order the picker reports it. Numbers 1 to 7 map to Sun to Sat, and any other
                // value is skipped.
                DATA_Days.clear();

                for (int i = 0; i < selectedDays.size(); i++) {
                    if (selectedDays.get(i) == 1) {
                        DATA_Days.add("Sun");
                    } else if (selectedDays.get(i) == 2) {
                        DATA_Days.add("Mon");
                    } else if (selectedDays.get(i) == 3) {
                        DATA_Days.add("Tue");
                    } else if (selectedDays.get(i) == 4) {
                        DATA_Days.add("Wed");
                    } else if (selectedDays.get(i) == 5) {
                        DATA_Days.add("Thu");
                    } else if (selectedDays.get(i) == 6) {
                        DATA_Days.add("Fri");
                    } else if (selectedDays.get(i) == 7) {
                        DATA_Days.add("Sat");
                    }
                }

                System.out.println("ORG: " + selectedDays);
                System.out.println("CON: " + DATA_Days);
            }
        });
    }

    public void addNewBroadcaster(View view) {
        // saveBroadcaster disables the save button after a valid submit, so opening a fresh form
        // must enable it again.
        save_broadcaster.setClickable(true);
        save_broadcaster.setEnabled(true);
        broadcaster_Listview.setVisibility(View.GONE);
        createNew_Broadcaster_SV.setVisibility(View.VISIBLE);
        // The form slides in from 900 pixels below its place over 200 ms.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 900, 0);  // animate the layout to visible form
        animate.setDuration(200);
        createNew_Broadcaster_SV.setAnimation(animate);
        addBroadcaster.setVisibility(View.GONE);
        if (isUpdatingForm)
            save_broadcaster.setText("Update");
        else
            save_broadcaster.setText("Save");

        // Forms opened here or by populateForm mark the broadcaster as a status broadcaster;
        // populateForm then overwrites the value with the stored one.
        DATA_isStatusBroadcaster = true;
        addBroadcaster_Layout.setVisibility(View.GONE);
        // Resets every field and DATA_ value so nothing from an earlier edit remains in the new
        // form.
        initialise_Form_Layout();
        no_broadcast_found_info.setVisibility(View.GONE);

    }

    private void initialise_Form_Layout() {

        // Same Monday-to-Friday default as initViews, applied both to the picker and to DATA_Days
        // below so the two agree.
        ArrayList<Integer> days = new ArrayList<>();
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);


        once_repeat_TV.setText("Once");
        date_card.setVisibility(View.VISIBLE);
        time_card.setVisibility(View.VISIBLE);
        weekdays.setSelectedDays(days);
        // Resets the shown date and time, DATA_Date, DATA_Time and currentDate to now.
        setTimeDate();
        broadcaster_name_ET.setText("");
        broadcaster_desc_ET.setText("");
        broadcaster_desc_ET.setVisibility(View.GONE);
        // Unchecking fires the checkbox listener only when the box was checked, which then hides
        // the reminder rows and resets DATA_remindMe.
        show_reminder_checkBox.setChecked(false);
        autoBackupCheckBox.setChecked(false);
        once_repeat_TV.setText("Once");
        DATA_Days.clear();
        DATA_Days.add("Mon");
        DATA_Days.add("Tue");
        DATA_Days.add("Wed");
        DATA_Days.add("Thu");
        DATA_Days.add("Fri");
        DATA_reminderMode = "Once";
        DATA_remindMe = false;
        DATA_isAutoBackupRequired = false;

        //Category--------------
        categories_list.clear();
        // The placeholder must come first, because category_Dropdown_listener treats position 0 as
        // "add new" and any other position as an index into this list.
        categories_list.add("Add New Category");
        try {
            // If reading categories fails, the dropdown holds only the placeholder, so the user
            // must type a new category.
            categories_list.addAll(Broadcaster_JSON.getCategories());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
            System.out.println("Error geting Categories");
        }
        category_Dropdown.setItem(categories_list);
        isNewCategory = false;
        //Category--------------

    }


    private void populateRecyclerView() throws JSONException {


        // Three cases: a category filter shows searchObject once and clears its flag, a text
        // search shows searchObject, and otherwise the full store is reloaded from disk.
        if (isSearching || isCategorySearch) {
            if (isCategorySearch) {
                System.out.println("GIVING FILTERED CATEGORY");
                try {
                    mAdapter = new RecyclerViewAdapter(searchObject);
                    // Setting the pool size for view type 0 to zero stops RecyclerView from
                    // keeping spare row views, so each bound row gets a newly created view.
                    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
                isCategorySearch = false;
            } else if (isSearching) {
                System.out.println("GIVING FILTERED DATA");
                try {
                    mAdapter = new RecyclerViewAdapter(searchObject);
                    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
            }
        } else if (!isSearching && !isCategorySearch) {
            try {
                // The unfiltered view always re-reads the store, so a list shown after a save or
                // delete reflects the file, not the cached object.
                wholeBroadcasterDetailsJsonObject = Broadcaster_JSON.getBroadcastDetailsAsJsonObject();
                System.out.println("GIVING ORIGINAL DATA " + isSearching + " " + isCategorySearch);
                mAdapter = new RecyclerViewAdapter(wholeBroadcasterDetailsJsonObject);
                recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
                recyclerView.setAdapter(mAdapter);
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
        }
    }

    private void enableSwipeToDeleteAndUndo() {
        SwipeToDelete swipeToDeleteCallback = new SwipeToDelete(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                System.out.println("INT: " + direction);
                // A left swipe asks before deleting; a right swipe opens the row in the edit form.
                if (direction == ItemTouchHelper.LEFT) {
                    // Build an AlertDialog
                    AlertDialog.Builder askDeletion = new AlertDialog.Builder(Broadcaster.this);
                    askDeletion.setTitle("Delete Broadcaster");
                    askDeletion.setMessage("All files in the broadcaster will be deleted and can't be reverted. Agree?");
                    askDeletion.setPositiveButton("Agree and delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The position is read when the user confirms, not when the swipe
                            // happens, since the dialog waits for a choice.
                            final int position = viewHolder.getAdapterPosition();
                            // While a search or category filter is shown, the row's position is
                            // not its place in the stored list, so that place is found by its id.
                            final int storedPosition = getStoredPosition(position);
                            // The string "null" marks an entry with no scheduled reminder; any
                            // other value is parsed as a WorkManager UUID and that job is
                            // cancelled before the entry is deleted.
                            String thisWorkManagerID = Broadcaster_JSON.getCurrentRemainderWorkIdUsingPosition(storedPosition);
                            System.out.println("WorkId:" + thisWorkManagerID.equals("null"));
                            if (!thisWorkManagerID.trim().equals("null")) {
                                UUID workId = UUID.fromString(thisWorkManagerID);
                                WorkManager.getInstance(App.getAppContext()).cancelWorkById(workId);
                            }
                            try {
                                // The row is removed from the adapter by its shown position, while
                                // the store is changed at storedPosition, which can differ when a
                                // filter is active.
                                mAdapter.removeItem(position);
                                mAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                e.printStackTrace();
                            }

                            try {
                                Broadcaster_JSON.deleteBroadcaster(storedPosition);
                                wholeBroadcasterDetailsJsonObject = Broadcaster_JSON.getBroadcastDetailsAsJsonObject();
                            } catch (JSONException | IOException e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                e.printStackTrace();
                            }

                            //Search Category -------
                            All_category_list.clear();
                            try {
                                // The search dropdown is rebuilt from the store after the delete,
                                // so it matches the categories still saved.
                                All_category_list.addAll(Broadcaster_JSON.getCategories());
                                searchCategory_Dropdown.setItem(All_category_list);
                            } catch (Exception e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                e.printStackTrace();
                                System.out.println("Error geting Categories");
                            }
                            //Search Category -------
                        }
                    });
                    askDeletion.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling puts the swiped-away row back through the adapter.
                            mAdapter.restoreItem();
                        }
                    });
                    AlertDialog askDeletionAlertDialog = askDeletion.create();
                    // The dialog cannot be dismissed by back or an outside tap, so the swiped row
                    // always ends in either a delete or a restore.
                    askDeletionAlertDialog.setCancelable(false);
                    askDeletionAlertDialog.show();
                } else if (direction == ItemTouchHelper.RIGHT) {
                    try {
                        save_broadcaster.setClickable(true);
                        save_broadcaster.setEnabled(true);
                        // A right swipe opens the edit form for the row's id and then restores the
                        // row, since the swipe should not remove it.
                        populateForm_andOpen(RecyclerViewAdapter.getId(viewHolder.getAdapterPosition()));
                        mAdapter.restoreItem();
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                }
            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Index in the stored "broadcasts" array of the broadcaster shown at this row of the list.
     */
    private int getStoredPosition(int row) {
        try {
            // Searches the stored array linearly for a matching "id" and returns -1 when none
            // matches or JSON reading fails. A name filter lists matches last to first, so row 0
            // of three matches can be stored index 2.
            String id = RecyclerViewAdapter.getId(row);
            JSONArray stored = Broadcaster_JSON.getBroadcastDetailsAsJsonObject().getJSONArray("broadcasts");
            for (int i = 0; i < stored.length(); i++)
                if (stored.getJSONObject(i).getString("id").equals(id))
                    return i;
        } catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        }
        return -1;
    }

    public void goBack(View view) {
        // Back, in code and from the button, goes to HomeActivity through ActivityTransitionStyle
        // instead of the default back behaviour.
        new ActivityTransitionStyle().animateAndMakeTransition(this, HomeActivity.class);
    }

    @Override
    public void onBackPressed() {
        new ActivityTransitionStyle().animateAndMakeTransition(Broadcaster.this, HomeActivity.class);
    }

    public void openDatePicker(View view) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePickerDialog months are 0-based, so 1 is added before display and
                        // storage.
                        int month_int = monthOfYear + 1;

                        day.setText(String.valueOf(dayOfMonth));

                        String[] month_arr = {"January", "February", "March", "April", "May", "June",
                                "July", "August", "September", "October", "November", "December"};

                        month.setText(month_arr[month_int - 1]);
                        year_TV.setText(String.valueOf(year));

                        // Parts are not zero-padded; the fifth day of the third month gives "5-3-"
                        // plus the year. SimpleDateFormat parsing ignores the pattern's digit
                        // count, so "dd-MM-yyyy" still reads it when saveBroadcaster compares
                        // dates.
                        DATA_Date = dayOfMonth + "-" + month_int + "-" + year;
                        Toast.makeText(getApplicationContext(), "" + DATA_Date, Toast.LENGTH_SHORT).show();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public void Once_OR_Repeat(View view) {
        String[] once_dialog_option = {"Once", "Repeat"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(once_dialog_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Once" shows the date card and hides the weekday picker, "Repeat" does the
                // opposite; the time card stays visible in both modes.
                if (which == 0) {
                    DATA_reminderMode = "Once";
                    once_repeat_TV.setText("Once");
                    date_card.setVisibility(View.VISIBLE);
                    weekdays.setVisibility(View.GONE);

                } else if (which == 1) {
                    DATA_reminderMode = "Repeat";
                    once_repeat_TV.setText("Repeat");
                    date_card.setVisibility(View.GONE);
                    weekdays.setVisibility(View.VISIBLE);
                }
            }
        });

        builder.show();
    }

    public void clearFocusEditText(View view) {
        closeKeyboard();
    }


    /**
     * HH:mm text of the last time chosen in the picker; it stays empty until onTimeSet runs at
     * least once.
     */
    String SelectedTime_TimePicker = "";

    public void saveBroadcaster(View v) {

        ClickEffectBouncer.animate(getApplicationContext(), save_broadcaster);

        try {
            closeKeyboard();

            System.out.println("DATA_remindMe: " + DATA_remindMe);

            boolean isOk = true;
            // The name is trimmed, and a newly typed category is trimmed and upper-cased, so
            // "work" is stored as "WORK".
            DATA_Name = broadcaster_name_ET.getText().toString().trim();
            DATA_New_Category = broadcaster_desc_ET.getText().toString().trim().toUpperCase();

            // Only one of the name and category messages can appear. The reminder checks below
            // still run and can add more messages, since isOk is checked only at the end.
            if (DATA_Name.trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter broadcast name", Toast.LENGTH_SHORT).show();
                isOk = false;
            } else if (isNewCategory) {
                if (DATA_New_Category.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter new category", Toast.LENGTH_SHORT).show();
                    isOk = false;
                }
            } else if (!isNewCategory) {
                // A missing category, an empty string and the text "null" are all treated as no
                // selection.
                if (DATA_Category == null || DATA_Category.equals("") || DATA_Category.equals("null")) {
                    Toast.makeText(getApplicationContext(), "Select Category", Toast.LENGTH_SHORT).show();
                    isOk = false;
                }
            }


            // Once =>date
            if (DATA_remindMe) {
                System.out.println("Step1");
                if (DATA_reminderMode.trim().equals("Once")) {
                    System.out.println("Step11");
                    // A "Once" reminder fails here only when both time and date are empty;
                    // setTimeDate normally fills both.
                    if ((DATA_Time == null || DATA_Time.equals("") || DATA_Time.equals("null"))) {
                        if ((DATA_Date == null || DATA_Date.equals("") || DATA_Date.equals("null"))) {
                            Toast.makeText(getApplicationContext(), "Provide either Date or Time details", Toast.LENGTH_SHORT).show();
                            isOk = false;
                        }
                    }

                } else {
                    System.out.println("Step12");
                    // A "Repeat" reminder fails only when the time is empty and no weekday is
                    // selected.
                    if ( (DATA_Time == null || DATA_Time.equals("") || DATA_Time.equals("null")) && (DATA_Days.size() == 0)) {
                        Toast.makeText(getApplicationContext(), "Provide either Date or Time", Toast.LENGTH_SHORT).show();
                        isOk = false;
                    }
                }

                //if time passed time entered----
                if (DATA_reminderMode.trim().equals("Once")) {
                    System.out.println("Past time validation");
                    try {
                        // The past-time check runs only when the chosen date equals today; later
                        // dates skip it.
                        if (new SimpleDateFormat("dd-MM-yyyy").parse(currentDate).equals(new SimpleDateFormat("dd-MM-yyyy").parse(DATA_Date))) {
                            System.out.println("Past time validation- Step0");
                            Date c = new Date();
                            // Times are compared as HH:mm parsed on the same day. At 14:30 a
                            // chosen "14:05" is earlier and is rejected; a time equal to the
                            // present minute passes, since after() is false.
                            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                            String formattedDate = df.format(c);
                            System.out.println("Right now time: " + formattedDate);
                            System.out.println("Spinner selected time: " + SelectedTime_TimePicker);
                            try {
                                if (!TextUtils.isEmpty(SelectedTime_TimePicker)) {
                                    System.out.println("Past time validation - Step1");
                                    if (df.parse(formattedDate).after(df.parse(SelectedTime_TimePicker))) {
                                        System.out.println("Past time validation - Step2");
                                        Toast.makeText(getApplicationContext(), "Provide future time from now", Toast.LENGTH_SHORT).show();
                                        isOk = false;
                                    }
                                } else {
                                    System.out.println("Past time validation - Step3");
                                    isOk = false;
                                    Toast.makeText(getApplicationContext(), "Provide future time from now", Toast.LENGTH_SHORT).show();
                                }
                            } catch (java.text.ParseException e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                e.printStackTrace();
                                isOk = false;
                            }
                        }
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                }
                //if time passed ----
                if (DATA_reminderMode.trim().equals("Once")) {
                    System.out.println("Past DATE validation");
                    try {
                        Date currentDate_Date = new SimpleDateFormat("dd-MM-yyyy").parse(currentDate);
                        // Only dates strictly before today are rejected, so a reminder for today
                        // passes this check.
                        if (new SimpleDateFormat("dd-MM-yyyy").parse(DATA_Date).before(currentDate_Date)) {
                            System.out.println("Past DATE validation - Step1");
                            Toast.makeText(getApplicationContext(), "Provide present/future date from now", Toast.LENGTH_SHORT).show();
                            isOk = false;
                        }

                    } catch (ParseException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                }

            }

            // On any failed check the form stays open with the entered values, and the save button
            // stays enabled.
            if (!isOk)
                return;

            // The button stays disabled after a valid submit until addNewBroadcaster or a right
            // swipe enables it again.
            save_broadcaster.setEnabled(false);
            save_broadcaster.setClickable(false);


            System.out.println("Name: " + DATA_Name);
            System.out.println("New Catgpry: " + DATA_New_Category);
            System.out.println("reminderMode: " + DATA_reminderMode);
            System.out.println("Remind Me: " + DATA_remindMe);
            System.out.println("Time: " + DATA_Time);
            System.out.println("Date: " + DATA_Date);
            System.out.println("Days: " + DATA_Days);
            System.out.println("isAutoBackupRequired: " + DATA_isAutoBackupRequired);
            System.out.println("isStatusBroadcaster: " + DATA_isStatusBroadcaster);
            System.out.println("WorkManagerID: " + DATA_WorkManagerID);

            if (isUpdatingForm)
                System.out.println("***UPDATE FORM*****");

            try {
                if (isUpdatingForm) {

                    // The update happens only when the store file exists; if it does not, nothing
                    // is written and the code goes on to refresh the category list.
                    if (Broadcaster_JSON.getJsonFile_Availability()) {
                        try {
                            if (isNewCategory)
                                Broadcaster_JSON.addCategories(DATA_New_Category);

                            String category = isNewCategory ? DATA_New_Category.trim() : DATA_Category.trim();

                            // ------------------------------ Remove Previous Remainder --------------------
                            String thisWorkManagerID = Broadcaster_JSON.getCurrentRemainderWorkId(selectedItemID);
                            System.out.println("WorkId:" + thisWorkManagerID.equals("null"));
                            if (!thisWorkManagerID.trim().equals("null")) {
                                UUID workId = UUID.fromString(thisWorkManagerID);
                                WorkManager.getInstance(App.getAppContext()).cancelWorkById(workId);
                            }
                            // ------------------------------Remove Previous Remainder ---------------------

                            Broadcaster_JSON.updateBroadcastDetails(selectedItemID, DATA_Name, "", category, DATA_isStatusBroadcaster, DATA_remindMe, DATA_reminderMode, DATA_Time, DATA_Date, DATA_Days, DATA_isAutoBackupRequired);
                            if (DATA_remindMe) {
                                System.out.println("Remind if");
                                // The Remainder is built only for its effect and not kept; it is
                                // given the same id, date, time and mode that were just stored.
                                new Remainder(Broadcaster.this, selectedItemID, DATA_Date, DATA_Time, DATA_reminderMode);
                            }
                            // The list refresh follows the active search state; the form then
                            // slides 2000 pixels down out of view.
                            populateRecyclerView();
                            Toast.makeText(getApplicationContext(), "Update successful", Toast.LENGTH_SHORT).show();
                            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
                            animate.setDuration(300);
                            createNew_Broadcaster_SV.setAnimation(animate);
                            createNew_Broadcaster_SV.setVisibility(View.GONE);

                        } catch (Exception e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Update unsuccessful!\nTry again", Toast.LENGTH_LONG).show();
                        }
                    }

                } else { //isSaving
                    if (Broadcaster_JSON.getJsonFile_Availability()) {
                        if (isNewCategory)
                            Broadcaster_JSON.addCategories(DATA_New_Category);
                    }
                    if (Broadcaster_JSON.getJsonFile_Availability()) {
                        String category = isNewCategory ? DATA_New_Category.trim() : DATA_Category.trim();
                        // addBroadcaster returns the new entry's id, which both the Remainder and
                        // the files screen opened next need.
                        String newId = Broadcaster_JSON.addBroadcaster(DATA_Name, "", category, DATA_isStatusBroadcaster, DATA_WorkManagerID, DATA_remindMe, DATA_reminderMode, DATA_Time, DATA_Date, DATA_Days, DATA_isAutoBackupRequired);
                        if (DATA_remindMe) {
                            System.out.println("Remind if");
                            new Remainder(Broadcaster.this, newId, DATA_Date, DATA_Time, DATA_reminderMode);
                        }
                        Toast.makeText(getApplicationContext(), "Broadcaster created successfully", Toast.LENGTH_SHORT).show();
                        openCreatedBroadcaster(newId);
                        isNewCategory = false;

                    } else {
                        // When the store file is missing it is created first; this path adds the
                        // broadcaster without a separate addCategories call.
                        Broadcaster_JSON.createJsonFile();
                        String category = isNewCategory ? DATA_New_Category : DATA_Category;
                        String newId = Broadcaster_JSON.addBroadcaster(DATA_Name, "", category, DATA_isStatusBroadcaster, DATA_WorkManagerID, DATA_remindMe, DATA_reminderMode, DATA_Time, DATA_Date, DATA_Days, DATA_isAutoBackupRequired);
                        if (DATA_remindMe) {
                            System.out.println("Remind if");
                            new Remainder(Broadcaster.this, newId, DATA_Date, DATA_Time, DATA_reminderMode);
                        }
                        Toast.makeText(getApplicationContext(), "Broadcaster created successfully", Toast.LENGTH_SHORT).show();
                        openCreatedBroadcaster(newId);
                        isNewCategory = false;
                    }
                }
                // Cleared after either path, so the next form opened by addNewBroadcaster saves a
                // new entry unless populateForm_andOpen sets it again.
                isUpdatingForm = false;

                //Search Category -------
                All_category_list.clear();
                try {
                    All_category_list.addAll(Broadcaster_JSON.getCategories());
                    searchCategory_Dropdown.setItem(All_category_list);
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                    System.out.println("Error geting Categories");
                 }
                //Search Category -------

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                Toast.makeText(getApplicationContext(), "Something went wrong! Try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                isNewCategory = false;
                isUpdatingForm = false;
            }

            //close addform and show listview

            addBroadcaster.setVisibility(View.VISIBLE);
            broadcaster_Listview.setVisibility(View.VISIBLE);
            closeKeyboard();

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

    private void openCreatedBroadcaster(String broadcasterUniqueId){
        Intent in = new Intent(getApplicationContext(), Broadcaster_ViewFiles.class);
        // Files screen reads the broadcaster id from the "broadcaster_id" extra.
        in.putExtra("broadcaster_id", broadcasterUniqueId);
        startActivity(in);
    }

    public void cancelBroadcaster(View view) {

        ClickEffectBouncer.animate(getApplicationContext(), view);
        int totalBroadcasters = 0;
        try {
            // A null cached object or a missing array throws here and leaves the count at 0, which
            // shows the empty-state screen below.
            totalBroadcasters = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts").length();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
        if (totalBroadcasters == 0) {
            closeKeyboard();
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
            animate.setDuration(300);
            createNew_Broadcaster_SV.setAnimation(animate);
            createNew_Broadcaster_SV.setVisibility(View.GONE);
            addBroadcaster.setVisibility(View.VISIBLE);
            showAddBroadcasterInfo(true);
            isUpdatingForm = false;
        } else {
            closeKeyboard();
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
            animate.setDuration(300);
            createNew_Broadcaster_SV.setAnimation(animate);
            createNew_Broadcaster_SV.setVisibility(View.GONE);
            addBroadcaster.setVisibility(View.VISIBLE);
            // With stored entries, the adapter's static dataPresent flag decides between the list
            // and the empty-state screen.
            if (RecyclerViewAdapter.dataPresent)
                broadcaster_Listview.setVisibility(View.VISIBLE);
            else
                showAddBroadcasterInfo(true);
            isUpdatingForm = false;
        }
    }

    public void closeKeyboard() {
        try {
            // The keyboard is hidden only when a form field has focus; with no focused view
            // getCurrentFocus() returns null, and that exception is swallowed below.
            if (getCurrentFocus().getId() == broadcaster_name_ET.getId() || getCurrentFocus().getId() == broadcaster_desc_ET.getId()) { // If the edittext was in focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
            // getCurrentFocus() is null when no view has focus
        }
        // Focus is cleared from both form fields even when the keyboard was not hidden.
        broadcaster_name_ET.clearFocus();
        broadcaster_desc_ET.clearFocus();
    }

    /**
     * Static, and it uses only static view fields, so it needs no activity reference but does need
     * initViews to have run. true shows the empty-state screen, false the list.
     */
    public static void showAddBroadcasterInfo(boolean show) {
        if (show) {
            try {
                System.out.println("Animating...");
                broadcaster_Listview.setVisibility(View.GONE);
                addBroadcaster_Layout.setVisibility(View.VISIBLE);
                // The thumbnail slides up 100 pixels and the heading 150 pixels over the same 300
                // ms, so they arrive one after the other.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 100, 0);   // animate the layout to visible form
                animate.setDuration(300);
                add_broadcaster_thumb.setAnimation(animate);

                animate = new TranslateAnimation(0, 0, 150, 0);   // animate the layout to visible form
                animate.setDuration(300);
                add_broadcaster_head.setAnimation(animate);
                no_broadcast_found_info.setVisibility(View.GONE);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
            }
        } else {

            broadcaster_Listview.setVisibility(View.VISIBLE);
            addBroadcaster_Layout.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the store on a worker thread, then refreshes the list on the UI thread.
     */
    private class GetBroadcasterData extends AsyncTask<String, String, Long> {

        @Override
        protected Long doInBackground(String... strings) {
            try {
                if (Broadcaster_JSON.getJsonFile_Availability()) {
                    try {
                        // The field is written on the worker thread, but it is first read on the
                        // UI thread only after onPostExecute, which runs once the work is done.
                        wholeBroadcasterDetailsJsonObject = Broadcaster_JSON.getBroadcastDetailsAsJsonObject();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                System.out.println("Error geting Broadcaster DAta");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            try {
                avi.hide();
                // In the unfiltered case populateRecyclerView reads the store again, on the UI
                // thread, before setting the adapter.
                populateRecyclerView();
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                System.out.println("Error populating details\n");
                e.printStackTrace();
            }
        }
    }

    private class GetCategoryData extends AsyncTask<String, String, Long> {

        @Override
        protected Long doInBackground(String... strings) {

            //Search Category -------
            All_category_list.clear();
            try {
                All_category_list.addAll(Broadcaster_JSON.getCategories());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchCategory_Dropdown.setItem(All_category_list);
                    }
                });
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                System.out.println("Error geting Categories");
            }
            //Search Category -------

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);

        }
    }

    private class RemoveDeletedFileObjects extends AsyncTask<String, String, Long> {

        @Override
        protected Long doInBackground(String... strings) {
            // The pruning runs only when the store file exists; the loaders are started in
            // onPostExecute whether it succeeded or failed.
            try {
                if (Broadcaster_JSON.getJsonFile_Availability()) {
                    Broadcaster_JSON.removeDeletedLocalFiles();
                }
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                System.out.println("Error removeDeletedLocalFiles");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // Both loaders start only after pruning has finished, so the list and dropdown show
            // the pruned store.
            new GetCategoryData().execute();
            new GetBroadcasterData().execute();
        }
    }

    private class FetchFromJSON extends AsyncTask<String, String, Long> {

        @Override
        protected Long doInBackground(String... strings) {
            try {
                // A missing store file is created here, before any later task reads the store.
                if (!Broadcaster_JSON.getJsonFile_Availability()) {
                    Broadcaster_JSON.createJsonFile();
                }
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                System.out.println("Error creating/checking JSON File");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // The next step runs only when this task has finished, which keeps the file check
            // before the pruning.
            new RemoveDeletedFileObjects().execute();
        }
    }

    public void populateForm_andOpen(String id) {

        // execute() runs onPreExecute at once, which resets the form while isUpdatingForm may
        // still be false. The label update posted from doInBackground runs later, after the two
        // fields below are set, so it shows "Update".
        new populateForm().execute(id);
        isUpdatingForm = true;
        selectedItemID = id;
    }

    /**
     * Opens the form, loads one stored broadcaster by id on a worker thread, and copies its values
     * into the views and the DATA_ fields on the UI thread.
     */
    private class populateForm extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    broadcaster_Listview.setVisibility(View.GONE);
                    createNew_Broadcaster_SV.setVisibility(View.VISIBLE);
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 900, 0);  // animate the layout to visible form
                    animate.setDuration(200);
                    createNew_Broadcaster_SV.setAnimation(animate);
                    addBroadcaster.setVisibility(View.GONE);
                    DATA_isStatusBroadcaster = true;
                    addBroadcaster_Layout.setVisibility(View.GONE);
                    initialise_Form_Layout();
                }
            });

        }


        @Override
        protected JSONObject doInBackground(String... id) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isUpdatingForm)
                        save_broadcaster.setText("Update");
                    else
                        save_broadcaster.setText("Save");
                }
            });
            JSONObject jsonObject = null;
            try {
                // A lookup failure closes the form with a message and returns null, and
                // onPostExecute then takes the null branch.
                jsonObject = Broadcaster_JSON.getBroadcastDetailsObject(id[0]);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        closeForm();
                        System.out.println("Closing form3");
                    }
                });

                jsonObject = null;
            }


            return jsonObject;
        }


        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (jsonObject == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        closeForm();
                        System.out.println("Closing form2");
                    }
                });

            } else {
                try {
                    // Overwrites the true that onPreExecute set with the stored value.
                    DATA_isStatusBroadcaster = jsonObject.getBoolean("isStatusBroadcaster");

                    broadcaster_name_ET.setText(jsonObject.getString("name"));
                    // The entry equal to the stored category is selected, so stored "WORK"
                    // selects "WORK" and not "HOMEWORK".
                    for (int i = 0; i < categories_list.size(); i++) {
                        if (categories_list.get(i).trim().equals(jsonObject.getString("category").trim())) {
                            DATA_Category = jsonObject.getString("category").trim();
                            category_Dropdown.setSelection(i);
                        }
                    }

                    if (jsonObject.getBoolean("remindMe")) {
                        DATA_remindMe = true;
                        // Checking the box fires its listener, which shows the reminder rows
                        // before the mode and time are filled in below.
                        show_reminder_checkBox.setChecked(true);
                        JSONObject remainderDetails_JSON_Object = jsonObject.getJSONObject("reminderDetails");
                        once_repeat_TV.setText(remainderDetails_JSON_Object.getString("reminderMode"));

                        if (remainderDetails_JSON_Object.getString("reminderMode").equals("Once")) {
                            DATA_reminderMode = "Once";
                            once_repeat_TV.setText("Once");
                            date_card.setVisibility(View.VISIBLE);
                            weekdays.setVisibility(View.GONE);
                        } else if (remainderDetails_JSON_Object.getString("reminderMode").equals("Repeat")) {
                            DATA_reminderMode = "Repeat";
                            once_repeat_TV.setText("Repeat");
                            date_card.setVisibility(View.GONE);
                            weekdays.setVisibility(View.VISIBLE);
                        }
                        // Stored time has three ":" parts, hour, minute and marker; "9:07:AM"
                        // shows as "9:07" with "AM". SelectedTime_TimePicker is not set here, so
                        // the same-day past-time check uses the last value onTimeSet stored.
                        DATA_Time = remainderDetails_JSON_Object.getString("reminderTime");
                        String time_only[] = (remainderDetails_JSON_Object.getString("reminderTime")).split(":");
                        time.setText(time_only[0] + ":" + time_only[1]);
                        time_desc.setText(time_only[2]);

                        if (remainderDetails_JSON_Object.getString("reminderMode").equals("Once")) {
                            DATA_Date = remainderDetails_JSON_Object.getString("reminderDate");
                            // Stored date parts are day, month and year; the 1-based month becomes
                            // a month name through getMonthName.
                            String dateParts[] = (remainderDetails_JSON_Object.getString("reminderDate")).split("-");
                            day.setText(dateParts[0]);
                            month.setText(getMonthName(Integer.parseInt(dateParts[1]) - 1));
                            year_TV.setText(dateParts[2]);

                        }

                        if (remainderDetails_JSON_Object.getString("reminderMode").equals("Repeat")) {

                            // day names in picker order, index + 1 gives the picker's day number
                            ArrayList<String> days = new ArrayList<>();
                            days.add("Sun");
                            days.add("Mon");
                            days.add("Tue");
                            days.add("Wed");
                            days.add("Thu");
                            days.add("Fri");
                            days.add("Sat");

                            ArrayList<Integer> dayList = new ArrayList<Integer>();
                            DATA_Days.clear();
                            JSONArray daysArray = remainderDetails_JSON_Object.getJSONArray("reminderDays");
                            for (int i = 0; i < daysArray.length(); i++) {
                                // "Wed" is index 3 in the list above, so it becomes picker day 4;
                                // a name not in the list gives indexOf -1 and so day 0.
                                dayList.add(days.indexOf(daysArray.get(i)) + 1);
                                DATA_Days.add(daysArray.get(i).toString());
                            }
                            weekdays.setSelectedDays(dayList);
                        }

                    } else {
                        DATA_remindMe = false;
                    }

                    if (jsonObject.getBoolean("isAutoBackupRequired")) {
                        autoBackupCheckBox.setChecked(true);
                        DATA_isAutoBackupRequired = true;
                    } else {
                        DATA_isAutoBackupRequired = false;
                        autoBackupCheckBox.setChecked(false);
                    }
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                    System.out.println("Closing form1");
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    closeForm();
                }
            }
        }
    }

    /**
     * Slides the form 2000 pixels down and shows the list again; the form's values and
     * isUpdatingForm are left as they are.
     */
    public void closeForm() {


        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
        animate.setDuration(300);
        createNew_Broadcaster_SV.setAnimation(animate);
        createNew_Broadcaster_SV.setVisibility(View.GONE);
        addBroadcaster.setVisibility(View.VISIBLE);
        broadcaster_Listview.setVisibility(View.VISIBLE);
        closeKeyboard();
    }

    private void filterBroadcasts(String text) throws JSONException {
        // Walks the stored array from last to first and keeps entries whose trimmed, lower-cased
        // name contains the lower-cased text, so results come out in reverse stored order. Typing
        // "ma" keeps both "Family" and "Marketing".
        int totalBroadcasters = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts").length();
        JSONArray wholeBroadcasterDetailsJsonArray = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts");

        searchObject = new JSONObject();
        JSONArray arr = new JSONArray();
        int i = (totalBroadcasters - 1);
        while (i != -1) {
            System.out.println("Iteration " + i);
            JSONObject broadcasterObject = wholeBroadcasterDetailsJsonArray.getJSONObject(i);
            if (broadcasterObject.getString("name").trim().toLowerCase().contains(text.toLowerCase())) {
                System.out.println("Adding " + broadcasterObject.getString("name").trim().toLowerCase());
                arr.put(wholeBroadcasterDetailsJsonArray.get(i));
            }
            i--;
        }
        searchObject.put("broadcasts", arr);

        int filteredDataLength = searchObject.getJSONArray("broadcasts").length();
        System.out.println("FILTERED DATA LENGTH " + filteredDataLength);

        // The "nothing found" notice follows the number of matches; with an empty store it shows
        // even for empty text.
        if (filteredDataLength == 0) {
            no_broadcast_found_info.setVisibility(View.VISIBLE);
        } else {
            no_broadcast_found_info.setVisibility(View.GONE);
        }

        // With empty text every name matches anyway; the cached object itself is used so the list
        // shows it in stored order.
        if (text.length() == 0)
            searchObject = wholeBroadcasterDetailsJsonObject;
    }

    /**
     * Same reverse walk as filterBroadcasts, but it keeps entries whose category equals the given
     * one after trimming and ignoring case, with no substring match.
     */
    private void filterCategory(String category) throws JSONException {
        int totalBroadcasters = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts").length();
        JSONArray wholeBroadcasterDetailsJsonArray = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts");

        searchObject = new JSONObject();
        JSONArray arr = new JSONArray();
        int i = (totalBroadcasters - 1);
        while (i != -1) {
            System.out.println("Iteration " + i);
            JSONObject broadcasterObject = wholeBroadcasterDetailsJsonArray.getJSONObject(i);
            if (broadcasterObject.getString("category").trim().toLowerCase().equals(category.toLowerCase().trim())) {
                System.out.println("Adding " + broadcasterObject.getString("category").trim().toLowerCase());
                arr.put(wholeBroadcasterDetailsJsonArray.get(i));
            }
            i--;
        }
        searchObject.put("broadcasts", arr);

        if (searchObject.getJSONArray("broadcasts").length() == 0) {
            no_broadcast_found_info.setVisibility(View.VISIBLE);
        } else {
            no_broadcast_found_info.setVisibility(View.GONE);
        }


    }

    public void swipeDownListener() {
        // Swiping down on the open form closes it, using the same rules as cancelBroadcaster; the
        // other directions do nothing.
        createNew_Broadcaster_SV.setOnTouchListener(new OnSwipeTouchListener(Broadcaster.this) {
            public void onSwipeTop() {
            }


            public void onSwipeBottom() {
                int totalBroadcasters = 0;
                try {
                    totalBroadcasters = wholeBroadcasterDetailsJsonObject.getJSONArray("broadcasts").length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (totalBroadcasters == 0) {
                    closeKeyboard();
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
                    animate.setDuration(300);
                    createNew_Broadcaster_SV.setAnimation(animate);
                    createNew_Broadcaster_SV.setVisibility(View.GONE);
                    addBroadcaster.setVisibility(View.VISIBLE);
                    showAddBroadcasterInfo(true);
                    isUpdatingForm = false;
                } else {
                    closeKeyboard();
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 2000);
                    animate.setDuration(300);
                    createNew_Broadcaster_SV.setAnimation(animate);
                    createNew_Broadcaster_SV.setVisibility(View.GONE);
                    addBroadcaster.setVisibility(View.VISIBLE);
                    if (RecyclerViewAdapter.dataPresent)
                        broadcaster_Listview.setVisibility(View.VISIBLE);
                    else
                        showAddBroadcasterInfo(true);
                    isUpdatingForm = false;
                }

            }

            public void onSwipeLeft() {
            }

            public void onSwipeRight() {
            }


        });
    }



    public void openAutostartHelperWebsite(View view) {
        // The link is found by resource name at run time through getIdentifier, not through a
        // compiled R field.
        String url = getResources().getString(getResources().getIdentifier("autoStartHelperWebsite", "string", getPackageName()));
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }


    public void getAutostartPermission(View view) {
        // Starts the floating instruction service first, so its guidance is on screen when the
        // settings screen opens.
        Intent in = new Intent(Broadcaster.this, Instructor_Floating_Service.class);
        in.putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_AUTOSTART);
        startService(in);
        getAutostartPermission();
    }

    private void getAutostartPermission() {
        // Picks a vendor settings activity by Build.MANUFACTURER, ignoring case. For any other
        // maker the intent has no target, so startActivity throws and the "autostart not
        // supported" message is shown; the same happens when the named activity is missing on the
        // device.
        String manufacturer = null;
        try {
            Intent intent = new Intent();
            manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
            } else if ("asus".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(android.net.Uri.parse("mobilemanager://function/entry/AutoStart"));
            }
            startActivity(intent);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Toast.makeText(getApplicationContext(), R.string.AutostartNotSupported, Toast.LENGTH_LONG).show();
        }


    }


    public boolean isBlacklistedManufactures() {
        // Checks the same seven manufacturer strings as getAutostartPermission; a true result
        // makes the reminder section show the autostart panel instead of the general notice. Both
        // lists must change together.
        boolean isBlackListedManufacture = false;
        try {
            String manufacturer = null;
            manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            } else if ("asus".equalsIgnoreCase(manufacturer)) {
                isBlackListedManufacture = true;
            }
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        }
        return isBlackListedManufacture;
    }

    private class LogoCreatorForTextMessageTmp extends AsyncTask<String, String, Long> {
        @Override
        protected Long doInBackground(String... strings) {
            // The icon is written only when its file is missing. It is decoded from the
            // message_icon drawable and saved as "message_icon.png" in the store's directory.
            File iconFile = new File(Constants.BROADCASTER_MESSAGE_ICON_FILE_PATH);
            File dir = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION);
            if (!iconFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.message_icon);
                saveBitmapToFile(dir, "message_icon.png", bitmap, Bitmap.CompressFormat.PNG, 100);
            }
            return null;
        }
    }

    boolean saveBitmapToFile(File dir, String fileName, Bitmap bm,
                             Bitmap.CompressFormat format, int quality) {
        // Writes the bitmap into dir under fileName and returns whether it succeeded; the caller
        // ignores the result. PNG output is lossless, so the quality value has no effect for it.
        File imageFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(format, quality, fos);
            fos.close();

            return true;
        } catch (IOException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
            // On an I/O failure the stream is closed if it was opened, so the file handle is not
            // left open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }


}
