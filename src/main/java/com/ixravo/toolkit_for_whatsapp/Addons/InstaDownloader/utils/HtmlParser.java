/*
 * Pulls post and profile data out of a fetched web page's HTML by parsing it with Jsoup, finding a
 * script tag whose text starts with a known assignment prefix, cutting the JSON object out of that
 * script and reading fields with org.json. Two methods read the "window.__additionalDataLoaded"
 * payload: one returns the owner's username, picture URL and caption or title, and the other
 * returns the media URLs. A third only reports whether that payload is present, and a fourth reads
 * the "window._sharedData" payload for a profile's full name, username and picture. Parse failures
 * go to the crash report, and the caller gets whatever was gathered; no state is kept between
 * calls.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils;

import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class HtmlParser {
    /**
     * Returns a map with keys "username", "profilepicurl" and "description". It stays empty when
     * no script matches, or when a required field is missing, because the failure happens before
     * any put. If several scripts match, the later ones overwrite the keys.
     */
    public HashMap<String, String> getFollowedUserDataAndMediaDescription(String htmlDocument) {
        HashMap<String,String> userprofiledata = new HashMap<>();
        Document doc = Jsoup.parse(htmlDocument);
        System.out.println("Document:");
        Elements scriptelements = doc.getElementsByTag("script");


        for (int i = 0; i < scriptelements.size(); i++) {
            String scriptData = scriptelements.get(i).data();

            if (scriptData.startsWith("window.__additionalDataLoaded")) {
                // The JSON runs from the first '{' and drops the last two characters, which
                // expects two characters after the closing brace. For example, a script ending in
                // "{...});" yields "{...}".
                String jsonString = scriptData.substring(scriptData.indexOf('{'), scriptData.length() - 2);
                System.out.println("scriptData:");

                // Print the JSON in chunks of 3000 characters
                int progress = 0;
                // Prints in 3000-character slices. For a 7000-character string the slices are
                // 0–3000, 3000–6000 and then 6000–7000 through the else branch, since 9000 is not
                // below 6999.
                while(progress < jsonString.length())
                {
                    int progressend = progress+3000;
                    if(progressend < jsonString.length()-1)
                    {
                        System.out.println(jsonString.substring(progress,progressend));
                    }
                    else
                    {
                        System.out.println(jsonString.substring(progress,jsonString.length()));
                    }
                    progress = progressend;
                }
                try {

                    JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("graphql");
                    JSONObject shortCodeObject = jsonObject.getJSONObject("shortcode_media");
                    String text = "";
                    // An "igtv" product type takes the description from "title". Any other product
                    // type, or none, takes the text of the first caption edge.
                    if(shortCodeObject.has("product_type"))
                    {
                        if (shortCodeObject.getString("product_type").equalsIgnoreCase("igtv"))
                        {
                            text = shortCodeObject.getString("title");

                        }
                        else
                        {
                            // A post with no caption has no caption edges, and its description
                            // stays empty.
                            JSONArray edges = shortCodeObject.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                            if (edges.length() > 0)
                                text = edges.getJSONObject(0).getJSONObject("node").getString("text");
                        }
                    }
                    else
                    {
                        JSONArray edges = shortCodeObject.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                        if (edges.length() > 0)
                            text = edges.getJSONObject(0).getJSONObject("node").getString("text");
                    }
                       System.out.println("Text" + text);
                        JSONObject ownerobj = shortCodeObject.getJSONObject("owner");
                        String username = ownerobj.getString("username");
                        // Replaces the literal six-character text backslash-u0026 with '&', for
                        // URLs where that escape is still present as plain text after JSON
                        // parsing.
                        String profilepicurl = ownerobj.getString("profile_pic_url").replace("\\u0026", "&");

                        userprofiledata.put("username", username);
                        userprofiledata.put("profilepicurl", profilepicurl);
                        userprofiledata.put("description", text);


                    } catch (Exception e) {
                    // Any exception, including a missing key, is recorded here, and this script
                    // adds no entries to the map.
                    CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());

                    e.printStackTrace();

                }

            }
        }

        return userprofiledata;
    }

    /**
     * Returns one URL per media item, taking "video_url" when the item has one and "display_url"
     * otherwise.
     */
    public ArrayList<String> getMediaData(String htmlDocument) {
        ArrayList<String> imagesandvideos = new ArrayList<>();
        Document doc = Jsoup.parse(htmlDocument);
        System.out.println("Document:");
        Elements scriptelements = doc.getElementsByTag("script");

        for (int i = 0; i < scriptelements.size(); i++) {
            String scriptData = scriptelements.get(i).data();
            if (scriptData.startsWith("window.__additionalDataLoaded")) {


                String jsonString = scriptData.substring(scriptData.indexOf('{'), scriptData.length() - 2);
                try {


                JSONObject jsonObject = new JSONObject(jsonString);
                // The list is cleared each time a matching script parses, so only the media of the
                // last such script remain.
                imagesandvideos.clear();

                    JSONObject shortCodeObject = jsonObject.getJSONObject("graphql").getJSONObject("shortcode_media");
                    // A post without "edge_sidecar_to_children" throws here. The inner catch keeps
                    // that failure from skipping the single-media fallback below, though it is
                    // still written to the crash report.
                    try {
                        JSONArray matches = shortCodeObject.getJSONObject("edge_sidecar_to_children")
                                .getJSONArray("edges");

                            System.out.println("length::" + matches.length());
                            for (int j = 0; j < matches.length(); j++) {
                                JSONObject edge = matches.getJSONObject(j);

                                JSONObject nodeobj = edge.getJSONObject("node");
                                if (nodeobj.has("video_url")) {

                                    String mediaUrl = nodeobj.getString("video_url")
                                            .replace("\\u0026", "&");
                                    imagesandvideos.add(mediaUrl);

                                } else {

                                    String  mediaUrl = nodeobj.getString("display_url")
                                            .replace("\\u0026", "&");
                                    imagesandvideos.add(mediaUrl);
                                }


                            }
                    }
                    catch (Exception e)
                    {
                        CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());
                        e.printStackTrace();

                    }
                System.out.println("12345:" + imagesandvideos.size());
                // When no carousel item was added, the post itself is treated as a single media
                // item, again preferring its video URL.
                if(imagesandvideos.size() == 0)
                {
                    if(shortCodeObject.has("video_url"))
                    {
                        String mediaUrl = shortCodeObject.getString("video_url")
                                .replace("\\u0026", "&");
                        imagesandvideos.add(mediaUrl);
                    }
                    else
                    {
                        String mediaUrl = shortCodeObject.getString("display_url")
                                .replace("\\u0026", "&");
                        imagesandvideos.add(mediaUrl);
                    }
                }

                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());

                    e.printStackTrace();

                }

            }
        }

        return imagesandvideos;
    }

    /**
     * Returns true as soon as any script starts with the additional-data prefix, without parsing
     * its JSON. A page without such a script gives false.
     */
    public boolean getIsFollowing(String htmlDocument)
    {

        Document doc = Jsoup.parse(htmlDocument);
         System.out.println("Document: " +  htmlDocument );
        Elements scriptelements = doc.getElementsByTag("script");

    boolean isfollowing=false;
        for (int i = 0; i < scriptelements.size(); i++)
        {
            String scriptData = scriptelements.get(i).data();
            if (scriptData.startsWith("window.__additionalDataLoaded"))
            {

                isfollowing = true;
                break;
            }
        }
        return isfollowing;

    }


    /**
     * Reads entry_data.ProfilePage[0].graphql.user and returns "fullname", "username" and
     * "profilepicurl". Only JSONException is caught in this method.
     */
    public HashMap<String, String> getUnfollowedUserData(String htmlDocument) {
        HashMap<String,String> userprofiledata = new HashMap<>();
        Document doc = Jsoup.parse(htmlDocument);
        System.out.println("Document: " +  htmlDocument );
        Elements scriptelements = doc.getElementsByTag("script");


        for (int i = 0; i < scriptelements.size(); i++) {
            String scriptData = scriptelements.get(i).data();
            if (scriptData.startsWith("window._sharedData =")) {

                JSONObject jsonObject ;
                String jsonString;

                try {
                    // Only one trailing character is dropped here, so "window._sharedData =
                    // {...};" gives "{...}".
                    jsonString = scriptData.substring(scriptData.indexOf('{'), scriptData.length() - 1);
                    System.out.println("Start::" );

                    jsonObject = new JSONObject(jsonString).getJSONObject("entry_data");

                    // Only the first ProfilePage entry is read; any others are ignored.
                    JSONObject entrydataobj = jsonObject.getJSONArray("ProfilePage").getJSONObject(0);
                    JSONObject graphqlobj = entrydataobj.getJSONObject("graphql");
                    JSONObject userobj = graphqlobj.getJSONObject("user");
                    String fullname = userobj.getString("full_name");
                    String username = userobj.getString("username");
                    String profilepicurl = userobj.getString("profile_pic_url").replace("\\u0026", "&");
                    System.out.println("Fetched Profile Details");
                    System.out.println("fullName:" + fullname + " usernamme:" + username + " profilepic: "  + profilepicurl);

                    userprofiledata.put("fullname",fullname);
                    userprofiledata.put("username",username);
                    userprofiledata.put("profilepicurl",profilepicurl);

                } catch (JSONException e)
                {
                    CrashReport.convertAndWriteExceptionToCrashReport(e,App.getAppContext());

                    e.printStackTrace();
                }
            }
             }
        // The map is empty when no _sharedData script exists or its JSON lacks a field. It is
        // partly filled only if a put itself fails.
        return userprofiledata;
    }
}
