/*
 * Shows the entries of a static JSON object's "broadcasts" array as rows in a RecyclerView. The
 * constructor stores that object in JSON_Obj, caches the entry count, and shows or hides the
 * add-broadcaster info on Broadcaster unless a search is running. onBindViewHolder reads each
 * field by position through getters that walk JSON_Obj again on every call. It fills the row's
 * title, category, type icon and reminder line, then wires the row's listeners. A tap opens
 * Broadcaster_ViewFiles with the entry's id, the share icon or share area opens
 * BroadcasterSettings with that id's local files, and a long press shows a hint. removeItem
 * changes the shared array and the cached count together, so both keep matching the rows on
 * screen.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.DoubleClickPreventer;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.text.DateFormatSymbols;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{

    /**
     * Set only when the adapter is built outside a search: true if that list had entries, false if
     * it was empty. Searching leaves the previous value in place.
     */
    public static boolean dataPresent;
    /**
     * Shared by every row of this adapter. onLongClick returns false, so the release after a long
     * press can still deliver a click; this flag makes that one click clear the flag instead of
     * opening the entry.
     */
    boolean isLongPressed = false;

    public RecyclerViewAdapter(JSONObject obj)
    {
        // Assigned before anything else runs, because getSize and every getter, including the
        // static getId, read this static field. Replacing it affects all instances of the adapter.
        JSON_Obj = obj;

        try
        {
            // The item count is set here and lowered by removeItem. getItemCount returns this value
            // rather than re-reading the array.
            dataLength  = getSize(obj);
            System.out.println("DATA LENGTH: " + dataLength);

            // With no entries the add-broadcaster info is shown. During a search it is left alone,
            // so an empty search result does not show it.
            if(dataLength == 0)
            {
                if(!Broadcaster.isSearching)
                {
                    Broadcaster.showAddBroadcasterInfo(true);

                    dataPresent = false;
                }
            }
            else
            {
                if(!Broadcaster.isSearching)
                {
                    Broadcaster.showAddBroadcasterInfo(false);

                    dataPresent = true;
                }
            }
        } catch (JSONException e)
        {
            // If "broadcasts" is missing, dataLength stays 0, the list is empty and the info view
            // is not changed.
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            e.printStackTrace();
        }
    }


    /**
     * The row count reported to the RecyclerView; it is 0 until the constructor's getSize
     * succeeds.
     */
    private int dataLength;
    /**
     * Static, so getId can be called from elsewhere without an adapter instance.
     */
    public static JSONObject JSON_Obj;



    /**
     * Finds each row's views once and applies the fonts, so rebinding only changes text, icons,
     * visibility and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTitle;
        private TextView time, time_desc, head, desc, no_reminder_icon;
        private AutofitTextView days;
        ImageView share_icon, broadcast_Type;
        RelativeLayout shareLayout;
        CardView detailsLayout;

        Typeface gothic, customFont_B,customFont_L, customFont_M;

        public MyViewHolder(View v)
        {

            super(v);
            time = v.findViewById(R.id.time);
            time_desc = v.findViewById(R.id.time_desc);
            head = v.findViewById(R.id.head);
            desc = v.findViewById(R.id.desc);
            days = v.findViewById(R.id.days);
            share_icon = v.findViewById(R.id.share_icon);
            no_reminder_icon = v.findViewById(R.id.no_reminder_icon);
            broadcast_Type = v.findViewById(R.id.broadcast_Type);


            // The code loads googlesans_medium into customFont_L and googlesans_regular into
            // customFont_M. Each new holder loads all four typefaces from assets again.
            customFont_B = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/googlesans_bold.ttf");
            customFont_L = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/googlesans_medium.ttf");
            customFont_M = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/googlesans_regular.ttf");

            gothic = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/GOTHICB.TTF");
            time.setTypeface(gothic);
            time_desc.setTypeface(customFont_L);
            head.setTypeface(customFont_B);
            desc.setTypeface(customFont_M);
            days.setTypeface(customFont_M);


            shareLayout = v.findViewById(R.id.shareLayout);

            detailsLayout = v.findViewById(R.id.detailsLayout);

        }


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches rows itself; passing parent
        // still lets the layout's XML layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.broadcast_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        // Each bind replaces the process-wide default uncaught-exception handler with a new one
        // built from this row's context.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(holder.itemView.getContext()));



        // Compares against the live array length, which removeItem keeps equal to dataLength.
        try
        {
            // Only the last row gets a 400 px bottom margin; a recycled row loses it.
            if(position == (getSize(JSON_Obj)-1))
            {
                setMargins(holder.itemView, 0, 0, 0, 400);
            }
            else
                setMargins(holder.itemView, 0, 0, 0, 0);
        }
        catch (JSONException e)
        {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            e.printStackTrace();
        }

        // Any missing key or parse failure falls through to the outer catch, which hides the whole
        // row. A row that binds is shown, also when its holder was hidden for an earlier entry.
        try
        {
            holder.itemView.setVisibility(View.VISIBLE);
            // Every field is read before any view changes, so a failing getter leaves the row's
            // views untouched and jumps straight to the hide-row catch.
            String name = getName(position);
            String category = getCategory(position);
            String reminderMode = getReminderMode(position);
            boolean remind = remindMe(position);
            String time = getTime(position);
            String date = getDate(position);
            String daysText = getdays(position);
            // The returned value is not kept. The call still throws, and so hides the row, when
            // "isAutoBackupRequired" is missing or is not a boolean.
            isAutoBackupRequired(position);
            boolean isStatusBroadcaster = isStatusBroadcaster(position);
            // Fixed at bind time for the tap listener. The share listeners instead look up the id
            // from the holder's current position when clicked.
            final String id = getId(position);


            holder.head.setText(name);
            holder.desc.setText(category);


            // The else branch clears any status icon a recycled holder still shows from an earlier
            // entry.
            if(isStatusBroadcaster)
            {
                holder.broadcast_Type.setImageResource(R.drawable.status_logo_white);
            }
            else
                holder.broadcast_Type.setImageDrawable(null);

            if(remind)
            {

                try
                {
                    // The reminder time is split into hour, minute and AM/PM parts; for example
                    // "07:30:PM" shows "07:30" with "PM" beside it. Fewer than three parts throws
                    // into the inner catch, which keeps the row visible with whatever text the
                    // holder already had.
                    String[] timeArr = time.split(":");
                    holder.time.setText(timeArr[0] + ":" + timeArr[1]);
                    holder.time_desc.setText(timeArr[2]);
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time_desc.setVisibility(View.VISIBLE);
                    holder.no_reminder_icon.setVisibility(View.GONE);

                    // The comparison is case-sensitive here, while Remainder trims the mode and
                    // ignores case.
                    if(reminderMode.equals("Once"))
                    {

                        // The date is read as day-month-year with a 1-based month. For parts d, 03
                        // and y the text is "Once, d-March-y", using the default locale's month
                        // name.
                        String[] dateArr = date.split("-");

                        StringBuilder str = new StringBuilder();
                        str.append("Once, ").append(dateArr[0]).append("-").append(getMonthName(Integer.parseInt(dateArr[1]) - 1)).append("-").append(dateArr[2]);
                        holder.days.setText(str);

                    }
                    else
                    {
                        // getdays gives "No reminder set" when the reminderDays array is empty.
                        holder.days.setText(daysText);
                    }
                }
                catch (Exception e)
                {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                    e.printStackTrace();
                }
            }
            else
            {
                // Without a reminder, the time views are hidden and the icon is shown; a recycled
                // holder needs both changes because the other branch sets the opposite.
                holder.time.setVisibility(View.GONE);
                holder.time_desc.setVisibility(View.GONE);
                holder.no_reminder_icon.setVisibility(View.VISIBLE);
                holder.days.setText("No reminder");
            }


            holder.share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    DoubleClickPreventer.preventTwoClick(view);

                    try
                    {
                        // getAdapterPosition follows the row after other rows are removed. For a
                        // row that is no longer in the adapter it returns -1, getJSONObject then
                        // throws a JSONException, and the catch below handles it.
                        share(getId(holder.getAdapterPosition()));
                    }
                    catch (JSONException e)
                    {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                        e.printStackTrace();
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A normal tap animates the row and opens the entry's files screen with the id
                    // captured at bind time.
                    if (!isLongPressed)
                    {
                        ClickEffectBouncer.animate(holder.itemView.getContext(), holder.itemView);
                        Intent sendID = new Intent(holder.itemView.getContext(), Broadcaster_ViewFiles.class);
                        sendID.putExtra("broadcaster_id", id);
                        holder.itemView.getContext().startActivity(sendID);

                        // Opening an entry clears the search flag on Broadcaster.
                        Broadcaster.isSearching = false;

                        System.out.println("Sending ID: " + id);
                    }
                    else
                        isLongPressed = false;
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)
                {
                    isLongPressed = true;

                    Toast.makeText(holder.itemView.getContext(), "Swipe left/right for more options", Toast.LENGTH_LONG).show();

                    // Returning false leaves the long press unconsumed, which is why isLongPressed
                    // is needed.
                    return false;
                }
            });

            // The same share action as the icon, but without the DoubleClickPreventer call.
            holder.shareLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    try
                    {
                        share(getId(holder.getAdapterPosition()));
                    }
                    catch (JSONException e)
                    {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e)
        {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());

            System.out.println("Item not added\n" + e);
            e.printStackTrace();

            holder.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Local files for the id come from Broadcaster_JSON. An empty array only shows a toast.
     * Otherwise the array is sent as a JSON string under "UrlArray" inside a bundle stored under
     * "BUNDLE".
     */
    private void share(String id)
    {
        try
        {
            JSONArray localFiles = Broadcaster_JSON.getLocalFilesDetailsJSONArray(id);

            if(localFiles.length() == 0)
                Toast.makeText(App.getAppContext(), "Empty broadcast!", Toast.LENGTH_SHORT).show();
            else
            {
                Intent mIntent = new Intent(App.getAppContext(), BroadcasterSettings.class);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("UrlArray", localFiles.toString());
                mIntent.putExtra("BUNDLE", mBundle);
                App.getAppContext().startActivity(mIntent);
            }
            System.out.println(localFiles);
        }
        catch (JSONException e)
        {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // Returns the cached count, not the array length; the constructor and removeItem keep the
        // two equal.
        return dataLength;
    }

    /**
     * Later entries shift down by one after removal, and the item count drops by one.
     */
    public void removeItem(int position) throws JSONException {
        // The array is changed first, then the count, then the notification, so any rebind
        // triggered by the removal sees matching sizes.
        JSON_Obj.getJSONArray("broadcasts").remove(position);
        dataLength--;
        notifyItemRemoved(position);


        try
        {
            // Unlike the constructor, this updates the info view even while a search is running.
            if(getSize(JSON_Obj) == 0)
            {
                Broadcaster.showAddBroadcasterInfo(true);
            }
            else
            {
                Broadcaster.showAddBroadcasterInfo(false);
            }
        }
        catch (Exception e)
        {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
        }

    }

    /**
     * Changes no data. It only redraws every row from the current JSON_Obj and dataLength, for
     * example to bring back a row that was swiped but not removed.
     */
    public void restoreItem()
    {
        notifyDataSetChanged();
    }


    /**
     * Throws JSONException when obj has no "broadcasts" array.
     */
    public int getSize(JSONObject obj) throws JSONException
    {
        return obj.getJSONArray("broadcasts").length();
    }

    /**
     * Like every field getter below, this throws JSONException when the position is outside the
     * array or the key is missing or has another type.
     */
    public String getName(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getString("name");
    }

    public String getDesc(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getString("description");
    }

    public String getCategory(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getString("category");
    }

    public boolean isStatusBroadcaster(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getBoolean("isStatusBroadcaster");
    }

    public String getReminderMode(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getJSONObject("reminderDetails").getString("reminderMode");
    }

    public boolean remindMe(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getBoolean("remindMe");
    }

    public String getTime(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getJSONObject("reminderDetails").getString("reminderTime");
    }

    public String getDate(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getJSONObject("reminderDetails").getString("reminderDate");
    }

    /**
     * Joins the reminder days with ", ", so ["Mon","Wed"] gives "Mon, Wed"; an empty array gives
     * "No reminder set".
     */
    public String getdays(int position) throws JSONException
    {
        JSONArray reminderDays = JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getJSONObject("reminderDetails").getJSONArray("reminderDays");

        String finalDays = null;
        for(int i=0;i<reminderDays.length();i++)
        {
            if(i == 0)
                finalDays = reminderDays.getString(i);
            else
                finalDays = finalDays+", "+reminderDays.getString(i);
        }

        if(finalDays == null)
            finalDays = "No reminder set";
        return finalDays;
    }

    /**
     * Static so it can be called without an adapter; it reads the static JSON_Obj.
     */
    public static String getId(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getString("id");
    }

    public boolean isAutoBackupRequired(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getBoolean("isAutoBackupRequired");
    }

    public boolean isBackupUpToDate(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getBoolean("isBackupUpToDate");
    }

    public int getDriveFolderID(int position) throws JSONException
    {
        return JSON_Obj.getJSONArray("broadcasts").getJSONObject(position).getInt("driveFolderID");
    }

    /**
     * monthIndex is 0-based, so 2 gives the default locale's name for March. Values outside 0..11 throw.
     */
    public String getMonthName(int monthIndex)
    {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        String month = months[monthIndex].toString();

        return month;
    }

    /**
     * Has no effect unless the row's layout params support margins. requestLayout makes the new
     * margins take effect.
     */
    private void setMargins (View view, int left, int top, int right, int bottom)
    {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
