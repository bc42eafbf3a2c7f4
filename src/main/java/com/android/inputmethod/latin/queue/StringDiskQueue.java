/*
 * Stores the queue as plain text, one string per line, instead of as a serialized object. save
 * writes to a temporary ".tmp" file and renames it over the target, and load rebuilds the queue
 * from the file's lines.
 */
package com.android.inputmethod.latin.queue;

import android.text.TextUtils;

import com.bralerix.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class StringDiskQueue extends DiskQueue<String> {
    public StringDiskQueue(int maxSize, File file) {
        super(maxSize, file);
    }

    @Override
    public void save() {
        long time1 = System.currentTimeMillis();
        // Writing loops over a separate copy of the queue rather than the queue itself.
        DiskQueue<String> buffer = new DiskQueue<String>(maxSize, file);
        buffer.addAll(this);
        BufferedOutputStream bos = null;
        File tmp = new File(file.getPath() + ".tmp");
        boolean written = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tmp));
            for (String o : buffer) {
                // Empty strings are skipped. A string that contains a line break would load back
                // as several entries.
                if (!TextUtils.isEmpty(o)) {
                    bos.write((o + "\n").getBytes());
                }
            }
            bos.flush();
            written = true;
        } catch (Exception e) {
            if (bos != null) {
                FileUtils.closeAll(bos);
                bos = null;
            }
        } finally {
            if (bos != null) {
                FileUtils.closeAll(bos);
            }
        }
        // If writing failed or the rename returns false, the temporary file is deleted. The target
        // is replaced only by a completed rename.
        if (!written || !tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    @Override
    public void load() {
        long time1 = System.currentTimeMillis();
        if (FileUtils.exists(file)) {
            FileInputStream fis = null;
            DiskQueue<String> buffer = new DiskQueue<String>(maxSize, file);
            try {
                fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines go through the bounded offer, so only the last maxSize lines survive.
                    // With maxSize 2 and lines a, b, c, the result is [b, c].
                    buffer.offer(line);
                }
            } catch (Exception e) {
                // A read error discards everything read so far, so the current contents stay as
                // they were.
                buffer.clear();
                if (fis != null) {
                    FileUtils.closeAll(fis);
                    fis = null;
                }
            } finally {
                if (fis != null) {
                    FileUtils.closeAll(fis);
                }
            }
            // An empty file does not clear the queue; only a non-empty read replaces the contents.
            if (buffer.size() > 0) {
                clear();
                addAll(buffer);
            }
        }
    }
}
