package com.dralatix.core.tools.file;

import android.content.Context;

import com.dralatix.core.QMContext;

import java.io.File;

/**
 * Keeps each folder type as a folder of that name in the app's private files folder.
 */
public class QMFileManagerCore implements QMFileManager {

    private final Context mContext;

    public QMFileManagerCore(Context context) {
        mContext = context;
    }

    @Override
    public String getCompleteFilePath(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(new File(mContext.getFilesDir(), folderType.name()), fileName).getAbsolutePath();
    }
}
