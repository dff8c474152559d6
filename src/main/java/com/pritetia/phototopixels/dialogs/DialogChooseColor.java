/*
 * Shows a dialog to add one palette color or to change the selected one, starting from a fixed
 * default color or from the color at EditPaletteActivity's selected palette and color indices. In
 * visual mode, the wheel's listener keeps newColor up to date; in hex mode, the text field is
 * parsed only when the user switches back or confirms. The hex/visual flag lives in shared
 * preferences and is read again on every click, so the visible layout and the stored flag must
 * change together. Results go to the host activity through DialogChooseColorListener, which
 * onAttach requires the host to implement.
 */
package com.pritetia.phototopixels.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pritetia.phototopixels.EditPaletteActivity;
import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.google.android.material.textfield.TextInputLayout;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * Dialog for adding or changing one palette color. The color can be picked on a wheel with
 * saturation and value bars, or typed as hex. The chosen input mode is kept in shared preferences
 * under MainActivity.IS_HEX_MODE, so it carries over between dialogs.
 */
public class DialogChooseColor extends AppCompatDialogFragment  implements ColorPicker.OnColorChangedListener {

    //FIELDS
    ColorPicker picker;
    SaturationBar saturationBar;
    ValueBar valueBar;
    SharedPreferences sharedPreferences;
    TextInputLayout hexInput;

    //VAR
    String title;
    /**
     * The color last picked on the wheel or parsed from hex; it is saved in onSaveInstanceState so
     * a restored dialog reopens on the same color.
     */
    int newColor;
    View view;

    //LISTENING TO ONCLICK
    private DialogChooseColorListener listener;
    public interface DialogChooseColorListener {
        void addColorFromDialog(int newColor);
        void changeColorFromDialog(int id, int newColor);
        void deleteColorFromDialog(int id);
    }
    public enum Mode {
        addColor,
        changeColor,
    }

