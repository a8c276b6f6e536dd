/*
 * Supplies a shared base for the sticker screens: any subclass gets toolbar Up handled as a back
 * press, and a nested dialog fragment shows an optional title and a message with one OK button.
 * The dialog reads its text from the fragment arguments, so it must be created through
 * newInstance.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public abstract class BaseActivity extends AppCompatActivity {

    public static final class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE_ID = "title_id";
        private static final String ARG_MESSAGE = "message";

        /**
         * Keeping both values in the arguments Bundle rather than in fields lets the framework
         * rebuild the dialog with the same text after the fragment is recreated, for example on
         * rotation.
         */
        static DialogFragment newInstance(@StringRes int titleId, String message) {
            DialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE_ID, titleId);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt(ARG_TITLE_ID);
            String message = getArguments().getString(ARG_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dismiss());
            // Zero means no title, so newInstance(0, msg) yields a dialog with only the message
            // and the OK button.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }

    }

    /**
     * Returning true tells the support action bar that Up was handled; the navigation itself is
     * whatever onBackPressed does for the subclass.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
