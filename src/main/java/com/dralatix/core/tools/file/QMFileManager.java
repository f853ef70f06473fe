package com.dralatix.core.tools.file;

import com.dralatix.core.QMContext;

/**
 * Where the event keeps its downloaded files on the device.
 */
public interface QMFileManager {

    enum LOCAL_STORAGE_FOLDER_TYPE {
        Artifacts
    }

    /**
     * The full local path of fileName in the folder of that type; null for a null file name.
     */
    String getCompleteFilePath(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName);
}
