package com.bralerix.datacollect;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.service.PushMessageService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * B6: an app event reaches the data server through DataAgent's buffer, disk store and upload, when
 * a push asks for the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAgentUploadTest {

    @Test
    public void eventIsUploadedToServer() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            DataAgent.setServerUrl(server.getBaseUrl());
            // The push service logs the push's receipt, then the push (type 4) asks for an upload.
            String json = "{\"data\":{\"pubId\":4343,\"msgType\":3,\"content\":{\"builtin\":{\"type\":4}}}}";
            Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("pid", "4343")
                    .putExtra("data", json);
            Robolectric.buildService(PushMessageService.class, push).create().startCommand(0, 1);

            JSONObject received = null;
            for (int i = 0; i < 200 && received == null; i++) {
                for (JSONObject record : server.getPosts("agent_upload")) {
                    JSONObject extra = record.optJSONObject("extra");
                    if ("push".equals(record.optString("cat")) && "receive".equals(record.optString("act"))
                            && extra != null && "4343".equals(extra.optString("push_id"))) {
                        received = record;
                    }
                }
                Thread.sleep(50);
            }
            assertTrue(server.getPosts("agent_upload").toString(), received != null);
            // The server's answer switches the feature on.
            for (int i = 0; i < 50 && !DataAgent.isFeatureEnabled(app, "hot_word"); i++) {
                Thread.sleep(100);
            }
            assertTrue(DataAgent.isFeatureEnabled(app, "hot_word"));
        } finally {
            DataAgent.setServerUrl(null);
            server.stop();
        }
    }
}
