package com.bralerix.datacollect;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.bralerix.datacollect.agent.DataAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/** B6: an app event reaches the data server through DataAgent's buffer, disk store and upload. */
@RunWith(RobolectricTestRunner.class)
public class DataAgentUploadTest {

    @Test
    public void eventIsUploadedToServer() throws Exception {
        final BlockingQueue<byte[]> posts = new ArrayBlockingQueue<>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/agent/upload", exchange -> {
            posts.add(readAll(exchange.getRequestBody()));
            byte[] answer = "{\"features\":{\"hot_word\":\"1\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            DataAgent.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Bundle extra = new Bundle();
            extra.putString("push_id", "42");
            DataAgent.reportEvent(app, "push", "receive", "tech", extra);
            DataAgent.uploadNow(app);

            byte[] body = posts.poll(20, TimeUnit.SECONDS);
            assertTrue("nothing posted", body != null);
            String records = gunzipFrom(body);
            assertTrue(records, records.contains("\"cat\":\"push\"") && records.contains("\"push_id\":\"42\""));
            // The server's answer switches the feature on.
            for (int i = 0; i < 50 && !DataAgent.isFeatureEnabled(app, "hot_word"); i++) {
                Thread.sleep(100);
            }
            assertTrue(DataAgent.isFeatureEnabled(app, "hot_word"));
        } finally {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The records of the pack's first block: the gzip data after the headers. */
    private static String gunzipFrom(byte[] body) throws java.io.IOException {
        for (int i = 0; i + 1 < body.length; i++) {
            if ((body[i] & 0xff) == 0x1f && (body[i + 1] & 0xff) == 0x8b) {
                return new String(readAll(new GZIPInputStream(
                        new ByteArrayInputStream(body, i, body.length - i))), "UTF-8");
            }
        }
        return "";
    }
}
