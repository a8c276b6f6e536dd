/*
 * Gson model read from graphql down to user, giving the HD profile picture, the verified flag and
 * the biography. Any field absent from the JSON stays null.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.data.retrofit_insta_downloader.response;

import com.google.gson.annotations.SerializedName;

/**
 * Profile JSON of an Instagram user: {"graphql":{"user":{...}}}.
 */
public class IntagramProfileResponse {

    @SerializedName("graphql")
    private Graphql graphql;

    public Graphql getGraphql() {
        return graphql;
    }

    public static class Graphql {

        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {

        @SerializedName("profile_pic_url_hd")
        private String profilePicUrlHd;

        /**
         * Boxed, so an absent flag is null, and unboxing it to a boolean would throw.
         */
        @SerializedName("is_verified")
        private Boolean isVerified;

        @SerializedName("biography")
        private String biography;

        public String getProfilePicUrlHd() {
            return profilePicUrlHd;
        }

        public Boolean getIsVerified() {
            return isVerified;
        }

        public String getBiography() {
            return biography;
        }
    }
}
