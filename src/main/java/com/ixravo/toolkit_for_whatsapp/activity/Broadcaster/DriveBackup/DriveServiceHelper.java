package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup;

// Unfinished until "Broadcaster: Google Drive backup" (PLAN item 9)
public class DriveServiceHelper {
}
