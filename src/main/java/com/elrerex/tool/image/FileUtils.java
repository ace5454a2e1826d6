/*
 * Makes a file exist before it is written: missing parent folders are created and the result
 * logged, then createNewFile leaves an existing file as it is and throws IOException when creation
 * fails.
 */
package com.elrerex.tool.image;

import com.elrerex.tool.log.Logger;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    
    private static final String TAG = FileUtils.class.getSimpleName();
    
    public static void prepareFile(File file) throws IOException {
        Logger.warn(TAG, "checkAndInitFile file:" + file);
        if (file.getParentFile() != null) {
            File parentDir = null;
            if (file != null && !(parentDir = file.getParentFile()).exists()) {
                boolean isDirOK = parentDir.mkdirs();
                Logger.warn(TAG, "mkdirs " + isDirOK + " for " + parentDir);
            }
        }
        file.createNewFile();
    }
    
}
