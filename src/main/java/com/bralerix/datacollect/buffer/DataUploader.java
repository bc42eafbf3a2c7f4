/*
 * Appends record blocks to files on disk and later posts each file to the data server. saveData
 * writes under a class-wide lock so appends never interleave, and saveDataAsync queues it on the
 * single file thread. uploadAll walks every stored file, skips types that may not be sent now, and
 * wraps each file's bytes behind a pack header and a type header. It posts the result with one
 * lazily built OkHttp client. A file is deleted only after a successful answer, so anything that
 * failed stays on disk for the next call.
 */
package com.bralerix.datacollect.buffer;

import android.content.Context;

import com.bralerix.datacollect.agent2.AgentData;
import com.bralerix.datacollect.agent2.DataStore;
import com.bralerix.datacollect.sdk.agent.AgentUtils;
import com.bralerix.datacollect.sdk.agent.PackHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Saves the event agent's record blocks to disk (DataStore) and posts them to the data server:
 * each stored file goes as one pack (pack header, AgentData header, blocks) and is deleted once the
 * server took it.
 */
public class DataUploader {
    /**
     * Content type of every upload body.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    /**
     * Built on first use by getClient and read only through it, under its lock.
     */
    private static OkHttpClient client;

    /** Appends the block to the type id's file. */
    public static synchronized boolean saveData(Context context, String uid, String type, byte[] data) {
        FileOutputStream os = null;
        try {
            // Append mode keeps earlier blocks: each call adds to the end of the file for this
            // type and uid instead of replacing it.
            os = new FileOutputStream(DataStore.getFile(context, type, uid), true);
            os.write(data);
            return true;
        } catch (IOException e) {
            // A failed write is only logged; the block is not kept anywhere else, so the caller's
            // false is the only trace.
            AgentUtils.logError("DataUploader", "save failed: " + e.getMessage());
            return false;
        } finally {
            // Null when the stream could not be opened, so there is nothing to close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static void saveDataAsync(final Context context, final String uid, final String type, final byte[] data) {
        // The Future is dropped, so the caller never learns whether the save worked; the save runs
        // after any file task queued before it.
        TaskExecutors.submitFileTask(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saveData(context, uid, type, data);
            }
        });
    }

    /**
     * Synchronized so two threads cannot each build a client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // The 15-second connect and read limits bound how long one upload can block the file
            // thread.
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Posts every stored block file that its type's network setting allows now. Runs on the
     * caller's thread (the file thread); returns the server's last answer (its config), or null
     * when nothing was taken.
     */
    public static String uploadAll(Context context, String url) {
        String answer = null;
        for (File file : DataStore.listFiles(context)) {
            // The type is the name of the file's folder, and the file's own name goes into the
            // header as its id.
            String type = file.getParentFile().getName();
            // Files whose type may not be sent on the current network are skipped and stay for a
            // later call.
            if (!AgentData.canSend(context, type)) {
                continue;
            }
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                PackHeader header = new PackHeader();
                header.compressed = true;
                header.setTypeCode(AgentData.typeCode(type));
                // If either header cannot be written, the file is skipped and kept.
                if (!AgentData.writeFlags(os, header) || !AgentData.writeHeader(os, type, file.getName())) {
                    continue;
                }
                // The whole file is read into memory and placed after the two headers.
                os.write(readFile(file));
                Request request = new Request.Builder().url(url)
                        .header("X-Data-Type", type)
                        .post(RequestBody.create(OCTET, os.toByteArray())).build();
                // execute blocks until the server answers or a timeout throws.
                Response response = getClient().newCall(request).execute();
                try {
                    if (response.isSuccessful()) {
                        // Only a 2xx answer removes the file; any other status leaves it to be
                        // sent again next time.
                        file.delete();
                        // Each successful upload overwrites answer, so the last accepted file's
                        // body is returned; an answer without a body gives "".
                        answer = response.body() != null ? response.body().string() : "";
                    }
                } finally {
                    // Closed in every case so the connection is released even when the body was
                    // not read.
                    response.close();
                }
            } catch (IOException e) {
                // An IOException ends only this file; the loop goes on with the next one.
                AgentUtils.logError("DataUploader", "upload failed: " + e.getMessage());
            }
        }
        return answer;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer starts at the file's length, so a file read in one piece needs no
            // regrowth.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read reports the end of the file.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
