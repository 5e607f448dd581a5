/*
 * Brings the media index up to date on its own thread after a file or folder has been renamed. It
 * collects the new path and everything beneath it and maps each entry back to its old path by text
 * replacement. It then removes those old entries from MediaStore and asks the helper to scan the
 * new paths.
 */
package darkshadow.photo.gallery.hd.album.fileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FBRenameThread extends Thread {
    private String mStrNewName;
    private String mStrOldName;
    private List<String> mListOldName;
    private List<String> mListNewName;
    private MediaStoreHelper mMediaStoreHelper = null;

    public FBRenameThread(String oldName, String newName, MediaStoreHelper mediaStoreHelper) {
        mStrNewName = newName;
        mStrOldName = oldName;
        mMediaStoreHelper = mediaStoreHelper;
        mListOldName = new ArrayList<String>();
        mListNewName = new ArrayList<String>();
    }

    @Override
    public void run() {
        File newFile = new File(mStrNewName);
        if (!newFile.isDirectory()) {
            mListNewName.add(mStrNewName);
        }
        // For a directory the folder itself is not added, only its descendants. For a plain file,
        // listFiles finds no children.
        listFiles(newFile, mListNewName);

        for (String strWay : mListNewName) {
            // String.replace swaps every occurrence. For example, with old name "/sdcard/A" and
            // new name "/sdcard/B", the path "/sdcard/B/x.jpg" becomes "/sdcard/A/x.jpg".
            String strOldFileRemoved = strWay.replace(mStrNewName, mStrOldName);
            mListOldName.add(strOldFileRemoved);
        }

        if (mListOldName.size() > 0) {
            mMediaStoreHelper.deleteFileInMediaStore(mListOldName);
        } else {
            mMediaStoreHelper.deleteFileInMediaStore(mStrOldName);
        }

        mMediaStoreHelper.scanPathforMediaStore(mListNewName);
        // Removes the entry for the old path itself, which the loop never adds for a renamed
        // directory.
        mMediaStoreHelper.deleteFileInMediaStore(mStrOldName);
        mListOldName.clear();
        mListOldName = null;
        mListNewName.clear();
        mListNewName = null;

        super.run();
    }

    private void listFiles(File root, List<String> pathArray) {
        if (root != null) {
            File[] files = root.listFiles();

            if (files != null && files.length > 0) {
                for (File file : files) {
                    pathArray.add(file.getAbsolutePath());
                    if (!file.isFile()) {
                        listFiles(file, pathArray);
                    }
                }
            }
        }
    }

}
