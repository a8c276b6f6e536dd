/*
 * Shows the image whose URI arrives as intent data and offers two ways forward: gotoEditor sends
 * it to CropActivity, and addImage sends it on to a sticker-pack screen. An optional IDENTIFIER
 * string extra chooses the route. Without it, addImage opens StickerPackListActivity; with it, the
 * extra is passed along and addImage opens StickerPackDetailsActivity. Each action disables the
 * tapped view to prevent a double launch, and onResume makes the options tappable again.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.CropActivity;
import com.ixravo.toolkit_for_whatsapp.R;

import me.grantland.widget.AutofitTextView;


public class  EditMode extends AppCompatActivity {

    Uri uri;
    ImageView image;
    TextView header_text;
    RelativeLayout option_1, option_2;
    MaterialRippleLayout option_1_ripple, option_2_ripple;
    AutofitTextView option_1_head, option_2_head, option_1_desc, option_2_desc;
    Typeface customfont, sans_bold, sans_medium, sans_light;
    /**
     * Used as the key of the extra read from the incoming intent, as the key when forwarding it to
     * the next screen, and as a log tag.
     */
    String IDENTIFIER = "IDENTIFIER";
    String identifier_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_edit_mode);
        customfont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        sans_bold = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        sans_light = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        sans_medium = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");

        header_text = findViewById(R.id.header_text);
        header_text.setTypeface(customfont);

        uri = getIntent().getData();
        image = findViewById(R.id.image);
        image.setImageURI(uri);

        // Null when the caller, such as the create-pack sheet, sends no IDENTIFIER; that null
        // decides the branches in gotoEditor and addImage.
        identifier_data = getIntent().getStringExtra(IDENTIFIER);

        option_1 = findViewById(R.id.option_1);
        option_2 = findViewById(R.id.option_2);
        option_1_head = findViewById(R.id.option_1_head);
        option_1_desc = findViewById(R.id.option_1_desc);
        option_1_head.setTypeface(sans_medium);
        option_1_desc.setTypeface(sans_light);
        option_2_head = findViewById(R.id.option_2_head);
        option_2_desc = findViewById(R.id.option_2_desc);
        option_2_head.setTypeface(sans_medium);
        option_2_desc.setTypeface(sans_light);

        option_1_ripple = findViewById(R.id.option_1_ripple);
        option_2_ripple = findViewById(R.id.option_2_ripple);

        Log.d(IDENTIFIER, "onEdit: "+identifier_data);
        // Both option cards slide up from 200 pixels below their place; the second runs 500 ms
        // against the first's 400 ms, so the cards arrive one after the other.
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, 200f, 0f);
        anim.setDuration(400);
        option_1_ripple.setAnimation(anim);

        TranslateAnimation anim2 = new TranslateAnimation(0f, 0f, 200f, 0f);
        anim2.setDuration(500);
        option_2_ripple.setAnimation(anim2);

    }

    /**
     * Back from the next screen, both options take a tap again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        option_1.setClickable(true);
        option_2.setEnabled(true);
        option_2.setClickable(true);
    }

    /**
     * Clickability is turned off to stop a double launch and is restored in onResume.
     * CropActivity gets the image as the "URI" extra, not as intent data.
     */
    public void gotoEditor(View v) {
        v.setClickable(false);
        if (identifier_data == null) {
            Intent intent = new Intent(this, CropActivity.class);
            Log.d("SENDING", " " + uri.getPath());
            intent.putExtra("URI", uri);
            startActivity(intent);


        } else {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("URI", uri);
            intent.putExtra(IDENTIFIER, identifier_data);
            startActivity(intent);
        }
    }

    /**
     * Turns off both enabled and clickable on the tapped view; onResume restores option_2's
     * enabled state and the clickability of both options. Unlike gotoEditor, this passes the image
     * as intent data, which is how EditMode itself receives it.
     */
    public void addImage(View v) {
        v.setEnabled(false);
        v.setClickable(false);
        // A null identifier routes to the pack list; otherwise the details screen receives both
        // the image and the identifier.
        if (identifier_data == null) {
            Intent intent = new Intent(this, StickerPackListActivity.class);
            Log.d("SENDING", " " + uri.getPath());
            intent.setData(uri);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StickerPackDetailsActivity.class);
            intent.setData(uri);
            intent.putExtra(IDENTIFIER, identifier_data);
            startActivity(intent);
        }

    }

    /**
     * Leaves this screen through the activity's standard back handling, for use as the target of a
     * back control.
     */
    public void goBack(View v) {
        super.onBackPressed();
    }

    /**
     * Disables the tapped view for good unless it is option_1 or option_2, because onResume
     * re-enables only those two; any other view wired here stays unclickable after one toast.
     */
    public void dummy(View v){
        v.setClickable(false);
        Toast.makeText(getApplicationContext(), "Clicked", Toast.LENGTH_SHORT).show();
    }
}
