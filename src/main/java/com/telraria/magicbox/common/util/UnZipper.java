/*
 * Copies each entry of a zip archive under a destination folder and stops at the first entry that
 * cannot be placed or written. The constructor only stores the two paths. All the work happens in
 * unzip, which opens the archive, resolves the folder once and streams each file entry through a
 * 64 KiB buffer.
 */
package com.telraria.magicbox.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file into a folder, keeping the entries' paths.
 */
public class UnZipper {

    private final String zipPath;
    private final String destDir;

    public UnZipper(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    /**
     * @return true when every entry was written under the folder; false when the zip cannot be
     * read, an entry cannot be written or an entry's path leads out of the folder.
     */
    public boolean unzip() {
        ZipFile zip = null;
        try {
            // Canonical paths resolve "..", "." and links, so the prefix check below compares like
            // with like.
            File dest = new File(destDir).getCanonicalFile();
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName()).getCanonicalFile();
                // The trailing separator stops a sibling folder such as dest + "x" from passing;
                // "../a.txt" resolves outside dest and fails, and so does an entry that resolves
                // to dest itself.
                if (!file.getPath().startsWith(dest.getPath() + File.separator)) {
                    AppLogs.e("UnZipper", "Entry outside the folder: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    // mkdirs returns false when it creates nothing, so an existing folder is
                    // checked first and passes.
                    if (!file.isDirectory() && !file.mkdirs())
                        return false;
                    continue;
                }
                // Archives need not list a folder before its files, so each file's parent is made
                // on demand.
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs())
                    return false;
                InputStream input = zip.getInputStream(entry);
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = input.read(buffer)) != -1)
                        output.write(buffer, 0, count);
                } finally {
                    input.close();
                    output.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The archive is closed on every return path, including the early false returns inside
            // the loop.
            try {
                if (zip != null)
                    zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
