package com.ixravo.toolkit_for_whatsapp.activity.FileViewer;

import androidx.appcompat.app.AppCompatActivity;

// Unfinished until "My Files and the memory manager" (PLAN item 5)
public class All_Format_File_Viewer extends AppCompatActivity {
}
