/*
 * Extracts every entry of a zip file into a destination directory, creating folders as needed.
 * Each target path goes through resolveEntry, which makes it canonical and throws IOException if
 * it lands outside the destination. File entries are copied in 1024-byte chunks. Any IOException
 * stops the whole extraction and is rethrown as a new IOException that carries the cause's text.
 * The zip is always closed in the outer finally.
 */
package com.bralerix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    /**
     * The separator is appended to the base so a sibling like /data/out2 cannot pass as inside
     * /data/out. Example: destDir /data/out with name ../x resolves to /data/x, which fails both
     * tests and throws. A path equal to the base itself is allowed.
     */
    private static File resolveEntry(String destDir, String name) throws IOException {
        String base = new File(destDir, "").getCanonicalPath();
        File file = new File(destDir, name);
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return file;
    }

    public static void unzip(String zipFilePath, String destDir) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            Enumeration<?> enumeration = zipFile.entries();
            ZipEntry zipEntry;
            String zipEntryName;
            InputStream is = null;
            FileOutputStream fos = null;
            // The mkdirs result is not checked; if it fails, writing the first file throws
            // instead.
            new File(destDir).mkdirs();
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                zipEntryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    zipEntryName = zipEntry.getName();
                    // isDirectory is true when the name ends with "/", so dropping the last
                    // character gives the folder path.
                    zipEntryName = zipEntryName.substring(0,zipEntryName.length()-1);
                    resolveEntry(destDir, zipEntryName).mkdirs();
                    continue;
                } else {
                    // Entry names may use either separator; create the parent folders for both.
                    int backslashIndex = zipEntryName.lastIndexOf("\\");
                    if(backslashIndex != -1)
                        resolveEntry(destDir, zipEntryName.substring(0,backslashIndex)).mkdirs();
                    int slashIndex = zipEntryName.lastIndexOf("/");
                    if(slashIndex != -1)
                        resolveEntry(destDir, zipEntryName.substring(0,slashIndex)).mkdirs();
                }
                // The full entry name is checked again, so the exception comes before any bytes
                // are written.
                File descFile = resolveEntry(destDir, zipEntry.getName());
                try {
                    is = zipFile.getInputStream(zipEntry);
                    fos = new FileOutputStream(descFile);
                    byte[] bToRead = new byte[1024];
                    int iReaded = 0;
                    while ((iReaded = is.read(bToRead)) != -1) {
                        fos.write(bToRead, 0, iReaded);
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // This exception is caught again by the outer catch and wrapped a second time,
                    // so the final message contains this one.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            // This also wraps exceptions thrown by resolveEntry and by opening the zip.
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            // zipFile stays null when the ZipFile constructor throws, so there is nothing to
            // close.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
