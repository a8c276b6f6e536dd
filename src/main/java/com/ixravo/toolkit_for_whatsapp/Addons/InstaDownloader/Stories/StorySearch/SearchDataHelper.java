/*
 * Searches the profiles in StoriesFragment.userObjectList for a typed query and passes the
 * matching suggestions to a listener. findSuggestions runs an android.widget.Filter. Its
 * performFiltering rebuilds the static suggestion list and maps from the fragment's list and waits
 * for the given delay. It then collects case-insensitive substring matches, drops duplicate bodies
 * and stops at the limit. Filter then hands the list to publishResults, which forwards it to the
 * listener. Each suggestion body has the form real name, newline, user name. The three static maps
 * use the same string as their key, so a chosen body also looks up its picture URL, id and user
 * name.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.StorySearch;

import android.content.Context;
import android.widget.Filter;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments.StoriesFragment;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.UserObject;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SearchDataHelper{

    /**
     * Holds the context from the latest findSuggestions call.
     */
    Context context;

    // Looks up for data SearchResult matching the newQuery and returns the mathes trough the listener.
    public void findSuggestions(Context context, String newQuery, final int limit, final long simulatedDelay, final OnFindSuggestionsListener listener) {
        this.context = context;
        // Filter runs performFiltering on a worker thread and then delivers its result to
        // publishResults.
        new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Quick typing starts a Filter per query, each on its own worker thread. The
                // lists and maps below are shared, so one filtering uses them at a time.
                synchronized (SearchDataHelper.class) {
                populateStoriesList();
                try {
                    // The delay runs while the class lock is held. A query typed during it waits
                    // for this whole pass before its own filtering starts.
                    Thread.sleep(simulatedDelay);
                } catch (InterruptedException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, context);
                    e.printStackTrace();
                }

                resetSuggestionsHistory();

                List<StorySuggestions> suggestionList = new ArrayList<>();

                // A null or empty query skips matching and returns an empty list with count 0.
                if(!(constraint == null || constraint.length() == 0)){

                    for (StorySuggestions suggestion : userObjects) {
                        // Both sides are upper-cased, so the query "ann" matches the body
                        // "Anna\nanna_k".
                        if (suggestion.getBody().toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {

                            // Two profiles with the same real name and user name give one
                            // suggestion. Their map entries share one key as well, so the later
                            // profile's values win.
                            if(!toCheckDup.contains(suggestion.getBody())) {
                                toCheckDup.add(suggestion.getBody());
                                suggestionList.add(suggestion);
                                // A limit of -1 means no cap. With a limit of 5, the loop stops
                                // after the fifth distinct match. A limit of 0 never equals the
                                // size after an add, so it also returns every match.
                                if (limit != -1 && suggestionList.size() == limit) {
                                    break;
                                }
                            }
                        }
                    }
                    // Emptied here so the next query starts with no remembered bodies.
                    toCheckDup.clear();
                }

                FilterResults results = new FilterResults();
                // The comparator returns -1 only when lhs is history. After
                // resetSuggestionsHistory, every flag is false, so each compare returns 0 and the
                // stable sort keeps match order.
                Collections.sort(suggestionList, new Comparator<StorySuggestions>() {
                    @Override
                    public int compare(StorySuggestions lhs, StorySuggestions rhs) {
                        return lhs.getIsHistory() ? -1:0;
                    }
                });

                results.values = suggestionList;
                results.count = suggestionList.size();

                return results;
            }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no listener, the results are dropped.
                if (listener != null) {
                    listener.onResults((List<StorySuggestions>) results.values);
                }
            }
        }.filter(newQuery);
    }

    /**
     * Static and shared by every filtering pass; it is only read or written inside the class lock.
     */
    static ArrayList<String> toCheckDup = new ArrayList<>();

    // Interface to handle the result of the asynchronous filtering of the matching query data
    public interface OnFindSuggestionsListener {
        void onResults(List<StorySuggestions> results);
    }

    // Data that use in the suggestion list
    public static List<StorySuggestions> userObjects = new ArrayList<>();
    /**
     * Keyed by the full suggestion body, for example "Anna\nanna_k".
     */
    public static HashMap<String, String> profilePicUrls = new HashMap<>();
    public static HashMap<String, String> userId = new HashMap<>();
    public static HashMap<String, String> userNames = new HashMap<>();

    /**
     * Rebuilds everything from scratch on each call, so suggestions always reflect the fragment's
     * current list. Anything added to the maps elsewhere is lost.
     */
    private void populateStoriesList() {
        userObjects.clear();
        profilePicUrls.clear();
        userId.clear();
        userNames.clear();
        UserObject userObject;
        for(int i = 0; i<StoriesFragment.userObjectList.size(); i++) {
            userObject = StoriesFragment.userObjectList.get(i);
            String real_name = userObject.getRealName();
            String userName = userObject.getUserName();
            profilePicUrls.put(real_name + "\n" + userName, userObject.getImage());
            userId.put(real_name + "\n" + userName, userObject.getUserId());
            userNames.put(real_name + "\n" + userName, userObject.getUserName());
            System.out.println("Populating..........................");
            userObjects.add(new StorySuggestions(real_name + "\n" + userName));
        }
    }

    /**
     * Clears the history flag on every current suggestion. The history-first sort then has nothing
     * to move.
     */
    public static void resetSuggestionsHistory() {
        for (StorySuggestions suggestion: userObjects) {
            suggestion.setIsHistory(false);
        }
    }
}
