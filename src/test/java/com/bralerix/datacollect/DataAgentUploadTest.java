package com.bralerix.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.datacollect.agent2.AgentData;
import com.bralerix.service.PushMessageService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import server.ContentServer;

/**
 * B6: an app event reaches the data server through DataAgent's buffer, disk store and upload, when
 * a push asks for the upload or the post interval has passed.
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

    /**
     * Records are posted by themselves once the post interval has passed (on the agent's clock,
     * Robolectric's here); a post that fails is tried again with the next record, and the
     * switches of the server's answer are read back by a new start of the agent.
     */
    @Test
    @Config(instrumentedPackages = "com.bralerix.datacollect")
    public void dueRecordsArePostedAFailedPostIsRetriedAndTheSwitchesKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        server.start();
        // An address where nothing answers: the server has gone.
        server.stop();
        DataAgent.setServerUrl(server.getBaseUrl());
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
            DataAgent.reportEvent(app, "test", "first", "item", null);
            for (int i = 0; i < 100 && !AgentData.sending; i++) {
                Thread.sleep(10);
            }
            for (int i = 0; i < 200 && AgentData.sending; i++) {
                Thread.sleep(50);
            }
            server = new ContentServer();
            server.start();
            DataAgent.setServerUrl(server.getBaseUrl());
            DataAgent.reportEvent(app, "test", "second", "item", null);
            StringBuilder acts = new StringBuilder();
            for (int i = 0; i < 200 && !"firstsecond".equals(acts.toString()); i++) {
                Thread.sleep(50);
                acts.setLength(0);
                for (JSONObject record : server.getPosts("agent_upload")) {
                    if ("test".equals(record.optString("cat"))) {
                        acts.append(record.optString("act"));
                    }
                }
            }
            assertEquals("firstsecond", acts.toString());
            for (int i = 0; i < 50 && !DataAgent.isFeatureEnabled(app, "keyboard_dango"); i++) {
                Thread.sleep(100);
            }
            // A new process: nothing in memory, the agent starts again.
            AgentData.jsonConfig = null;
            Field initialized = AgentData.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            assertTrue(DataAgent.isFeatureEnabled(app, "keyboard_dango"));
        } finally {
            DataAgent.setServerUrl(null);
            server.stop();
        }
    }
}