    /**
     * The mode picks the title and the starting color. onCreateDialog later tells the modes apart
     * only by comparing title with the add_color string, so the title also acts as the mode flag.
     */
    public DialogChooseColor(Activity activity, Mode mode) {
        switch (mode) {
            case addColor:
                title = activity.getString(R.string.add_color);
                newColor = Color.parseColor("#ef6c00");
                break;
            case changeColor:
                title = activity.getString(R.string.change_color);
                // Change mode reads the static selection indices here, so they must point at an
                // existing color before the dialog is constructed.
                newColor = PaletteManager.getPalette(EditPaletteActivity.selectedPaletteIndex).getColorAt(EditPaletteActivity.selectedColorIndex).getInt();
                break;
        }

        // Needed before onCreateDialog reads the mode flag; a restored instance built by the
        // no-argument constructor gets it in onCreate instead.
        this.sharedPreferences = activity.getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Used by the fragment manager when it restores the dialog, e.g. after a rotation; the title
     * and color come back from the saved state.
     */
    public DialogChooseColor() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on restore, because the no-argument constructor leaves title, newColor and the
        // preferences unset.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            newColor = savedInstanceState.getInt("newColor");
            sharedPreferences = requireActivity().getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("newColor", newColor);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //CREATING AlertDialog and Getting id's of colorPicker, saturationBar and valueBar
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PhotoToPixels_AlertDialog);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_choose_color, null);
        builder.setView(view)
               .setTitle(title)
               .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {});
        picker = view.findViewById(R.id.picker);
        saturationBar = view.findViewById(R.id.saturationBar);
        valueBar = view.findViewById(R.id.valueBar);
        // The bars are attached before any setColor call so that the picker's color changes also
        // drive them.
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        // Every wheel, saturation or value change then reaches onColorChanged, which keeps
        // newColor current.
        picker.setOnColorChangedListener(this);

        //SETTING PICKER
        picker.setOldCenterColor(newColor);
        picker.setNewCenterColor(newColor);
        picker.setColor(newColor);
        valueBar.setColor(newColor);
        saturationBar.setColor(newColor);

        //SETTING HEX
        hexInput = view.findViewById(R.id.text_input_layout_hex_color);
        // Masking with 0xFFFFFF drops the alpha byte so the format yields exactly six hex digits,
        // e.g. 0xFFEF6C00 becomes "#EF6C00".
        hexInput.getEditText().setText(String.format("#%06X", (0xFFFFFF & newColor)));

        //"VISUALLY OR HEX" BUTTON
        if (sharedPreferences.getBoolean(MainActivity.IS_HEX_MODE, false)) {
            Button btn = view.findViewById(R.id.btn_visually_or_hex);
            btn.setText(getString(R.string.visually));
            picker.setVisibility(View.GONE);
            valueBar.setVisibility(View.GONE);
            saturationBar.setVisibility(View.GONE);
            hexInput.setVisibility(View.VISIBLE);
        }

        Button btnVisuallyOrHex = view.findViewById(R.id.btn_visually_or_hex);
        btnVisuallyOrHex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag, switches the layout the other way, then stores the
                // inverse at the end.
                boolean isHexMode = sharedPreferences.getBoolean(MainActivity.IS_HEX_MODE, false);
                if (!isHexMode) {
                    // Entering hex mode refreshes the field from newColor, which the wheel
                    // listener has kept current.
                    hexInput.getEditText().setText(String.format("#%06X", (0xFFFFFF & newColor)));
                    btnVisuallyOrHex.setText(getString(R.string.visually));
                    picker.setVisibility(View.GONE);
                    valueBar.setVisibility(View.GONE);
                    saturationBar.setVisibility(View.GONE);
                    hexInput.setVisibility(View.VISIBLE);
                } else {
                    // Leaving hex mode: if the text parses, newColor and the wheel take it; if
                    // not, the previous newColor stays and the wheel is left as it was, while the
                    // mode still switches.
                    try {
                        newColor = Color.parseColor(hexInput.getEditText().getText().toString());
                        picker.setColor(newColor);
                    } catch (Exception e) {}
                    btnVisuallyOrHex.setText(getString(R.string.hex));
                    hexInput.setVisibility(View.GONE);
                    picker.setVisibility(View.VISIBLE);
                    valueBar.setVisibility(View.VISIBLE);
                    saturationBar.setVisibility(View.VISIBLE);
                }
                sharedPreferences.edit().putBoolean(MainActivity.IS_HEX_MODE, !isHexMode).apply();
            }
        });

        //ADJUSTING BUTTONS FOR CHANGE MODE OR ADD MODE
        if (title.equals(getString(R.string.add_color))) {
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {});
        } else {
            builder.setNeutralButton(getString(R.string.delete), (dialog, which) -> {})
                   .setPositiveButton(getString(R.string.ok), (dialog, which) -> {});
        }

        //SHOWING DIALOG
        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog is shown, so show() must come before the
        // handlers below.
        dialog.show();

        if (title.equals(getString(R.string.add_color))) {
            // A new color has no previous value to compare against.
            picker.setShowOldCenterColor(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                boolean isHexMode = sharedPreferences.getBoolean(MainActivity.IS_HEX_MODE, false);
                // In visual mode newColor is already current. In hex mode the text is parsed
                // first, and on failure the field shows hex_error and the dialog stays open.
                if (!isHexMode) {
                    listener.addColorFromDialog(newColor);
                    dialog.dismiss();
                } else {
                    try {
                        newColor = Color.parseColor(hexInput.getEditText().getText().toString());
                        listener.addColorFromDialog(newColor);
                        dialog.dismiss();
                    } catch (Exception e) {
                        hexInput.setError(getString(R.string.hex_error));
                    }
                }
            });

        } else {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                // Both delete and change report EditPaletteActivity.selectedColorIndex, the same
                // index the constructor read the starting color from.
                listener.deleteColorFromDialog(EditPaletteActivity.selectedColorIndex);
                dialog.dismiss();
            });

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                boolean isHexMode = sharedPreferences.getBoolean(MainActivity.IS_HEX_MODE, false);
                if (!isHexMode) {
                    listener.changeColorFromDialog(EditPaletteActivity.selectedColorIndex, newColor);
                    dialog.dismiss();
                } else {
                    try {
                        newColor = Color.parseColor(hexInput.getEditText().getText().toString());
                        listener.changeColorFromDialog(EditPaletteActivity.selectedColorIndex, newColor);
                        dialog.dismiss();
                    } catch (Exception e) {
                        hexInput.setError(getString(R.string.hex_error));
                    }
                }
            });
        }

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity itself must be the listener; a failed cast is rethrown with a
            // message naming the host.
            listener = (DialogChooseColorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Called on every wheel or bar change, so newColor always matches the wheel while it is
        // shown.
        if (newColor != color) newColor = color;
    }
}
