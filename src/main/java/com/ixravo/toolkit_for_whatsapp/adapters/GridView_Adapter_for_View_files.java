/*
 * Feeds a RecyclerView grid of files and folders for ViewFiles_GridView and runs its multi-select
 * mode. onBindViewHolder picks a thumbnail route from the file's extension and calls back into the
 * activity to load it; for a folder it shows the folder's recursive size and a folder logo
 * instead. A tap opens a folder in a new ViewFiles_GridView or hands a file to the activity. A
 * long press sets the static isLongPressed flag, after which taps toggle each item's checkbox.
 * Checkbox changes keep the static selectedItems and selectedPositions lists and the activity's
 * count label in step, and select() rewrites selectedItems for select-all.
 */
package com.ixravo.toolkit_for_whatsapp.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GridView_Adapter_for_View_files extends RecyclerView.Adapter<GridView_Adapter_for_View_files.MyViewHolder> {

    ViewFiles_GridView viewFilesContext;
    /**
     * Absolute paths of the checked items, added and removed by the checkbox listener and rebuilt
     * by select(). Being static, it is shared with other classes and is not cleared when a new
     * adapter is built.
     */
    public static ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * These static view fields are reassigned in every MyViewHolder constructor, and again at the
     * start of each bind, so the loaders draw into the holder being bound.
     */
    public static ImageView image;
    public static TextView folderSize;
    /**
     * Read by MyViewHolder to pre-check freshly built holders and by select() to choose between
     * filling and clearing the selection; unchecking any box resets it to false.
     */
    public static boolean isSelectAll;
    /**
     * Selection-mode flag set by every long press; while true, taps toggle checkboxes instead of
     * opening files, and nothing in this class sets it back to false.
     */
    public static boolean isLongPressed;
    public static TextView play;
    public static int count = 0;
    public static RelativeLayout fileName_Layout;
    public static TextView fileName_TV;
    public static int currentPosition = 0;
    public static ArrayList<File> new_file_list_static = new ArrayList<>();
    /**
     * Adapter positions of checked items, appended and removed by value alongside selectedItems in
     * the checkbox listener.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    ArrayList<File> new_file_list = new ArrayList<>();

    public GridView_Adapter_for_View_files(ArrayList<File> file_list, ViewFiles_GridView viewFilesContext) {

        System.out.println("Received files in Adapter: " + file_list.size());
        this.new_file_list = file_list;
        // The static field refers to the same list object as new_file_list, until the next adapter
        // (another folder's grid) replaces it. select() builds the select-all list from
        // new_file_list.
        new_file_list_static = file_list;
        this.viewFilesContext = viewFilesContext;

        // Installs a CrashReportListener bound to this activity as the default handler for
        // uncaught exceptions in threads that have no handler of their own; each new adapter
        // replaces the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(viewFilesContext));
    }

    @Override
    public GridView_Adapter_for_View_files.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false: the RecyclerView attaches the item itself, while the parent still
        // supplies layout params for the inflated root.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.files_view_grid_item, viewGroup, false);
        return new GridView_Adapter_for_View_files.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

        // The absolute path is the item's identity: it is shown in the name view, which the
        // checkbox listener reads back as the selection key.
        final String file_path = new_file_list.get(position).getAbsolutePath();
        System.out.println("Processing item in adapter file path: " + file_path);

        // Done on every bind, before any loader call, so the static views refer to this holder's
        // children rather than to the last holder built.
        image = myViewHolder.itemView.findViewById(R.id.imageView);
        play = myViewHolder.itemView.findViewById(R.id.play);
        fileName_Layout = myViewHolder.itemView.findViewById(R.id.fileName_layout);
        fileName_TV = myViewHolder.itemView.findViewById(R.id.fileName_TV);
        folderSize = myViewHolder.itemView.findViewById(R.id.folderSize);

        myViewHolder.name.setText(file_path);

        File file = new File(file_path.toString());

        //get last modified date
        Path path = Paths.get(file_path);

        try {
            FileTime fileTime = Files.getLastModifiedTime(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss");
        String extension = "";

        try {
            // Takes everything from the path's last dot, e.g. /DCIM/IMG_1.JPG gives .JPG; a path
            // with no dot makes substring(-1) throw, so extension stays empty and the file reaches
            // the final else branch.
            extension = file_path.substring(file_path.lastIndexOf("."));
        } catch (Exception e) {
            System.out.println("error " + file_path);
        }

        // Folders show their name and a size from getSize, which walks the whole folder tree on
        // every bind; the logo is left to the activity.
        if (new File(file_path).isDirectory()) {

            folderSize.setVisibility(View.VISIBLE);
            folderSize.setText(getSize(new File(file_path)));

            viewFilesContext.loadFolderLogo();

            fileName_Layout.setVisibility(View.VISIBLE);
            fileName_TV.setText(new File(file_path).getName());

        } else {

            folderSize.setVisibility(View.GONE);

            // Each test lower-cases the extension first, so .JPG and .jpg both go to the image
            // loader.
            if (extension.toLowerCase().equals(".jpg") || extension.toLowerCase().equals(".jpeg") || extension.toLowerCase().equals(".png") || extension.toLowerCase().equals(".webp")) {
                viewFilesContext.loadImageFromGlide(file_path);

            } else if (extension.toLowerCase().equals(".gif")) {
                viewFilesContext.loadGIFFromGlide(file_path);

            } else if (extension.toLowerCase().equals(".mp4") || extension.toLowerCase().equals(".wmv") || extension.toLowerCase().equals(".3gp")) {
                // Videos reuse the GIF loader and additionally reveal the play overlay.
                viewFilesContext.loadGIFFromGlide(file_path);
                play.setVisibility(View.VISIBLE);
            } else if (extension.toLowerCase().equals(".pdf") || extension.toLowerCase().equals(".docx") || extension.toLowerCase().equals(".doc") || extension.toLowerCase().equals(".apk") || extension.toLowerCase().equals(".txt")) {
                fileName_Layout.setVisibility(View.VISIBLE);
                String filename = Paths.get(file_path).getFileName().toString();
                // Cuts the name at its first dot, so report.v2.pdf is labelled report.
                fileName_TV.setText(filename.substring(0, filename.indexOf(".")));
                viewFilesContext.loadOtherFileFormats(file_path);

            } else if (extension.toLowerCase().equals(".mp3") || extension.toLowerCase().equals(".m4a") || extension.toLowerCase().equals(".aac") || extension.toLowerCase().equals(".amr")) {
                fileName_Layout.setVisibility(View.VISIBLE);
                String filename = Paths.get(file_path).getFileName().toString();
                fileName_TV.setText(filename.substring(0, filename.indexOf(".")));
                viewFilesContext.loadOtherFileFormats(file_path);
            } else if (extension.toLowerCase().equals(".zip") || extension.toLowerCase().equals(".ppt") || extension.toLowerCase().equals(".pptx") || extension.toLowerCase().equals(".xls") || extension.toLowerCase().equals(".xlsx") || extension.toLowerCase().equals(".xlw") || extension.toLowerCase().equals(".csv")) {
                fileName_Layout.setVisibility(View.VISIBLE);
                String filename = Paths.get(file_path).getFileName().toString();
                fileName_TV.setText(filename.substring(0, filename.indexOf(".")));
                viewFilesContext.loadOtherFileFormats(file_path);
            } else {

                try {
                    System.out.println("Skipped" + extension);
                    String filename = Paths.get(file_path).getFileName().toString();


                    // For unlisted types, a name with no dot makes indexOf return -1 and substring
                    // throw, which the catch sends to the crash report. A name starting with a
                    // dot, such as .nomedia, has an empty stem and is labelled Unknown file
                    // format.
                    if (filename.substring(0, filename.indexOf(".")).length() != 0) {
                        fileName_Layout.setVisibility(View.VISIBLE);
                        fileName_TV.setText(filename.substring(0, filename.indexOf(".")));
                    } else {
                        fileName_Layout.setVisibility(View.VISIBLE);
                        fileName_TV.setText("Unknown file format");
                    }
                    viewFilesContext.loadOtherFileFormats(file_path);

                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, viewFilesContext);
                }

            }

        }


        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Outside selection mode a tap bounces the cell, then opens a folder as a new grid
                // screen or passes a file and its current adapter position to the activity.
                if (!isLongPressed) {
                    ClickEffectBouncer.animate(myViewHolder.itemView.getContext(), myViewHolder.itemView);
                    if (new File(file_path).isDirectory()) {
                        Intent intent = new Intent(ViewFiles_GridView.context, ViewFiles_GridView.class);
                        intent.putExtra("title", new File(file_path).getName().toUpperCase());
                        intent.putExtra("path", file_path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ViewFiles_GridView.context.startActivity(intent);
                    } else {
                        viewFilesContext.openFile(file_path, myViewHolder.getAdapterPosition());
                    }

                } else {
                    System.out.println("ENABLE");
                    // In selection mode the tap flips the checkbox and hides it when unchecked;
                    // setChecked fires the listener below, which updates the selection lists and
                    // count.
                    if (myViewHolder.select.isChecked()) {
                        myViewHolder.select.setChecked(false);
                        myViewHolder.select.setVisibility(View.GONE);
                    } else {
                        myViewHolder.select.setChecked(true);
                        myViewHolder.select.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Turns on selection mode for all items and reveals this item's checkbox before
                // the activity shows its menu.
                isLongPressed = true;
                myViewHolder.select.setVisibility(View.VISIBLE);

                currentPosition = myViewHolder.getAdapterPosition() - 10;

                try {
                    viewFilesContext.showMenu();
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, viewFilesContext);
                    System.out.println("ERROR :" + e);
                }
                // Returning false leaves the long press unconsumed, so Android also delivers a
                // click on release; with isLongPressed now true, that click checks this item.
                return false;
            }
        });


        myViewHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches relabel the activity's counter from selectedItems: 0 gives a
                // blank, 1 gives 1 item, 3 gives 3 items.
                if (isChecked) {
                    addToList(myViewHolder.name.getText().toString());
                    selectedPositions.add(myViewHolder.getAdapterPosition());

                    if (selectedItems.size() == 0) {
                        viewFilesContext.menu_selected_count_TV.setText(" ");
                    } else if (selectedItems.size() == 1) {
                        viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " item");
                    } else {
                        viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " items");
                    }
                    System.out.println("Added: Pos=" + myViewHolder.getAdapterPosition() + " " + myViewHolder.name.getText().toString());
                } else {

                    // Removal matches the path and the current adapter position by value;
                    // unchecking also leaves select-all mode.
                    removeFromList(myViewHolder.name.getText().toString());
                    removePositionFromList(myViewHolder.getAdapterPosition());

                    if (selectedItems.size() == 0) {
                        viewFilesContext.menu_selected_count_TV.setText(" ");
                    } else if (selectedItems.size() == 1) {
                        viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " item");
                    } else {
                        viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " items");
                    }

                    isSelectAll = false;

                    System.out.println("Removed: Pos=" + myViewHolder.getAdapterPosition() + " " + myViewHolder.name.getText().toString());
                }
            }
        });

    }


    private void addToList(String text) {
        selectedItems.add(text);
    }


    /**
     * Matches by String.equals; a text that is not present leaves the list unchanged.
     */
    private void removeFromList(String text) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).equals(text)) {
                selectedItems.remove(i);
            }
        }
    }


    /**
     * Compares with Integer.equals, so positions match by value even above the small-integer
     * cache, where == would compare references.
     */
    private void removePositionFromList(Integer position) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i).equals(position)) {
                selectedPositions.remove(i);
            }
        }
    }


    @Override
    public int getItemCount() {
        return new_file_list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes when items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a recycled holder goes back only to the position
        // it was built for, and each new position gets a fresh MyViewHolder.
        return position;
    }


    public boolean isVideo(String path) {
        // Checks the text after the last dot for mp4, 3gp or wmv with contains, so clip.MP4 is a
        // video. A path with no dot is tested as a whole, and a path made only of dots splits to
        // an empty array and returns false.
        String[] arr = path.split("\\.");
        if (arr.length == 0) {
            return false;
        } else {
            if (arr[arr.length - 1].toLowerCase().contains("mp4") || arr[arr.length - 1].toLowerCase().contains("3gp") || arr[arr.length - 1].toLowerCase().contains("wmv")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Rebuilds selectedItems from this adapter's file list, or clears it. selectedPositions is left
     * as it was in both cases.
     */
    public void select() {

        // With select-all on, every path in this adapter's list goes in and the counter reads e.g.
        // 12 items; otherwise the counter is emptied.
        if (isSelectAll) {
            selectedItems.clear();
            for (int i = 0; i < new_file_list.size(); i++) {
                selectedItems.add(new_file_list.get(i).getAbsolutePath());
            }

            if (selectedItems.size() == 0) {
                viewFilesContext.menu_selected_count_TV.setText(" ");
            } else if (selectedItems.size() == 1) {
                viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " item");
            } else {
                viewFilesContext.menu_selected_count_TV.setText(selectedItems.size() + " items");
            }

        } else {
            selectedItems.clear();
            viewFilesContext.menu_selected_count_TV.setText("");
        }
    }

    public String getSize(File rootPath) {
        // A folder holding files of 1,500 and 600 bytes totals 2,100, which prints as 2.1 KB; an
        // empty or unreadable folder prints Empty.
        final long size = getFolderSize(rootPath);
        final String representation = convertToStringRepresentation(size);
        return representation.trim();
    }

    public long getFolderSize(File file) {
        long size = 0;
        // Files add their length and everything else recurses; a missing path, or one whose
        // listFiles returns null such as an unreadable folder, adds 0.
        if (file.exists()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += child.isFile() ? child.length() : getFolderSize(child);
                }
            }
        }
        return size;
    }


    public static String convertToStringRepresentation(final long value) {
        // Dividers run from TB down to bytes and the first one not above the value wins, e.g.
        // 1,572,864 gives 1.5 MB and 512 gives 512 B.
        final long[] dividers = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            return "Empty";
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result == null ? "" : result;
    }

    private static String format(final long value, final long divider, final String unit) {
        // DecimalFormat rounds half-even to at most one decimal, so 1,536 over 1,024 prints as 1.5
        // and 1,024 over 1,024 as 1.
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView age;
        LinearLayout parent;
        CheckBox select;

        public MyViewHolder(View view) {
            super(view);


            parent = view.findViewById(R.id.parent);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.imageView);
            select = view.findViewById(R.id.select);
            play = view.findViewById(R.id.play);
            fileName_Layout = view.findViewById(R.id.fileName_layout);
            fileName_TV = view.findViewById(R.id.fileName_TV);
            folderSize = view.findViewById(R.id.folderSize);

            System.out.println("Initializing");

            // New holders follow the current mode: with select-all in selection mode they start
            // visible and checked, in selection mode otherwise hidden, and outside it invisible
            // and unchecked. Checking here happens before bind attaches the listener, so it does
            // not add to selectedItems.
            if (isLongPressed) {
                if (isSelectAll) {
                    select.setVisibility(View.VISIBLE);
                    select.setChecked(true);
                } else {
                    select.setVisibility(View.GONE);
                }

            } else {
                select.setVisibility(View.INVISIBLE);
                select.setChecked(false);
            }
        }
    }
}
