/*
 * Shows a bottom sheet where the user signs in with a Google account and backs up the current
 * broadcaster's files to Drive, showing one of several backup states. On creation it inflates the
 * layout and binds the views. It then shows either the signed-in layout, with the account card and
 * the status read through Broadcaster_JSON, or the sign-in-required layout. Buttons lead to Google
 * sign-in (request code 400, handled in onActivityResult), to starting the upload through the host
 * Broadcaster_ViewFiles activity, or to cancelling it, and each backup action also stores the new
 * status string. The status views are static, so updateState and incompleteState can switch
 * whichever sheet was created most recently.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.ExampleDataProvider;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcaster_Backup_BTM_FRGMNT extends BottomSheetDialogFragment {
    RelativeLayout backupControl, accountInfo;
    /**
     * These static views are reassigned on every onCreateView, so the static state methods always
     * act on the views of the latest sheet. They are null until the first inflation.
     */
    static RelativeLayout upToDate_Layout, drivePathLayot;
    static TextView head, upToDate_TV, backupStatus, status_logo, drivePath;
    static ProgressBar progressBarLayout;
    static Button backup_btn;
    static SignInButton sign_in_button;
    Typeface customFont_B, customFont_L, customFont_R;
    /**
     * Holds the last status string read in updateStatus: "uptodate", "inprogress", "incomplete" or
     * "yettobackup".
     */
    String BACKUP_STATUS;
    TextView headEmail, openAccount, desc, accountName, accountEmail;
    CardView signInCard;
    Button signOut_btn;
    ImageView profileImageView;
    TextView welcome_greet;
    /**
     * isBackupNowClicked is set when an upload starts or the stored status is "inprogress", and is
     * cleared on cancel. isAccountDetailsOpened records which panel the account card toggle
     * currently shows.
     */
    boolean isBackupNowClicked = false, isAccountDetailsOpened = false;

    String AccountEmail, AccountName;
    Uri AccountProfileURI;
    /**
     * Assigned by both requestSignIn and logout, each with identical options, so sign-out acts on
     * the same configuration that was used to sign in.
     */
    GoogleSignInClient googleSignInClient;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_broadcaster_backup, container, false);
        // Replaces the process-wide default handler each time the view is created, so any uncaught
        // exception on any thread goes to CrashReportListener from then on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(getContext()));

        initViews(view);

        // A cached Google account counts as signed in. The details panel starts collapsed, and
        // updateStatus picks the backup layout from the stored status.
        if(isAuthenticated()){
            populateAccountDeatils();
            signInCard.setVisibility(View.VISIBLE);
            accountInfo.setVisibility(View.GONE);
            backupControl.setVisibility(View.VISIBLE);
            updateStatus();
        }
        else{
            // With no account, the card, drive path and backup button are hidden and only the
            // Google sign-in button is shown.
            accountInfo.setVisibility(View.GONE);
            setSigninRequired_State();
        }

        signInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the details panel: the arrow points down, the backup controls and
                // drive path return, and the heading slides up 50 px over 100 ms.
                if (isAccountDetailsOpened){
                    isAccountDetailsOpened = false;
                    openAccount.setBackgroundResource(R.drawable.down_arrow);
                    backupControl.setVisibility(View.VISIBLE);
                    accountInfo.setVisibility(View.GONE);

                    TranslateAnimation headingIn = new TranslateAnimation(0, 0, 50, 0);
                    headingIn.setDuration(100);
                    head.setAnimation(headingIn);

                    drivePathLayot.setVisibility(View.VISIBLE);
                }
                else {
                    // Expands the details panel in place of the backup controls, sliding the name
                    // in from 100 px and the email from 50 px above over 200 ms.
                    openAccount.setBackgroundResource(R.drawable.up_arrow);
                    isAccountDetailsOpened = true;
                    backupControl.setVisibility(View.GONE);
                    accountInfo.setVisibility(View.VISIBLE);

                    TranslateAnimation nameIn = new TranslateAnimation(0, 0, -100, 0);
                    nameIn.setDuration(200);
                    accountName.setAnimation(nameIn);

                    TranslateAnimation emailIn = new TranslateAnimation(0, 0, -50, 0);
                    emailIn.setDuration(200);
                    accountEmail.setAnimation(emailIn);

                    drivePathLayot.setVisibility(View.GONE);
                }
            }
        });

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first, so sign-in is never launched offline;
                // instead a toast is shown and the sheet closes.
                if (isConnected()){
                    requestSignIn();
                }
                else {
                    Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

        signOut_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out is requested, but the layout switches to sign-in-required right away
                // without waiting for it to finish.
                logout();
                accountInfo.setVisibility(View.GONE);
                backupControl.setVisibility(View.VISIBLE);
                setSigninRequired_State();
                drivePathLayot.setVisibility(View.VISIBLE);
            }
        });

        backup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When signed in, the button cancels a running upload or starts one. When signed
                // out, it starts the sign-in flow, although setSigninRequired_State hides it in
                // that state.
                if (isAuthenticated()){
                    // A press cancels only while the button reads "Cancel"; a failed upload sets
                    // "Resume backup" without clearing isBackupNowClicked, and that press starts.
                    if (isBackupNowClicked && "Cancel".contentEquals(backup_btn.getText())){
                        isBackupNowClicked = false;
                        cancelBackup();
                        // cancelBackup stores "incomplete" and this call shows the matching
                        // "Resume backup" layout.
                        setInComplete_State();
                    }
                    else if (isConnected()){
                        startBackup();
                    }
                    else {
                        Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
                else {
                    if (isConnected()){
                        requestSignIn();
                    }
                    else {
                        Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }
        });
        return  view;
    }

    private void initViews(View view) {
        // The three typefaces load from app assets: bold for nothing bound here, medium for
        // buttons and the account name, regular for the other text.
        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_L = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_regular.ttf");

        head = view.findViewById(R.id.head);
        head.setTypeface(customFont_R);
        backup_btn = view.findViewById(R.id.backup_btn);
        backup_btn.setTypeface(customFont_L);
        upToDate_Layout = view.findViewById(R.id.upToDate_Layout);
        upToDate_TV = view.findViewById(R.id.upToDate_TV);
        upToDate_TV.setTypeface(customFont_R);
        backupStatus = view.findViewById(R.id.backupStatus);
        status_logo = view.findViewById(R.id.status_logo);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);

        headEmail = view.findViewById(R.id.headEmail);
        headEmail.setTypeface(customFont_R);
        openAccount = view.findViewById(R.id.openAccount);
        desc = view.findViewById(R.id.desc);
        desc.setTypeface(customFont_R);
        accountName = view.findViewById(R.id.accountName);
        accountName.setTypeface(customFont_L);
        accountEmail = view.findViewById(R.id.accountEmail);
        accountEmail.setTypeface(customFont_R);
        signOut_btn = view.findViewById(R.id.signOut_btn);
        signOut_btn.setTypeface(customFont_L);

        profileImageView = view.findViewById(R.id.profileImageView);

        backupControl = view.findViewById(R.id.backupControl);
        accountInfo = view.findViewById(R.id.accountInfo);
        signInCard = view.findViewById(R.id.signInCard);
        welcome_greet = view.findViewById(R.id.welcome_greet);
        welcome_greet.setTypeface(customFont_R);
        // The greeting, spinner and drive path start hidden. Later state methods show them only
        // when they apply.
        welcome_greet.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        drivePath = view.findViewById(R.id.drivePath);
        drivePath.setVisibility(View.GONE);

        sign_in_button = view.findViewById(R.id.sign_in_button);
        // Sets the Google button to its wide, dark variant.
        sign_in_button.setSize(SignInButton.SIZE_WIDE);
        sign_in_button.setColorScheme(SignInButton.COLOR_DARK);

        drivePathLayot = view.findViewById(R.id.drivePathLayot);

        // Runs after drivePath is bound and hidden, so the link text is ready before any state
        // method makes it visible.
        setDrivePath();
    }

    private void setDrivePath() {
        // Reads the broadcaster name from the shared JSON held by ExampleDataProvider. If "name"
        // is missing, the name stays empty and the path ends in a slash.
        JSONObject wholeBroadcasterData = ExampleDataProvider.wholeBroadcasterData;
        String broadcaster_name = "";
        try {
            broadcaster_name = wholeBroadcasterData.getString("name");
        } catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
            drivePath.setVisibility(View.GONE);
        }
        // The text is the backup root folder constant, a slash and the name, underlined and
        // colored. For a broadcaster named "Team" it reads "Drive path: <root>/Team".
        drivePath.setText(Html.fromHtml("Drive path: <font color='#7a72e8'><u>"+ Constants.BROADCASTER_BACKUP_ROOT_FOLDER_IN_DRIVE+"/"+broadcaster_name+"</u></font>"));

        drivePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tap opens the Drive link stored for the current broadcaster in an
                    // external viewer. A JSONException only reports the error, so nothing opens.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Broadcaster_JSON.getDriveLink(Broadcaster_ViewFiles.BROADCASTER_ID)));
                    startActivity(intent);
                }catch (JSONException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateStatus() {
        try {
            // The status string comes from the stored JSON entry of the broadcaster currently open
            // in Broadcaster_ViewFiles.
            BACKUP_STATUS = Broadcaster_JSON.getBackupStatus(Broadcaster_ViewFiles.BROADCASTER_ID);
            System.out.println();
            switch (BACKUP_STATUS){
                case "uptodate":
                    setUpToDate_State();
                    break;
                case "inprogress":
                    setInProgress_State();
                    // A stored "inprogress" marks the upload as running, so the button's first
                    // press cancels it.
                    isBackupNowClicked = true;
                    break;
                case "incomplete":
                    setInComplete_State();
                    break;
                case "yettobackup":
                    setYetToBackup_State();
                    break;
                // An unknown status leaves the views as initViews set them.
                default:
                    break;
            }
        }
        catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner and turns the backup button into "Cancel". The click handler reads that
     * text to decide whether to cancel.
     */
    private void setInProgress_State() {
        progressBarLayout.setVisibility(View.VISIBLE);
        upToDate_Layout.setVisibility(View.GONE);
        backup_btn.setVisibility(View.VISIBLE);
        backup_btn.setText("Cancel");
        sign_in_button.setVisibility(View.GONE);
        status_logo.setBackgroundResource(R.drawable.yettobackup_drive);
        backupStatus.setText(getResources().getString(R.string.backup_note_inProgess));
        backupStatus.setTextColor(Color.parseColor("#228B22"));
    }

    /**
     * Starts an upload only if none is flagged in Constants.isCurrentlyUploading. Otherwise it
     * shows a toast and closes the sheet.
     */
    void startBackup(){
        try {
            if (Constants.isCurrentlyUploading){
                Toast.makeText(getContext(), "Wait for existing backup to be completed", Toast.LENGTH_SHORT).show();
                dismiss();
            }
            else {
                // The flag and the in-progress layout are set before the upload starts. The
                // "inprogress" status is stored after it, so a JSONException there leaves the
                // upload running, shows a toast and closes the sheet.
                isBackupNowClicked = true;
                setInProgress_State();
                // Fails early if the fragment is detached. The following cast requires the host
                // activity to be Broadcaster_ViewFiles.
                Objects.requireNonNull(getContext());
                ((Broadcaster_ViewFiles) getContext()).startUpload();
                Broadcaster_JSON.updateBackupStatus(Broadcaster_ViewFiles.BROADCASTER_ID, "inprogress");
            }
        }
        catch (JSONException e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
            Toast.makeText(getContext(), "Try again after sometime!", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Clears the shared upload flag, asks the host activity to stop its service, and stores
     * "incomplete" so a later open shows "Resume backup".
     */
    private void cancelBackup() {
        try {
            Constants.isCurrentlyUploading = false;
            ((Broadcaster_ViewFiles)getContext()).stopService();
            Broadcaster_JSON.updateBackupStatus(Broadcaster_ViewFiles.BROADCASTER_ID, "incomplete");
        }
        catch (JSONException e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }

    /**
     * Static so code without a fragment instance can mark the backup complete through updateState.
     * It hides the button and shows the up-to-date panel with a green "Files are safe".
     */
    public static void setUpToDate_State() {
        drivePath.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        upToDate_Layout.setVisibility(View.VISIBLE);
        backup_btn.setVisibility(View.GONE);
        sign_in_button.setVisibility(View.GONE);
        status_logo.setBackgroundResource(R.drawable.uptodate_drive);
        backupStatus.setText("Files are safe");
        backupStatus.setTextColor(Color.parseColor("#228B22"));
    }

    /**
     * Static, reached through incompleteState. It shows "Resume backup" with a red "Action
     * required!" and keeps the drive path visible.
     */
    public static void setInComplete_State() {
        drivePath.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        upToDate_Layout.setVisibility(View.GONE);
        backup_btn.setVisibility(View.VISIBLE);
        backup_btn.setText("Resume backup");
        sign_in_button.setVisibility(View.GONE);
        status_logo.setBackgroundResource(R.drawable.yettobackup_drive);
        backupStatus.setText("Action required!");
        backupStatus.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * Used when nothing has been backed up yet, and also after sign-in whenever the stored status
     * is anything but "uptodate".
     */
    void setYetToBackup_State(){
        drivePath.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        upToDate_Layout.setVisibility(View.GONE);
        backup_btn.setVisibility(View.VISIBLE);
        backup_btn.setText("Back up now");
        sign_in_button.setVisibility(View.GONE);
        status_logo.setBackgroundResource(R.drawable.yettobackup_drive);
        backupStatus.setText(getResources().getString(R.string.backup_note_negative));
        backupStatus.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * Hides everything tied to the account, including the account card, and leaves only the Google
     * sign-in button and a red note.
     */
    void setSigninRequired_State(){
        drivePath.setVisibility(View.GONE);
        signInCard.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        upToDate_Layout.setVisibility(View.GONE);
        backup_btn.setVisibility(View.GONE);
        // The button is hidden here, so its "Sign in" text only shows if another state makes it
        // visible again without setting new text.
        backup_btn.setText("Sign in");
        sign_in_button.setVisibility(View.VISIBLE);
        status_logo.setBackgroundResource(R.drawable.yettobackup_drive);
        backupStatus.setText(getResources().getString(R.string.signin_note_negative));
        backupStatus.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * Returns true only when a last signed-in account is cached. Any exception is reported and
     * yields false.
     */
    public boolean isAuthenticated(){
        boolean isAuthenticated = false;
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
            if (googleSignInAccount != null) {
                isAuthenticated = true;

                if (googleSignInAccount.getEmail() != null){
                    System.out.println("Already Authtenticated!"+"\nSigned in as "+googleSignInAccount.getEmail().toString());
                }
            }
        }
        catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
        return isAuthenticated;
    }

    /**
     * Asks for email, profile and the per-file Drive scope, which limits access to files this app
     * creates or opens. The account picker is launched with request code 400.
     */
    public void requestSignIn(){
        System.out.println("Signin Requested");
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestProfile()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();

        googleSignInClient = GoogleSignIn.getClient(getContext(), signInOptions);
        startActivityForResult(googleSignInClient.getSignInIntent(), 400);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode: "+requestCode);
        System.out.println("resultCode: "+resultCode);
        switch (requestCode){
            // Only request code 400 with RESULT_OK goes on to read the account. A cancelled picker
            // or any other code shows a toast and closes the sheet.
            case 400:
                if (resultCode == Activity.RESULT_OK){
                    handleSignInIntent(data);
                    System.out.println("Inside activityResult");
                }
                else {
                    Toast.makeText(getContext(), "Try again after sometime!", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                break;
            default:
                    Toast.makeText(getContext(), "Try again after sometime!", Toast.LENGTH_SHORT).show();
                    dismiss();
                break;
        }
    }

    /**
     * Sign-in is resolved as a Play Services task. On success it rebuilds the signed-in layout,
     * and on failure it only logs, leaving the sign-in-required layout unchanged.
     */
    private void handleSignInIntent(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                System.out.println("Authentication successful!");
                backupControl.setVisibility(View.VISIBLE);
                accountInfo.setVisibility(View.GONE);
                signInCard.setVisibility(View.VISIBLE);
                openAccount.setBackgroundResource(R.drawable.down_arrow);
                isAccountDetailsOpened = false;
                try {
                    // A fresh sign-in shows "uptodate" as is and shows every other stored status,
                    // including "inprogress", as yet to back up.
                    if (Broadcaster_JSON.getBackupStatus(Broadcaster_ViewFiles.BROADCASTER_ID).equals("uptodate")){
                        setUpToDate_State();
                    }
                    else {
                        setYetToBackup_State();
                    }
                }
                catch (JSONException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
                    e.printStackTrace();
                }
                // Fills the account fields from the cached account first, because the greeting
                // reads AccountName.
                populateAccountDeatils();
                welcome_greet.setVisibility(View.VISIBLE);
                welcome_greet.setText("Welcome "+AccountName);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("Authentication un-Successful!");
            }
        });
    }

    /**
     * Copies the cached account into the fields and views. A missing email, name or photo falls
     * back to "Unknown email", "Google user" or the bundled user logo.
     */
    private void populateAccountDeatils() {
        try {
            GoogleSignInAccount guser = GoogleSignIn.getLastSignedInAccount(getContext());
            if (guser != null){

                if (guser.getEmail() != null){
                    AccountEmail = guser.getEmail();
                }
                else{
                    AccountEmail = "Unknown email";
                }

                if (guser.getDisplayName() != null){
                    AccountName = guser.getDisplayName();
                }
                else{
                    AccountName = "Google user";
                }

                if (guser.getPhotoUrl() != null){
                    AccountProfileURI = guser.getPhotoUrl();
                }
                else {
                    AccountProfileURI= null;
                }

                accountName.setText(AccountName);

                accountEmail.setText(AccountEmail);

                // Glide loads the photo, or the bundled logo when there is none, and crops it to a
                // circle.
                if (AccountProfileURI == null) {
                    Glide.with(getContext()).load(R.drawable.user_logo).circleCrop().into(profileImageView);
                }
                else{
                    Glide.with(getContext()).load(AccountProfileURI).circleCrop().into(profileImageView);
                }

                headEmail.setText(AccountEmail);

            }
        }
        catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }

    /**
     * Hides the greeting and signs out through a client built with the same options as
     * requestSignIn. Any failure while building the client is reported, not thrown.
     */
    public void logout(){
        try {
            welcome_greet.setVisibility(View.GONE);
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestProfile()
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                            .build();

            googleSignInClient = GoogleSignIn.getClient(getContext(), signInOptions);
            // signOut runs as a task whose result is not awaited.
            googleSignInClient.signOut();
        }
        catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for marking the backup up to date. It uses the views of the last created
     * sheet.
     */
    public static void updateState() {
        setUpToDate_State();
    }

    /**
     * Static entry point for marking the backup incomplete, with the same reliance on the last
     * created sheet's views.
     */
    public static void incompleteState() {
        setInComplete_State();
    }

    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
