package lib.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Deletes the file or directory at path, with everything inside it; true when nothing is left.
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // A missing path counts as deleted.
        if (!file.exists()) {
            return true;
        }
        // listFiles is null for a plain file or an unreadable directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; if any child remains, the final delete fails and
                // returns false.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Total size in bytes of the file, or of every file under the directory, at path.
     */
    public static long getFileSize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor listable, so it adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
