/*
 * Runs the rectangular crop that comes before the free-hand one. It loads the image from the "URI"
 * extra into CropIwaView and wires the layout's buttons to cancel, turn, mirror and crop. The
 * result arrives by broadcast. The receiver is registered only between onResume and onPause, so
 * results reach this screen only while it is resumed. On success the cut opens
 * FreeHandCropActivity with the same identifier; on failure a short message is shown.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.FreeHandCrop.FreeHandCropActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.CropIwaView;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config.CropIwaSaveConfig;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image.CropIwaResultReceiver;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import java.io.File;

/**
 * Crops the picked image (extra "URI") for a sticker, in the crop dialog's layout, and passes the
 * PNG cut (in the free-hand crop's temp folder) on to FreeHandCropActivity with the optional extra
 * "IDENTIFIER". Only the screen in front listens for the crop's result.
 */
public class CropActivity extends AppCompatActivity implements CropIwaResultReceiver.Listener {

    CropIwaView cropView;
    /**
     * Created once; onResume and onPause register and unregister this same instance.
     */
    CropIwaResultReceiver cropResultReceiver;
    String identifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_crop_custom_dialog);
        identifier = getIntent().getStringExtra("IDENTIFIER");
        cropView = findViewById(R.id.crop_view);
        // setImageUri catches its own failures, so a missing or unreadable extra leaves the view
        // empty instead of throwing here.
        cropView.setImageUri(getIntent().getParcelableExtra("URI"));
        cropResultReceiver = new CropIwaResultReceiver();
        cropResultReceiver.setListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        // Each press turns the picture 90 degrees clockwise, so four presses bring it back to
        // where it started.
        findViewById(R.id.rotate_image).setOnClickListener(v -> cropView.RotateBitmap(90));
        findViewById(R.id.flip_horizontal).setOnClickListener(v -> cropView.flipHorizontalBitmap());
        findViewById(R.id.flip_vertical).setOnClickListener(v -> cropView.flipVerticalBitmap());
        findViewById(R.id.btn_crop).setOnClickListener(v -> {
            // The folder is created if it is missing, and the time-based name keeps each crop in
            // its own file.
            File dir = new File(Constants.FREEHANDCROP_OUTPUT_TEMP);
            dir.mkdirs();
            cropView.crop(new CropIwaSaveConfig(Uri.fromFile(new File(dir, System.currentTimeMillis() + ".png")),
                    Bitmap.CompressFormat.PNG, 100));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering while in front means only the visible screen reacts to a result.
        cropResultReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cropResultReceiver.unregister(this);
    }

    @Override
    public void onCropSuccess(Uri croppedUri) {
        // This screen stays open behind the free-hand crop.
        startActivity(new Intent(this, FreeHandCropActivity.class).setData(croppedUri).putExtra("IDENTIFIER", identifier));
    }

    @Override
    public void onCropFailed(Throwable e) {
        Toast.makeText(this, "Could not crop the picture", Toast.LENGTH_SHORT).show();
    }
}
