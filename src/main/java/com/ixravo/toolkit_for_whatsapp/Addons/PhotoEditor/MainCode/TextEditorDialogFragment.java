/*
 * Shows a full-screen dialog where the user types text, picks a color from a horizontal picker,
 * cycles the alignment and chooses a font, then returns the text and color through a callback. The
 * static show methods put the starting text and color into the fragment arguments, and
 * onViewCreated reads them back after wiring the views. Alignment and font are not sent through
 * the callback. Each tap writes them straight into static PhotoEditor state, and the loaded
 * Typeface is also kept in custom_Font. A listener must be set with setOnTextEditorListener, or
 * Done only closes the dialog.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoEditor;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;

/**
 * Fragment dialog used to provide UI for editing text in image
 */

public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODE = "extra_color_code";
    /**
     * custom_Font is static, so it holds the typeface last chosen in any instance and keeps it
     * after the dialog is dismissed.
     */
    public static Typeface gothic, custom_Font;

    TextView allignment_TV;
    TextView bebas, sans, chunk, great_vibes, kaushan, edo, gothic_tv, sea_side, exo, euphoria;
    /**
     * Alignment cycle state: 1, 2 and 3 select right, center and left on the next tap. It starts
     * at 1, so the first tap switches to right alignment.
     */
    int allignmentStyle = 1;
    private EditText mAddTextEditText;
    private InputMethodManager mInputMethodManager;
    /**
     * The color passed to onDone. It starts as the argument color and is replaced on each picker
     * tap.
     */
    private int mColorCode;
    private TextEditor mTextEditor;
    private TextView mAddTextDoneTextView;

    /**
     * Text and color go into the argument Bundle, which the framework keeps when it recreates the
     * fragment. The fragment is returned so the caller can attach a listener. mTextEditor is a
     * plain field, so a recreated instance has no listener until one is set again.
     */
    public static TextEditorDialogFragment show(@NonNull final AppCompatActivity appCompatActivity,
                                                @NonNull String inputText,
                                                @ColorInt final int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);

        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Convenience overload that starts with empty text and the white color resource.
     */
    public static TextEditorDialogFragment show(@NonNull final AppCompatActivity appCompatActivity) {
        return show(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white));
    }

    @Override
    public void onStart() {
        // The window exists only once the dialog is started, so the full-screen size and
        // transparent background are applied here rather than in onCreateView.
        super.onStart();
        //Make dialog full screen with transparent background
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then no window
        // sizing is done.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pe_add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This replaces the process-wide default handler for every thread. It runs again each time
        // this view is created.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportListener(view.getContext()));

        mAddTextEditText = view.findViewById(R.id.add_text_edit_text);
        // getActivity() is called without a check. View creation happens while the fragment is
        // attached, so it is non-null here.
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        mAddTextDoneTextView = view.findViewById(R.id.add_text_done_tv);
        allignment_TV = view.findViewById(R.id.allignment_TV);

        bebas = view.findViewById(R.id.bebas);
        sans = view.findViewById(R.id.sans);
        chunk = view.findViewById(R.id.chunk);
        great_vibes = view.findViewById(R.id.great_vibes);
        kaushan = view.findViewById(R.id.kaushan);
        edo = view.findViewById(R.id.edo);
        gothic_tv = view.findViewById(R.id.gothic);
        sea_side = view.findViewById(R.id.sea_side);
        exo = view.findViewById(R.id.exo);
        euphoria = view.findViewById(R.id.euphoria);


        RecyclerView addTextColorPickerRecyclerView =
                view.findViewById(R.id.add_text_color_picker_recycler_view);

        // Horizontal and not reversed, so the swatches scroll sideways in adapter order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());


        // A picker tap updates both the stored color and the preview at once. The host hears
        // nothing until Done.
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                mColorCode = colorCode;
                mAddTextEditText.setTextColor(colorCode);
            }
        });

        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);

        // Needs arguments set by show. Constructing the fragment directly leaves getArguments()
        // null and fails here.
        mAddTextEditText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        mColorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        mAddTextEditText.setTextColor(mColorCode);
        // SHOW_FORCED opens the keyboard as soon as the dialog appears. The Done handler hides it
        // again.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        mAddTextDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make sure that mTextEditor is not null
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
                // The text is read after dismiss() through the held EditText reference, so the
                // order does not lose input.
                String inputText = mAddTextEditText.getText().toString();
                // Empty text skips the callback, so an empty label is never produced. A missing
                // listener also skips it silently.
                if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                    mTextEditor.onDone(inputText, mColorCode);
                }
            }
        });


        allignment_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example trace: taps from the initial state give right (1→2), center (2→3), then
                // left (3→1). Each step sets the preview gravity, the PhotoEditor alignment string
                // and the button icon together.
                if (allignmentStyle == 1) {
                    allignmentStyle++;
                    mAddTextEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    // The alignment is stored as a lowercase string in PhotoEditor state, and that
                    // state persists beyond this dialog.
                    PhotoEditor.setTextAllignment("right");
                    allignment_TV.setBackgroundResource(R.drawable.right_align);

                } else if (allignmentStyle == 2) {
                    allignmentStyle++;
                    mAddTextEditText.setGravity(Gravity.CENTER);
                    PhotoEditor.setTextAllignment("center");

                    allignment_TV.setBackgroundResource(R.drawable.center_align);
                } else if (allignmentStyle == 3) {
                    allignmentStyle = 1;
                    mAddTextEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    PhotoEditor.setTextAllignment("left");

                    allignment_TV.setBackgroundResource(R.drawable.left_align);

                }
            }
        });


        // Every font button repeats the same three steps. It records the asset path in
        // PhotoEditor, loads a Typeface from that path through PhotoEditor.typeFaceContext, and
        // applies it to the preview. The path must name a real file under assets, or
        // createFromAsset throws. typeFaceContext must be set before any font tap. A new Typeface
        // is loaded on every tap.
        bebas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/Bebas-Regular.ttf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/Bebas-Regular.ttf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        // Same steps as the other font buttons, using the SourceSansPro asset.
        sans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/SourceSansPro-Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/SourceSansPro-Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        chunk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/ChunkFive-Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/ChunkFive-Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });

        // Same steps as the other font buttons. This asset name uses an underscore, and it must
        // match the asset file exactly.
        great_vibes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/GreatVibes_Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/GreatVibes_Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });

        kaushan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/KaushanScript-Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/KaushanScript-Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });

        edo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/edo.ttf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/edo.ttf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        // The view field is gothic_tv so it stays separate from the static Typeface field named
        // gothic.
        gothic_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/LeagueGothic-Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/LeagueGothic-Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        sea_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/SEASRN.ttf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/SEASRN.ttf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        exo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/Exo2-Medium.ttf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/Exo2-Medium.ttf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
        // Last font button. It follows the same path-record, load and apply sequence as the
        // others.
        euphoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.setCustomText("fonts/EuphoriaScript-Regular.otf");
                custom_Font = Typeface.createFromAsset(PhotoEditor.typeFaceContext.getAssets(), "fonts/EuphoriaScript-Regular.otf");
                mAddTextEditText.setTypeface(custom_Font);
            }
        });
    }

    /**
     * Set this right after show. Without it, Done closes the dialog and discards the text.
     */
    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    /**
     * onDone receives only non-empty text, along with the color from the last picker tap or the
     * starting argument.
     */
    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }
}
