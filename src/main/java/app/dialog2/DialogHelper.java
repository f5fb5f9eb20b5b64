/*
 * Static factories for the app's AlertDialogs: messages, confirmations, a countdown dialog whose
 * OK button unlocks after a delay, a single-choice list and a color palette. Each factory builds
 * its dialog and shows it, and all but showInfoDialog return the visible dialog. The palette
 * combines the fixed colors list with colors saved in settings. Its grid, cancel button and picker
 * button are wired to listener classes that all report through one ColorCallback.
 * ProgressViewHolder finds the status views inside a given dialog.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import adapter.ItemAdapter;
import com.draroza.screenshot.R;
import settings.AppSettings;

public final class DialogHelper {

    /**
     * positive is false only when the palette's cancel button is used, which also passes 0.
     * Because 0 is also the transparent palette entry, the flag is what tells a cancel from a
     * pick.
     */
    public interface ColorCallback {
        void onColorSelected(int color, boolean positive);
    }

    /**
     * Palette in grid order: 80 listed colors plus a last entry that works out to 0xFF000000 &
     * 0x00FFFFFF = 0, drawn by ColorSwatchHolder as an outlined empty square.
     */
    public static final ArrayList<Integer> colors = new ArrayList<>(Arrays.asList(
            (Integer) 0xFF000000,
            (Integer) 0xFF434343,
            (Integer) 0xFF666666,
            (Integer) 0xFF999999,
            (Integer) 0xFFB7B7B7,
            (Integer) 0xFFCCCCCC,
            (Integer) 0xFFD9D9D9,
            (Integer) 0xFFEFEFEF,
            (Integer) 0xFFF3F3F3,
            (Integer) 0xFFFFFFFF,
            (Integer) 0xFF980000,
            (Integer) 0xFFFF0000,
            (Integer) 0xFFFF9900,
            (Integer) 0xFFFFFF00,
            (Integer) 0xFF00FF00,
            (Integer) 0xFF00FFFF,
            (Integer) 0xFF4A86E8,
            (Integer) 0xFF0000FF,
            (Integer) 0xFF9900FF,
            (Integer) 0xFFFF00FF,
            (Integer) 0xFFE6B8AF,
            (Integer) 0xFFF4CCCC,
            (Integer) 0xFFFCE5CD,
            (Integer) 0xFFFFF2CC,
            (Integer) 0xFFD9EAD3,
            (Integer) 0xFFD0E0E3,
            (Integer) 0xFFC9DAF8,
            (Integer) 0xFFCFE2F3,
            (Integer) 0xFFD9D2E9,
            (Integer) 0xFFEAD1DC,
            (Integer) 0xFFDD7E6B,
            (Integer) 0xFFEA9999,
            (Integer) 0xFFF9CB9C,
            (Integer) 0xFFFFE599,
            (Integer) 0xFFB6D7A8,
            (Integer) 0xFFA2C4C9,
            (Integer) 0xFFA4C2F4,
            (Integer) 0xFF9FC5E8,
            (Integer) 0xFFB4A7D6,
            (Integer) 0xFFD5A6BD,
            (Integer) 0xFFCC4125,
            (Integer) 0xFFE06666,
            (Integer) 0xFFF6B26B,
            (Integer) 0xFFFFD966,
            (Integer) 0xFF93C47D,
            (Integer) 0xFF76A5AF,
            (Integer) 0xFF6D9EEB,
            (Integer) 0xFF6FA8DC,
            (Integer) 0xFF8E7CC3,
            (Integer) 0xFFC27BA0,
            (Integer) 0xFFA61C00,
            (Integer) 0xFFCC0000,
            (Integer) 0xFFE69138,
            (Integer) 0xFFF1C232,
            (Integer) 0xFF6AA84F,
            (Integer) 0xFF45818E,
            (Integer) 0xFF3C78D8,
            (Integer) 0xFF3D85C6,
            (Integer) 0xFF674EA7,
            (Integer) 0xFFA64D79,
            (Integer) 0xFF85200C,
            (Integer) 0xFF990000,
            (Integer) 0xFFB45F06,
            (Integer) 0xFFBF9000,
            (Integer) 0xFF38761D,
            (Integer) 0xFF134F5C,
            (Integer) 0xFF1155CC,
            (Integer) 0xFF0B5394,
            (Integer) 0xFF351C75,
            (Integer) 0xFF741B47,
            (Integer) 0xFF5B0F00,
            (Integer) 0xFF660000,
            (Integer) 0xFF783F04,
            (Integer) 0xFF7F6000,
            (Integer) 0xFF274E13,
            (Integer) 0xFF0C343D,
            (Integer) 0xFF1C4587,
            (Integer) 0xFF073763,
            (Integer) 0xFF20124D,
            (Integer) 0xFF4C1130,
            // computed transparent color
            (Integer) (0xFF000000 & 0x00FFFFFF)
    ));

    static {
        // built but never used
        ArrayList<Integer> unusedColors = new ArrayList<Integer>() {
        };
        unusedColors.add(0xFFE04836);
        unusedColors.add(0xFFF39D41);
        unusedColors.add(0xFF8D5924);
        unusedColors.add(0xFF5696BC);
        unusedColors.add(0xFF2F5168);
        unusedColors.add(0xFF93D6C3);
        unusedColors.add(0xFFA0294C);
        unusedColors.add(0xFFA3323B);
        unusedColors.add(0xFF787A40);
        unusedColors.add(0xFF9FBF8C);
        unusedColors.add(0xFFC8AB65);
        unusedColors.add(0xFFF69A98);
        unusedColors.add(0xFFD4CBC3);
        unusedColors.add(0xFF000000);
        unusedColors.add(0xFF444444);
        unusedColors.add(0xFF888888);
        unusedColors.add(0xFFCCCCCC);
        unusedColors.add(0xFFFF0000);
        unusedColors.add(0xFFFFFFFF);
        unusedColors.add(0xFF00FF00);
        unusedColors.add(0xFF22B14C);
        unusedColors.add(0xFF0000FF);
        unusedColors.add(0xFFFFFF00);
        unusedColors.add(0xFF00FFFF);
        unusedColors.add(0xFF00A2E8);
        unusedColors.add(0xFFFF00FF);
        unusedColors.add(0xFFC8BFE7);
        unusedColors.add(0xFFFFC90E);
        unusedColors.add(0xFFEFE4B0);
        unusedColors.add(0xFFE3CAF3);
        unusedColors.add(0xFFD7FAC6);
        unusedColors.add(0xFF7092BE);
        unusedColors.add(0xFFB5E61D);
        unusedColors.add(0xFFB97A57);
        unusedColors.add(0xFF3F48CC);
    }

    /**
     * Chooses between two layout variants inside the dialog. With useSpinner, child 0 of
     * linearRoot is hidden, child 1 is shown, and the spinner ids are used; otherwise the default
     * ids are used. The dialog's content must already contain linearRoot with both children and
     * the chosen ids.
     */
    public static final class ProgressViewHolder {
        public final TextView statusText;
        public final ProgressBar progressBar;
        public final boolean useSpinner;

        public ProgressViewHolder(Dialog dialog, boolean useSpinner) {
            this.useSpinner = useSpinner;
            ViewGroup linearRoot = dialog.findViewById(R.id.linearRoot);
            if (useSpinner) {
                linearRoot.getChildAt(0).setVisibility(View.GONE);
                linearRoot.getChildAt(1).setVisibility(View.VISIBLE);
            }
            progressBar = dialog.findViewById(useSpinner ? R.id.progressBarSpinner : R.id.progressBar);
            statusText = dialog.findViewById(useSpinner ? R.id.statusTextSpinner : R.id.statusText);
        }
    }

    /**
     * Builds the palette dialog with no builder buttons; its layout supplies the cancel button,
     * the picker button and the grid, each wired to its own listener below.
     */
    public static AlertDialog createColorDialog(Context context, DialogHelper.ColorCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View form = inflater.inflate(R.layout.color_dialog_colors, null, false);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(form).create();

        ArrayList<Integer> colors = DialogHelper.colors;
        View buttonCancel = form.findViewById(R.id.buttonCancel);
        // Cancelling closes the dialog and then reports (0, false) through DismissClickListener.
        buttonCancel.setOnClickListener(new DismissClickListener(dialog, callback));
        // The picker button is made visible and wired only for a FragmentActivity, because
        // ColorPickerClickListener casts the context to one for its fragment manager.
        if (context instanceof FragmentActivity) {
            form.findViewById(R.id.buttonColorPicker).setVisibility(View.VISIBLE);
            form.findViewById(R.id.buttonColorPicker).setOnClickListener(new ColorPickerClickListener(dialog, callback, context));
        }
        GridView grid = form.findViewById(R.id.gridView);

        ItemAdapter adapter = new ItemAdapter<>(context, new ColorItemFactory(context));
        // The fixed colors go in before the saved ones. GridItemClickListener reads adapter.items
        // at the tapped position, so this order decides which color each position maps to.
        adapter.addItems(colors);
        adapter.addItems(AppSettings.readExtraColors());

        grid.setOnItemClickListener(new GridItemClickListener(dialog, callback, adapter));

        grid.setAdapter(adapter);

        // Shown here, so callers get a visible dialog and must not call show() again.
        dialog.show();
        return dialog;
    }


    public static AlertDialog showMessageDialogRes(@NonNull Context context, int msgResId, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, context.getString(msgResId), listener);
    }


    /**
     * With a listener, the back key can cancel the dialog. Without one it is not cancelable, but
     * an outside touch closes it. A null button listener makes OK simply close the dialog.
     */
    public static AlertDialog showMessageDialog(@NonNull Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean hasListener = listener != null;
        AlertDialog dialog = builder
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, listener)
                .setCancelable(hasListener)
                .show();
        if (!hasListener) {
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }


    /**
     * Returns nothing, so callers cannot close it themselves; OK or an outside touch closes it.
     */
    public static void showInfoDialog(@NonNull Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .setCancelable(false)
                .show();
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Passes a null title, so the confirmation shows only the message.
     */
    public static AlertDialog showConfirmDialogRes(@NonNull Context context, int msgResId, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, null, context.getString(msgResId), listener2, listener);
    }


    /**
     * OK hands the tap to listener; Cancel has no listener and only closes the dialog.
     */
    public static AlertDialog showViewDialog(@NonNull Context context, String message, View view, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder.setMessage(message)
                .setView(view)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, listener)
                .setCancelable(true)
                .show();
    }


    /**
     * The dialog is cancelable only if at least one listener is set; title may be null, as
     * showConfirmDialogRes passes.
     */
    public static AlertDialog showConfirmDialog(@NonNull Context context, String title, String message, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder.setMessage(message)
                .setTitle(title)
                .setNegativeButton(R.string.button_cancel, listener2)
                .setPositiveButton(R.string.button_ok, listener)
                .setCancelable(listener != null || listener2 != null)
                .show();
    }

    @SuppressLint("InflateParams")
    public static AlertDialog showCountdownDialog(@NonNull Context context, DialogInterface.OnClickListener listener, int seconds) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View form = inflater.inflate(R.layout.dialog_countdown, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(form).create();
        Button buttonOk = form.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new DialogButtonClickListener(listener, dialog));
        // Example: seconds 3 disables OK and schedules EnableButtonRunnable for 3000 ms later.
        // Seconds of 0 or less leave OK enabled and the dialog cancelable. setCancelable(false) is
        // not undone when OK unlocks, so after unlocking OK is the only way out.
        if (seconds > 0) {
            dialog.setCancelable(false);
            buttonOk.setEnabled(false);
            buttonOk.setTextColor(0xFFC0D0D4);
            Runnable enableRunnable = new EnableButtonRunnable(dialog, buttonOk);
            buttonOk.postDelayed(enableRunnable, seconds * 1000);
        }
        dialog.show();
        return dialog;
    }


    // The same dialogs under the names and argument forms other callers use.

    public static AlertDialog showAlertDialog(@NonNull Context context, int msgResId, DialogInterface.OnClickListener listener) {
        return showMessageDialogRes(context, msgResId, listener);
    }

    public static AlertDialog showMessage(@NonNull Context context, String message, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, message, listener);
    }

    public static AlertDialog showProgress(@NonNull Context context, DialogInterface.OnClickListener listener, int seconds) {
        return showCountdownDialog(context, listener, seconds);
    }

    /**
     * listener receives the tapped row index. A single-choice tap does not close the dialog, so
     * the listener must dismiss it, as ChoiceClickListener does; checkedItem -1 checks no row.
     */
    public static AlertDialog showSingleChoiceDialog(@NonNull Context context, String title, String[] listItems, int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder
                .setTitle(title)
                .setSingleChoiceItems(listItems, checkedItem, listener)
                .show();
        return dialog;
    }

}
