/*
 * Static helpers for simple views and dialogs, storage state, and reading images or files into
 * memory.
 */
package com.android.tlkj.gaotang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import com.android.tlkj.gaotang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * 列表为空时的提示
     */
    public static TextView hintView(Context context, String hint) {
        TextView textView = new TextView(context);
        textView.setText(hint);
        textView.setGravity(Gravity.CENTER);
        // This padding is in pixels, not dp, so the gap looks smaller on denser screens.
        textView.setPadding(0, 60, 0, 60);
        return textView;
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public static boolean isHasSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for data it cannot decode, and the stream is closed in
            // either case.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static String fileToBase64(File file) throws IOException {
        // The whole file is read into memory, in a buffer sized from its length at this moment.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file is shorter than its length said, the loop stops early and the unread
                // tail stays zero bytes in the encoding.
                if (n < 0) break;
                read += n;
            }
        } finally {
            in.close();
        }
        // DEFAULT inserts line breaks into the Base64 output.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
