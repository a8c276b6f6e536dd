/*
 * Bottom sheet that shows a bitmap from its host activity and routes each button back to that
 * host. onCreateView first sets the shared static flag from the host type, then picks the bitmap
 * and configures the buttons from it. An EditImageActivity host supplies stickerBitmap, loses the
 * adjust button and gets a Cancel label. Any other host is cast to FreeHandCropActivity and
 * supplies its cropped bitmap. The click handlers read the flag again at tap time.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.FreeHandCrop.FreeHandCropActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * Preview sheet shared by two hosts, selected by the static
 * EditImageActivity.previewForPhotoEditor flag, which each sheet first sets from its host.
 */
public class Crop_Adjust_BOTTOM_FRAGMENT extends BottomSheetDialogFragment {

    ImageView previewImage;
    Typeface customFont;
    RelativeLayout btn_continue;
    TextView head, btn_continue_TV;
    Button redo, adjust;
    /**
     * Captured once when the view is created and passed on unchanged by adjust and continue.
     */
    Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.crp_activity_crop__adjust__bottom_fragment, container, false);
        // Sets the handler for every thread in the process, each time a sheet view is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(getContext()));
        // Must run before the reads below, which choose both the bitmap source and the button
        // layout.
        EditImageActivity.previewForPhotoEditor = getContext() instanceof EditImageActivity;

        // A host that is not EditImageActivity must be a FreeHandCropActivity, or the cast in the
        // else branch throws.
        if (EditImageActivity.previewForPhotoEditor)
            bitmap = ((EditImageActivity) Objects.requireNonNull(getContext())).stickerBitmap;
        else
            bitmap = ((FreeHandCropActivity) getContext()).getCroppedImageBitmap();

        previewImage = v.findViewById(R.id.previewImage);
        previewImage.setImageBitmap(bitmap);
        btn_continue_TV = v.findViewById(R.id.btn_continue_TV);
        btn_continue = v.findViewById(R.id.btn_continue);
        adjust=v.findViewById(R.id.adjust);
        redo=v.findViewById(R.id.redo);
        if (EditImageActivity.previewForPhotoEditor){
            adjust.setVisibility(View.GONE);
            redo.setText("Cancel");
        }
        customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        head =v.findViewById(R.id.head);
        head.setTypeface(customFont);
        btn_continue_TV.setTypeface(customFont);

        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(),v);
                // Disabling the button before acting keeps a second quick tap from repeating the
                // action; the other two buttons do the same.
                v.setEnabled(false);
                v.setClickable(false);
                // Only the crop host is reset; in the editor this button just cancels by
                // dismissing the sheet.
                if (!EditImageActivity.previewForPhotoEditor)
                    ((FreeHandCropActivity) getContext()).resetView();
                dismiss();
            }
        });

        adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(),v);
                v.setEnabled(false);
                v.setClickable(false);
                ((FreeHandCropActivity) getContext()).makeIntentToAdjust(bitmap);
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffectBouncer.animate(getContext(),v);
                v.setEnabled(false);
                v.setClickable(false);
                // The flag is read at tap time, so it reflects whichever sheet most recently set
                // it.
                if (EditImageActivity.previewForPhotoEditor) {
                    ((EditImageActivity) getContext()).makeIntent();
                    // Cleared on continue; the next sheet sets it from its own host anyway.
                    EditImageActivity.previewForPhotoEditor = false;
                }
                else
                    ((FreeHandCropActivity) getContext()).makeIntentToEditor(bitmap);
            }
        });

        return v;
    }

    /**
     * Dismissing runs no extra steps beyond the base handling, which removes the sheet.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
