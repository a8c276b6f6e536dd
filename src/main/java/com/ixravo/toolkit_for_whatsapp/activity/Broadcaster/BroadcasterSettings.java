package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import androidx.appcompat.app.AppCompatActivity;

// Unfinished until "Broadcaster: share to WhatsApp chats and groups, and their folders" (PLAN item 8)
public class BroadcasterSettings extends AppCompatActivity {

    public static boolean isSettingsMode = false;
    public static boolean isShareInLoop = false;
}
