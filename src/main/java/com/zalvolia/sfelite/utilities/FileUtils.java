/*
 * Gathers static file helpers. copyFile is the shared stream copier that copy and
 * getFilePathFromURI use, and it closes the streams it is given. saveFile and saveFileInExternal
 * first build the path with parseFile or parseFileInExternal and then pass it to write, which
 * creates the folders. Failures come back as false or null, not as exceptions, except from
 * copyFile and copy, which throw IOException.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for copying, deleting, zipping and saving downloaded bytes. Folders given by name
 * are under the app's internal files directory, or under its external files directory for the
 * *InExternal methods.
 */
public class FileUtils {

    /**
     * Copies the stream to the end and closes both streams, also when the copy fails.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            // 8 KB per read; read returns -1 only at end of stream, so a 0-byte source writes
            // nothing and still closes both streams.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies source to destination, replacing what destination held. Missing parent folders are
     * created.
     */
    public static void copy(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        // Creates the whole missing chain at once; a destination with no parent folder is written
        // relative to the working directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing destination, so old content never survives past
        // the new length.
        copyFile(new FileInputStream(source), new FileOutputStream(destination));
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not
     * be removed.
     */
    public static boolean delete(File file) {
        boolean deleted = true;
        // listFiles gives null for a plain file or a missing path, which skips the loop and leaves
        // only file.delete().
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // &= does not short-circuit, so the walk goes on past a failed child and every
                // other child is still tried.
                deleted &= delete(child);
            }
        }
        // Children go first because a folder must be empty to delete; file.delete() runs before
        // deleted is checked, so it is always tried and simply fails while anything is left
        // inside.
        return file.delete() && deleted;
    }

    /**
     * Deletes the file at path. A null path or a missing file gives false.
     */
    public static boolean deleteFile(String path) {
        // File.delete returns false rather than throwing for a missing file.
        return path != null && new File(path).delete();
    }

    /**
     * Copies the content behind the URI (e.g. a gallery pick) into the cache folder and returns
     * the copy's path, or null when the content cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        try {
            String name = null;
            // Only DISPLAY_NAME is requested, so it is column 0; a null cursor or one with no rows
            // leaves name null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            if (name == null) {
                // Fallback when the provider gives no name. If this is also null, the new File
                // call below throws, and the catch returns null.
                name = uri.getLastPathSegment();
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // getName drops any folders in the name, so the copy always lands directly in the
            // cache folder; "x/y/pic.jpg" becomes cacheDir/pic.jpg. A later pick with the same
            // name overwrites it.
            File file = new File(context.getCacheDir(), new File(name).getName());
            // copyFile closes both streams, so the content stream is not left open.
            copyFile(in, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zips the given files, each under its own name, into zipPath. Returns false and logs when a
     * file cannot be read or the zip cannot be written.
     */
    public static boolean zipFiles(String[] files, String zipPath) {
        try {
            File zipFile = new File(zipPath);
            // A bare file name has no parent, so nothing is created and the zip goes to the
            // working directory.
            if (zipFile.getParentFile() != null) {
                zipFile.getParentFile().mkdirs();
            }
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                // One buffer serves every file in turn.
                byte[] buffer = new byte[8192];
                for (String path : files) {
                    File file = new File(path);
                    // Entries are flat, named only by file name; two paths ending in "a.jpg" give
                    // a duplicate-entry ZipException, an IOException, so the method returns false.
                    out.putNextEntry(new ZipEntry(file.getName()));
                    // A missing file throws FileNotFoundException after its entry was opened,
                    // which also ends in false.
                    InputStream in = new FileInputStream(file);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                // Closing finishes the zip's central directory; without it the file would not be a
                // readable zip.
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("FileUtils", "Zipping failed", e);
            return false;
        }
    }

    /**
     * Writes data to folder/name under the internal files directory. name may itself hold
     * folders (e.g. a full database path); they are created below folder.
     */
    public static boolean saveFile(Context context, String folder, String name, byte[] data) {
        // With folder "backup" and name "/db/app.db" the bytes go to filesDir/backup/db/app.db.
        return write(parseFile(context, folder, name), data);
    }

    public static File parseFile(Context context, String folder, String name) {
        // Only builds the path; nothing is created or checked, so the file may not exist yet.
        return new File(new File(context.getFilesDir(), folder), name);
    }

    /**
     * Like saveFile, but under the app's external files directory, where other apps such as the
     * package installer can be handed the file.
     */
    public static boolean saveFileInExternal(Context context, String folder, String name, byte[] data) {
        return write(parseFileInExternal(context, folder, name), data);
    }

    public static File parseFileInExternal(Context context, String folder, String name) {
        // Like parseFile but rooted at getExternalFilesDir(null); it only builds the path.
        return new File(new File(context.getExternalFilesDir(null), folder), name);
    }

    private static boolean write(File file, byte[] data) {
        try {
            // Both parse methods always give a parent, so this is not null here; mkdirs returns
            // false when the folders already exist and the write goes ahead anyway.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Writes the whole array in one call, replacing any earlier file of that name.
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including in close, returns false instead of throwing.
            e.printStackTrace();
            return false;
        }
    }
}
