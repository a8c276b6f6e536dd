package com.ixravo.toolkit_for_whatsapp.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unfinished until "Video trimmer" (PLAN item 14): HomeActivity opens this screen, which trims a
 * video into Constants.VIDEOTRIMMER_FILES_DIRECTORY_PATH.
 */
public class Video_Trimmer extends AppCompatActivity {
}
