package com.bralerix.service;

import com.bralerix.push.PushMsgManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the app's push messages and hands each one to PushMsgManager, which validates,
 * stores and shows it. The payload carries the message JSON under "data", its public id under
 * "pid" and an extra id under "ext" (the message id when absent).
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String ext = data.containsKey("ext") ? data.get("ext") : message.getMessageId();
        PushMsgManager.getInstance().registerPushMsg(ext, data.get("pid"), data.get("data"));
    }
}
