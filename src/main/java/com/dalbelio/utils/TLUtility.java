package com.dalbelio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Small shared helpers: serialized objects in the app's files, dialogs, toasts and units.
 */
public class TLUtility {

    /**
     * Reads an object written by writeToFile from files/name; null when the file is missing or
     * unreadable.
     */
    public static Object readFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        // Any failure is logged and read as null, including a stored class that no longer matches
        // its serialized form.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e("MPLOG", "cannot read " + name, e);
            return null;
        }
    }

    /**
     * Serializes object into files/name; returns whether it was written.
     */
    public static boolean writeToFile(Context context, Object object, String name) {
        // FileOutputStream replaces an existing file, so a write that fails part way can leave a
        // partial file, which readFromFile then returns as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Log.e("MPLOG", "cannot write " + name, e);
            return false;
        }
    }

    /**
     * The same as readFromFile, in a file of the current app id, so apps shown in one install
     * keep their data apart.
     */
    public static Object readFromFileWithAppId(Context context, String name) {
        // The file name is the app id, an underscore, then name.
        return readFromFile(context, MPConfiguration.getInstance().getAppId(context) + "_" + name);
    }

    public static boolean writeToFileWithAppId(Context context, Object object, String name) {
        return writeToFile(context, object, MPConfiguration.getInstance().getAppId(context) + "_" + name);
    }

    /**
     * Pixels for a length in density-independent pixels on this screen.
     */
    public static int getPixelFromDip(Context context, int dip) {
        // Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * message is a string resource id.
     */
    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An alert with an OK button.
     */
    public static void simpleAlert(Context context, String title, int message) {
        // The button has no listener, so it only closes the dialog.
        simpleAlert(context, title, message, R.string.dialog_confirm);
    }

    public static void simpleAlert(Context context, String title, int message, int confirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, null)
                .show();
    }

    /**
     * A question with two buttons; listener hears both (BUTTON_POSITIVE / BUTTON_NEGATIVE).
     */
    public static void simpleAlert(Context context, int title, String message, int positive, int negative,
                                   DialogInterface.OnClickListener listener) {
        // A null listener leaves both buttons only closing the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }
}
