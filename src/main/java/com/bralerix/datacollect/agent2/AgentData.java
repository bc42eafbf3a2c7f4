/*
 * Holds the agent's process-wide static state: device and app identity, a record counter and a
 * rolling id for each data type, the last server config, and the daily totals and timing values
 * restored from storage. init loads this state once and must succeed before writeHeader, which
 * reads deviceUid, appKey and primaryDeviceInfo. For each record, rollIfExpired advances the
 * type's counter and may swap in a fresh type id, getTypeUid hands that id out, and writeFlags,
 * writeHeader and wrapData produce the bytes. canSend uses the per-type network setting from
 * getPendingCount to decide whether the current connection may be used. Only init is synchronized;
 * the counters and ids are plain statics, and every type lookup calls a method on the type
 * argument, so a null type throws.
 */
package com.bralerix.datacollect.agent2;

import android.content.Context;

import com.bralerix.datacollect.agent.config.AdConfig;
import com.bralerix.datacollect.agent.config.ConfigManager;
import com.bralerix.datacollect.agent.config.CoreDataConfig;
import com.bralerix.datacollect.agent.config.ErrorConfig;
import com.bralerix.datacollect.agent.config.OperateConfig;
import com.bralerix.datacollect.agent.config.WordConfig;
import com.bralerix.datacollect.sdk.agent.AgentConstants;
import com.bralerix.datacollect.sdk.agent.AgentUtils;
import com.bralerix.datacollect.sdk.agent.PackHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgentData {
    /**
     * Maps a type name to the code used in packets and headers: "meta" and "word" share code 1,
     * "ad" is 2, and every other name falls to 0. Code 1 is the only one that makes writeHeader
     * append the tail bytes.
     */
    public static int typeCode (String type){
        int code = 0;
        switch (type){
            case "meta":
            case "word":{
                code = 1;
                break;
            }
            case "ad":{
                code = 2;
                break;
            }
            default:{
                code = 0;
            }
        }
        return code;
    }

    public static Map<String,Object> properties = new HashMap<>();

    public static boolean enabled = false;

    public static String deviceUid = null;
    public static String appKey = null;
    public static String secretKey = null;

    public static String primaryDeviceInfo = null;
    public static String secondaryDeviceInfo = null;
    public static String extraInfo = null;

//   :----------------------------> record count per type

    private static int operateCount = 0;
    private static int adCount = 0;
    private static int metaCount = 0;
    private static int errorCount = 0;
    private static int wordCount = 0;
    private static int coreDataCount = 0;

    private static Map<Integer, String> indexMap = null;


    public static String getStackTrace(Throwable throwable){
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * @param type data type
     * @return the record count of the type, -1 for an unknown type
     */
    public static int getCount(String type) {
        // Types are matched exactly and case-sensitively, so "Operate" is unknown and yields -1.
        return type.equals("operate") ? operateCount :
                type.equals("meta") ? metaCount :
                        type.equals("ad") ? adCount :
                                type.equals("error") ? errorCount :
                                        type.equals("word") ? wordCount :
                                                type.equals("coredata") ? coreDataCount :
                                                -1;
    }

    /**
     * @param type  data type
     * @param count the record count to set for the type
     */
    public static void setCount(String type, int count){
        // An unknown type matches no branch, so the count is silently dropped.
        if (type.equals("operate")){
            operateCount = count;
        } else if (type.equals("meta")){
            metaCount = count;
        } else if (type.equals("ad")){
            adCount = count;
        } else if (type.equals("error")){
            errorCount = count;
        } else if (type.equals("word")){
            wordCount = count;
        } else if (type.equals("coredata")){
            coreDataCount = count;
        }
    }

//    :--------------------------> rollBySize

    /**
     *
     * @param type get the max count by type
     * @return maxCount for result
     */
    public static int getMaxCount (String type){
        // Only "word" and "operate" read a limit from their config's maxLines; every other type,
        // unknown ones included, gets AgentConstants.DEFAULT_MAX_COUNT.
        return type.equals("word") ? WordConfig.getInstance().maxLines :
                type.equals("operate") ?  OperateConfig.getInstance().maxLines :
                AgentConstants.DEFAULT_MAX_COUNT;
    }

//    :--------------------------> id refresh

    public static String getTypeUid(String type){
        // The first request for a type creates and stores an id with AgentUtils.generateId; later
        // requests pass the stored id through refreshId. An unknown type matches no case and
        // returns null.
        String s = null;
        switch (type){
            case "operate":{
                if (operateTypeId != null){
                    s = refreshId(operateTypeId);
                } else {
                    operateTypeId = AgentUtils.generateId(); s = operateTypeId;
                }
                break;
            }
            case "ad":{
                if (adTypeId != null){
                    s = refreshId(adTypeId);
                } else{
                    adTypeId = AgentUtils.generateId(); s = adTypeId;
                }
                break;
            }
            case "meta":{
                if (metaTypeId != null){
                    s = refreshId(metaTypeId);
                } else{
                    metaTypeId = AgentUtils.generateId(); s = metaTypeId;
                }
                break;
            }
            case "error":{
                if (errorTypeId != null){
                    s = refreshId(errorTypeId);
                } else{
                    errorTypeId = AgentUtils.generateId(); s = errorTypeId;
                }
                break;
            }
            case "word":{
                if (wordTypeId != null){
                    s = refreshId(wordTypeId);
                } else{
                    wordTypeId = AgentUtils.generateId(); s = wordTypeId;
                }
                break;
            }
            case "coredata":{
                if (coreDataTypeId != null){
                    s = refreshId(coreDataTypeId);
                } else{
                    coreDataTypeId = AgentUtils.generateId(); s = coreDataTypeId;
                }
                break;
            }
        }
        return s;
    }

    private static String refreshId(String prev){
        // prev must parse as a long (milliseconds), or Long.parseLong throws
        // NumberFormatException. With prev = 1000 and the clock at 1000 + ID_REFRESH_MS + 1, the
        // difference exceeds the limit and the current time is returned as a string; at exactly
        // ID_REFRESH_MS, prev is kept.
        return (System.currentTimeMillis() - Long.parseLong(prev) > AgentConstants.ID_REFRESH_MS) ? System.currentTimeMillis() + "" : prev;
    }

    // init typeId
    private static String operateTypeId = null;
    private static String adTypeId = null;
    private static String metaTypeId = null;
    private static String errorTypeId = null;
    private static String wordTypeId = null;
    private static String coreDataTypeId = null;

    /**
     * Called by rollIfExpired with a freshly generated id; unknown types are ignored, as in
     * setCount.
     */
    public static void setTypeId(String type, String typeId){
        if (type.equals("operate")){
            operateTypeId = typeId;
        } else if (type.equals("meta")){
            metaTypeId = typeId;
        } else if (type.equals("ad")){
            adTypeId = typeId;
        } else if (type.equals("error")){
            errorTypeId = typeId;
        } else if (type.equals("word")){
            wordTypeId = typeId;
        } else if (type.equals("coredata")){
            coreDataTypeId = typeId;
        }
    }

    // fetch config service
    public static boolean fetchConfigSuccess = false;
    public static String lastPrimaryInfo = null;
    public static String lastSecondaryInfo = null;
    public static long fetchConfigTs = 0L;

    public static volatile JSONObject jsonConfig = null;

    public static volatile boolean sending = false;
    public static volatile boolean fetching = false;


    /** whether init has completed */
    private static volatile boolean initialized = false;

    /**
     * appKey and secretKey must be assigned before this call, because equals is called on them and
     * null would throw. If identity checks fail, it returns false with initialized still false, so
     * a later call runs the whole load again; after a success, further calls return true at once.
     */
    public static synchronized boolean init(Context mContext){
        boolean initReady = true;
        if (!initialized){

            // Runs first so that the device uid and device info reads below find AgentUtils ready.
            AgentUtils.prepare();

            // get the device uid
            deviceUid = AgentUtils.getDeviceUid(mContext);

            String[] deviceInfo = AgentUtils.getDeviceInfo(mContext);
            primaryDeviceInfo = deviceInfo[0];
            secondaryDeviceInfo = deviceInfo[1];

            // The previous device info is kept only when exactly two values come back; otherwise
            // the last* fields keep their old values.
            String[] cV = AgentUtils.getLastDeviceInfo(mContext, primaryDeviceInfo);
            if (cV != null && cV.length == 2){
                lastPrimaryInfo = cV[0];
                lastSecondaryInfo = cV[1];
            }

            // A missing stored value counts as a successful earlier fetch, and a missing timestamp
            // counts as 0.
            fetchConfigSuccess = AgentUtils.getBoolean(mContext, true, "fetch_config_success");
            fetchConfigTs = AgentUtils.getLong(mContext, 0L, "fetch_config_ts");
            // The switches of the server's last answer, until the next upload brings new ones.
            String lastConfig = AgentUtils.getString(mContext, null, "fetch_config_json");
            if (lastConfig != null) {
                try {
                    jsonConfig = new JSONObject(lastConfig);
                } catch (org.json.JSONException e) {
                    // only an answer that parsed is kept
                }
            }

            if (AgentUtils.isDebug()){
                AgentUtils.log("Agent init", "DEVICE_UID:"+deviceUid+
                        " APP_KEY:"+appKey+" SECRET KEY:"+(secretKey != null ? "***" : "null")+
                        " LAST_FETCH_CONFIG_SUCCESS:"+fetchConfigSuccess+
                        " LAST_FETCH_CONFIG_TS:"+fetchConfigTs
                );
            }

            // This check runs after the device and config fields above have been filled, so those
            // stay set even when init fails. DataStore is not opened and initialized stays false.
            if (deviceUid.equals("") || appKey.equals("") || AgentUtils.tailBytes == null || secretKey.equals("")){
                return false;
            }

            // Session timeout, post interval and send time come from AgentUtils; lastEventPostTime
            // and lastWordPostTime default to 0 when never saved.
            sessionTimeout = AgentUtils.getSessionTimeout(mContext);
            postInterval = AgentUtils.getPostInterval(mContext);
            sendTime = AgentUtils.getSendTime(mContext);

            lastEventTime = AgentUtils.getLastEventTime(mContext);
            lastEventPostTime = AgentUtils.getLong(mContext, 0L, "sp_last_event_post_time");
            lastWordPostTime = AgentUtils.getLong(mContext, 0L, "sp_last_word_post_time");

            // day start and daily totals

            dayDataStart = AgentUtils.getLong(mContext, 0L, "DAY_DATA_START");
            // The daily counters and overflow flags resume from storage, so a restart continues
            // the same day's totals.
            dayDataTotal = AgentUtils.getInt(mContext, 0, "DAY_DATA_TOTAL");
            dayEventDataTotal = AgentUtils.getInt(mContext, 0,"DAY_EVENT_DATA_TOTAL");
            dayWordDataTotal = AgentUtils.getInt(mContext, 0,"DAY_WORD_DATA_TOTAL");
            dayEventOverflow = AgentUtils.getBoolean(mContext, false,"DAY_EVENT_OVER_FLOW");
            dayWordOverflow = AgentUtils.getBoolean(mContext, false,"DAY_WORD_OVER_FLOW");

            // init the data store
            DataStore.init(mContext);

            // Set only after DataStore.init, so a concurrent caller never sees initialized as true
            // while the store is unopened.
            initialized = true;

            if(AgentUtils.isDebug()){
                AgentUtils.log("AgentData", "Init succeed.debug mode\t"+AgentUtils.isDebug()+" APP_KEY:"+AgentData.appKey);
            }
        }
        return initReady;
    }

    /**
     * The type's network setting chooses the rule: 0 allows wifi only, 1 allows mobile only, and
     * any other value allows either mobile or a generally available network.
     */
    public static boolean canSend(Context mContext, String type) {
        boolean yes = false;
        boolean wifi = AgentUtils.isWifi(mContext);
        boolean mobile = AgentUtils.isMobile(mContext);
        boolean network = AgentUtils.isNetworkOn(mContext);
        int pendingCount = getPendingCount(type);
        if (pendingCount == 0) {
            //on wifi only
            yes = wifi;
        } else if (pendingCount == 1) {
            //on mobile only
            yes = mobile;
        } else if (pendingCount == 2) {
            // The 2 branch and the fallback branch have the same test, so 2, larger values and
            // negative values all behave alike.
            if (mobile || network){yes = true;}
        } else {
            if (mobile || network){yes = true;}
        }


        return yes;
    }

    /**
     * Despite its name, this returns each type's network setting from its config; for "coredata"
     * it is CoreDataConfig's limit. "operate_realtime" and unknown types give 0, which canSend
     * treats as wifi only.
     */
    public static int getPendingCount(String type) {
        int count = 0;
        if (type.equals("ad")) {

            count = AdConfig.getInstance().getNetEnv();

        } else if (type.equals("error")) {

            count = ErrorConfig.getInstance().getNetEnv();

        } else if (type.equals("meta")) {

            count = ConfigManager.getInstance().getNetEnv();

        } else if (type.equals("operate")) {

            count = OperateConfig.getInstance().getNetEnv();

        } else if (type.equals("operate_realtime")) {

        } else if (type.equals("word")) {

            count = WordConfig.getInstance().getNetEnv();

        } else if (type.equals("coredata")) {

            count = CoreDataConfig.getInstance().getLimit();

        }

        return count;
    }

    /**
     * Writes the pack header: compress flag (1 byte) followed by version (1 byte).
     * @param flags   pack header
     * @param os      out put bytes
     */
    public static boolean writeFlags(ByteArrayOutputStream os, PackHeader flags) {
        boolean yes = true;
        try {
            // Always exactly two bytes: 1 or 0 for the compressed flag, then the version cast to a
            // byte, so versions above 255 wrap.
            os.write(new byte[]{(byte)(flags.compressed ? 1 : 0),(byte)flags.version});
        } catch (Exception e) {
            if(AgentUtils.isDebug()){
                e.printStackTrace();
                AgentUtils.logError("preSendWrap", "io error");
            }
            // A failure logs only in debug mode; the caller learns of it only through the false
            // result.
            yes = false;
        }
        return yes;
    }

    /**
     * Write header info into os stream.
     *
     * Each field is a short length followed by its UTF-8 bytes:
     * device info, app key, type id, device uid and, for type code 1, the tail bytes.
     * @param os       out put bytes
     * @param type     data type
     * @param typeId   typeId content
     * @return         true if the header was written
     */
    public static boolean writeHeader(ByteArrayOutputStream os, String type, String typeId) {
        boolean yes = true;
        try {

            // A missing type id becomes an empty field with a zero length, so the header layout
            // stays fixed.
            if (typeId == null){typeId = "";}

            // primaryDeviceInfo, appKey and deviceUid must be non-null, which init provides; a
            // null here throws NullPointerException, which neither catch handles.
            byte [] deviceHb = AgentData.primaryDeviceInfo.getBytes("UTF8");
            byte [] appkHb = AgentData.appKey.getBytes("UTF8");
            byte [] typeIdHb = typeId.getBytes("UTF8");
            byte [] deviceUidHb = AgentData.deviceUid.getBytes("UTF8");

            /**
             * Setup byte buffer
             */
            int length = deviceHb.length;
            // Each field adds its bytes plus a 2-byte length. With 10 bytes of device info, an
            // 8-byte app key, an empty type id and a 16-byte uid: 10 + 2 + 2 + 8 + 2 + 0 + 2 + 16
            // = 42 bytes.
            length += 2 + 2 + appkHb.length;
            length += 2 + typeIdHb.length;
            length += 2 + deviceUidHb.length;

            // Only type code 1 ("meta" or "word") carries the tail bytes; the same test is
            // repeated below, so the size and the writes stay in step.
            if (AgentData.typeCode(type) == 1){
                int extra = AgentUtils.tailBytes.length;
                length += 2 + extra;
            }


            // The buffer is sized exactly, so a wrong length sum would cause a
            // BufferOverflowException or leave trailing zero bytes.
            ByteBuffer bb = ByteBuffer.wrap(new byte[length]);

            // ByteBuffer writes big-endian by default, so each length is two big-endian bytes; a
            // field above 32767 bytes wraps to a negative short.
            bb.putShort((short) deviceHb.length);
            bb.put(deviceHb);
            bb.putShort((short) appkHb.length);
            bb.put(appkHb);
            bb.putShort((short) typeIdHb.length);
            bb.put(typeIdHb);
            bb.putShort((short) deviceUidHb.length);
            bb.put(deviceUidHb);

            if (AgentData.typeCode(type) == 1){
                bb.putShort((short) AgentUtils.tailBytes.length);
                bb.put(AgentUtils.tailBytes);
            }

            // Nothing reaches os until the whole header is built, so a failure before this point
            // leaves the stream unchanged.
            os.write(bb.array());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AgentUtils.logError("preSaveWrap", "error");
            yes = false;
        } catch (IOException e) {
            e.printStackTrace();
            AgentUtils.logError("preSaveWrap", "io error");
            yes = false;
        }
        return yes;
    }


    // ------------------------------->  daily session

    public static long dayDataStart = 0L;
    public static int dayDataTotal = 0;
    public static int dayWordDataTotal = 0;
    public static int dayEventDataTotal = 0;

    public static boolean dayEventOverflow = false;
    public static boolean dayWordOverflow = false;
    public static volatile boolean rolling = false;

    public static long sessionTimeout = 0L;

    public static long postInterval = 0L;
    public static long sendTime = 0L;

    public static long lastEventTime = 0L;
    public static long lastEventPostTime = 0L;
    public static long lastWordPostTime = 0L;

    public static long lastRollTime = 0L;

    // one day in milliseconds
    public static int dayDuration = 86400000;


    /**
     * Advances the type's record count and rolls its id when a limit is passed. The result is
     * always true.
     */
    public static boolean rollIfExpired(String type, long nowtime) {
        boolean yes = true;
        // An unknown type yields -1 here, so its count becomes 0; setCount then ignores it.
        int count = getCount(type);

        // got the current typeId count.
        count++;

        // Either limit rolls the id: the record count passing getMaxCount, or more than
        // ROLL_INTERVAL passing since the last roll.
        if (count > AgentData.getMaxCount(type) || nowtime - lastRollTime > AgentConstants.ROLL_INTERVAL) {
            // After a roll the count restarts at 0, not 1. With a max of 100 and a stored count of
            // 100, the increment gives 101 > 100, so a new id is set and the count stored is 0.
            count = 0;
            // lastRollTime is shared by every type, so a time-based roll of one type restarts the
            // interval for all of them. Its starting value of 0 makes the first call with a real
            // clock time roll at once.
            lastRollTime = nowtime;
            AgentData.setTypeId(type, AgentUtils.generateId());
        }

        AgentData.setCount(type, count);

        return yes;
    }

    /**
     * wrap real data with pack header.
     *
     * @param type     data type
     * @param js       The json text of the data item
     * @param flags    The pack header object
     * @return         out put bytes.
     */
    public static byte[] wrapData(String type, String js, PackHeader flags) {
        // Returns null when buildPacket yields nothing or writing fails; callers must check for
        // null.
        byte[] buffer = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            //Add records to pack
            int typeCode = AgentData.typeCode(type);
            byte[] bytes = AgentUtils.buildPacket(js, typeCode);
            if (bytes != null) {
                // flags is changed only when a packet was built, so on failure the caller's header
                // keeps its previous type code.
                flags.setTypeCode(typeCode);
                os.write(bytes);
                buffer = os.toByteArray();
            }
        } catch (IOException e) {

            if(AgentUtils.isDebug()){
                AgentUtils.logError("IO", "wrap write to byte error");
            }
        }
        return buffer;
    }
}
