package com.bralerix.open;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

import com.android.inputmethod.latin.InputSettings;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.open.data.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers analytics events until flushPending reports them. Merged extras hold one value per event
 * joined by "#,#", and "evtcnt" holds how many events were merged.
 */
public class EventLog {
    private static List<EventLog> pendingEvents = new ArrayList<>();
    private static ConcurrentHashMap<String, EventLog> eventsByKey = new ConcurrentHashMap<>();
    private String layout, item, operType;
    private HashMap<String, String> extras;

    /**
     * Every event starts with "p" and its own creation "time", so a merged group keeps one
     * timestamp per event.
     */
    public EventLog(String item, String operType) {
        this.operType = operType;
        this.item = item;
        extras = new HashMap<>();
        extras.put("p", InputSettings.getInstance().getCurrentLocale().getLanguage());
        extras.put("time", String.valueOf(System.currentTimeMillis()));
    }

    public EventLog(String layout, String item, String operType) {
        this(item,operType);
        this.layout = layout;
    }

    // Joins the earlier values of a key with the new one at slot "size"; missing slots become "0".
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String appendValue(String value, String newValue, int size) {
        String[] old;
        if(value != null) {
            String[] temp = value.split("#,#");
            // copyOf pads with null up to size + 1 slots, and null slots are written as "0". For
            // example, "x#,#y" at size 3 gives "x#,#y#,#0#,#new".
            old = Arrays.copyOf(temp, size + 1);
            // A single stored value stands for every earlier event, so it is repeated. For
            // example, "a" with new value "b" at size 2 gives "a#,#a#,#b".
            if(temp.length == 1) {
                Arrays.fill(old, 0, size, temp[0]);
            }
        }else {
            // The key was absent until now, so every earlier slot becomes "0". For example, size 1
            // gives "0#,#b".
            old = new String[size + 1];
        }
        old[size] = newValue;
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i < old.length;i++) {
            if (old[i] != null) {
                builder.append(old[i]);
            }else {
                builder.append("0");
            }
            if(i < old.length - 1) {
                builder.append("#,#");
            }
        }
        return builder.toString();
    }

    public synchronized static void flushPending() {
        // new Handler() binds to the calling thread's Looper. The batch is reported 500 ms later,
        // and events submitted before then are included.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Swapping the list and clearing the key map before reporting makes later submits
                // start new groups instead of merging into events already reported.
                List<EventLog> temp;
                synchronized (EventLog.class) {
                    temp = pendingEvents;
                    pendingEvents = new ArrayList<>();
                    eventsByKey.clear();
                }
                for (EventLog event : temp) {
                    event.report();
                }
            }
        }, 500);
    }

    private void setEventCount(int count) {
        extras.put("evtcnt", String.valueOf(count));
    }

    // Events with the same layout, item and operation type are merged into the first pending one.
    public synchronized static void submit(EventLog event) {
        String key = buildKey(event);
        // Only the first event of a group stays pending. Later ones are folded into it and not
        // reported on their own.
        EventLog log = eventsByKey.get(key);
        if(log != null) {
         log.mergeFrom(event);
        }else {
            pendingEvents.add(event);
            eventsByKey.put(key,event);
        }
    }

    private static String buildKey(EventLog event) {
        StringBuilder builder = new StringBuilder();
        // A null layout is appended as "null", so events without a layout still group together.
        builder.append(event.layout);
        builder.append(event.item);
        builder.append(event.operType);
        return builder.toString();
    }

    private void mergeFrom(EventLog event) {
        // The current count is the slot index for the incoming values. For example, a first merge
        // has count 1 and writes the second event's value at index 1.
        int count = getEventCount();
        // Only keys carried by the incoming event get a new slot. Keys that exist only here keep
        // fewer slots until the same key arrives in a later merge.
        Iterator<Map.Entry<String,String>> it = event.extras.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (it.hasNext()) {
            entry = it.next();
            String key = entry.getKey();
            extras.put(entry.getKey(),appendValue(extras.get(key),entry.getValue(),count));
        }
        // This is set after the loop so it overrides any "evtcnt" carried in the incoming extras.
        setEventCount(count + 1);
    }
    private int getEventCount() {
        // A missing or unparsable "evtcnt" counts as one event, that is, one not yet merged.
        int count = 1;
        if(!extras.containsKey("evtcnt")) {
            count = 1;
        }else {
            try {
                count = Integer.parseInt(extras.get("evtcnt"));
            }catch(Exception e) {
                e.printStackTrace();
                count = 1;
            }
        }
        return count;
    }

    public EventLog setLayout(String layoutName) {
        this.layout = layoutName;
        return this;
    }

    public void putExtra(String key, String value) {
        // Null keys or values are ignored, and an existing key is overwritten.
        if (key != null && value != null) {
            this.extras.put(key, value);
        }
    }
    public void putJson(JSONObject json) {
        if (json != null) {
            Iterator<String> it = json.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                // optString turns each value into text before it is stored.
                this.putExtra(key, json.optString(key));
            }
        }
    }

    public EventLog setContentId(String contentId) {
        if (contentId != null) {
            extras.put("contentid", contentId);
        }
        return this;
    }

    /**
     * Sends every extra, with merged values still joined by "#,#", and then logs the event.
     */
    public void report() {
        Analytics.Extra extra = Analytics.newExtra();
        Iterator<Map.Entry<String,String>> it = extras.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (it.hasNext()) {
            entry = it.next();
            extra.putExtra(entry.getKey(),entry.getValue());
        }
        StatsReporter.logEvent(IMEApplication.getInstance(), layout, item, operType, extra);
        Logger.logError(toString());
    }

    public EventLog setAppId(String appId) {
        if (appId != null) {
            this.extras.put("appid", appId);
        }
        return this;
    }
    public String getLayout() {
        return layout;
    }

    public EventLog setAction(String action) {
        if (action != null) {
            extras.put("action", action);
        }
        return this;
    }

    public String getScene() {
        return extras.get("scene");
    }

    public EventLog setWord(String word) {
        if (word != null) {
            extras.put("word", word);
        }
        return this;
    }

    public EventLog setScene(String scene) {
        if (scene != null) {
            extras.put("scene", scene);
        }
        return this;
    }

    public EventLog setIson(String ison) {
        if (ison != null) {
            extras.put("ison", ison);
        }
        return this;
    }
    public EventLog setType(String type) {
        if (type != null) {
            extras.put("type", type);
        }
        return this;
    }
    public EventLog setStartTime(String startTime) {
        if (startTime != null) {
            extras.put("stime", startTime);
        }
        return this;
    }

    public EventLog setEndTime(String endTime) {
        if (endTime != null) {
            extras.put("etime", endTime);
        }
        return this;
    }

    public EventLog setEventType(String eventType) {
        if (eventType != null) {
            extras.put("etype", eventType);
        }
        return this;
    }

    public EventLog setStartContentId(String startContentId) {
        if (startContentId != null) {
            extras.put("scontentid", startContentId);
        }
        return this;
    }

    public EventLog setEndContentId(String endContentId) {
        if (endContentId != null) {
            extras.put("econtentid", endContentId);
        }
        return this;
    }

    public EventLog setPushType(String pushType) {
        if (pushType != null) {
            extras.put("pushtype", pushType);
        }
        return this;
    }

    public EventLog setFrom(String from) {
        if (from != null) {
            extras.put("from", from);
        }
        return this;
    }

    public EventLog setRedDot(String redDot) {
        if(redDot != null) {
            extras.put("reddot", redDot);
        }
        return this;
    }

    public EventLog setTotal(String total) {
        if(total != null) {
            extras.put("total", total);
        }
        return this;
    }

    public EventLog setNoAppTable(String noAppTable) {
        if(noAppTable != null) {
            extras.put("noapptable", noAppTable);
        }
        return this;
    }

    public EventLog setDuration(String duration) {
        putExtra("duration", duration);
        return this;
    }

    public EventLog setLoadDuration(String duration) {
        putExtra("loadduration", duration);
        return this;
    }

    @Override
    public String toString() {
        return "layout=" + layout + "  item=" + item + "  opertype=" + operType + "  extra=" + extras.toString();
    }

    public EventLog setAutoFullScreen(String flag) {
        this.putExtra("autofullscreen", flag);
        return this;
    }

    public EventLog setNoExit(String flag) {
        this.putExtra("noexit", flag);
        return this;
    }

    public EventLog setTarget(String target) {
        putExtra("target", target);
        return this;
    }

    public EventLog setExitType(String exitType) {
        putExtra("exittype", exitType);
        return this;
    }

    public EventLog setKeyTag(String keyTag) {
        putExtra("keytag", keyTag);
        return this;
    }

    public String getPageType() {
        return extras.get("pagetype");
    }

    public EventLog setPageType(String pageType) {
        putExtra("pagetype", pageType);
        return this;
    }

    public EventLog setValue(String value) {
        putExtra("value", value);
        return this;
    }

    public void putJsonString(String args) {
        if(args == null) {
            return;
        }
        try {
            // Malformed JSON is printed and ignored, leaving the extras unchanged.
            this.putJson(new JSONObject(args));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
