package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models;

/**
 * One story item.
 */
// Unfinished until "Insta downloader: stories, story search, profile overview" (PLAN item 11)
public class StoryModel {
}
