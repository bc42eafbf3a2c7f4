/*
 * Runs a NanoHTTPD server on port 8080 that answers '/' with a welcome page and any other path by
 * streaming the file at that absolute path, with a MIME type taken from its extension. A file is
 * streamed only when isServed finds it under the app's storage directory or the external storage
 * root; any other path, or any I/O failure, returns an HTML page naming the requested URL. File
 * responses carry Access-Control-Allow-Origin '*', so pages from any origin can read them.
 */
package com.bralerix.open.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bralerix.application.IMEApplication;
import com.bralerix.open.data.OpPlatformDirs;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 通过本地 8080 端口以 HTTP 方式提供文件访问
 * Only files in the keyboard's storage folder and in the shared storage (where pictures are picked
 * from) are served.
 */
public class StaticFileServer extends NanoHTTPD {

    public StaticFileServer() {
        super(8080);
    }

    /**
     * The requested URL is echoed inside the page body.
     */
    private Response notFoundResponse(IHTTPSession session, String url) {
        String msg = "Sorry, Can't Found " + url + " !";
        return new Response("<!DOCTYPE html><html><body>" + msg + "</body></html>\n");
    }

    private Response fileResponse(IHTTPSession session) {
        String uri = session.getUri();
        // The request path is taken as an absolute file path, so '/sdcard/DCIM/a.jpg' maps to that
        // file on the device.
        Uri fileUri = Uri.fromFile(new File(uri));
        Response res;
        try {
            // The containment check runs before the file is opened, so paths outside both roots
            // never get an input stream.
            if (!isServed(new File(fileUri.getPath()))) {
                throw new IOException("Not a served file: " + uri);
            }
            final FileInputStream fis = new FileInputStream(fileUri.getPath());
            String ext = fileUri.toString();
            // The MIME type comes from the extension of the file URI, so a.png gives image/png,
            // while an unknown extension gives null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(ext));
            // The response streams from fis, which NanoHTTPD reads as it sends the body.
            res = new Response(Response.Status.OK, mimeType, fis);
            res.addHeader("Access-Control-Allow-Origin", "*");
        } catch (IOException e) {
            e.printStackTrace();
            res = notFoundResponse(session, fileUri.toString());
        }
        return res;
    }

    /**
     * Uses the application instance, so no request Context is needed; an IOException from the
     * containment check ends in the not-found page through fileResponse.
     */
    private static boolean isServed(File file) throws IOException {
        Context context = IMEApplication.getInstance();
        return OpPlatformDirs.contains(FileUtils.getStorageDir(context), file)
                || OpPlatformDirs.contains(Environment.getExternalStorageDirectory(), file);
    }

    private Response homeResponse(IHTTPSession session) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html><body>");
        builder.append("Welcome to NANO SERVER");
        builder.append("</body></html>\n");
        return new Response(builder.toString());
    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.d("NanoServer", "OnRequest: " + session.getUri());
        String uri = session.getUri();
        if ("/".equals(uri)) {
            return homeResponse(session);
        }
        return fileResponse(session);
    }
}
