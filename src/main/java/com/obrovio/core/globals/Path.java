package com.obrovio.core.globals;

import com.obrovio.core.util.FilesUtil;

import java.io.File;

public class Path {

    /** The app's temporary folder on external storage, ending in a separator. */
    public static String getTemporaryDir() {
        return FilesUtil.getExternalPath() + File.separator + "Obrovio" + File.separator + "tmp" + File.separator;
    }
}
