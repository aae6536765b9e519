/*
 * Reads one asset of the app's package whole into memory, copying it through an 8 KiB buffer until
 * the stream reports its end.
 */
package com.fendabex.nbalivestream.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class fileManage {

    /** The whole content of an asset, found in the folder dir (null: the assets' root). */
    public static byte[] readFileFromAssets(Context context, String dir, String fileName) throws IOException {
        // With dir "fonts" and fileName "a.ttf" the asset path is "fonts/a.ttf"; a null dir opens
        // fileName at the assets' root.
        String path = dir == null ? fileName : dir + "/" + fileName;
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the asset stream even when a read throws.
            in.close();
        }
    }
}
