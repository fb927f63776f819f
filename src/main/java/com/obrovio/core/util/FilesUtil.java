package com.obrovio.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class FilesUtil {

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A file uri, which the SDK launcher opens through the content resolver and names by its file. */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /** Creates the folder (with its parents when createParents); replace empties an existing one first. */
    public static boolean createDirectory(String path, boolean replace, boolean createParents) {
        File dir = new File(path);
        if (replace) {
            FileUtils.deleteQuietly(dir);
        }
        return dir.isDirectory() || (createParents ? dir.mkdirs() : dir.mkdir());
    }
}
