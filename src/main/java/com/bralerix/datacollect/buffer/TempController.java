package com.bralerix.datacollect.buffer;

import android.content.Context;

import com.bralerix.datacollect.agent.config.ConfigKeys;
import com.bralerix.datacollect.agent.config.ExtraConfig;
import com.bralerix.datacollect.agent.config.WordConfig;
import com.bralerix.datacollect.sdk.agent.AgentConstants;
import com.bralerix.datacollect.sdk.agent.AgentUtils;
import com.bralerix.datacollect.agent2.AgentData;
import com.bralerix.datacollect.util.Compressor;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

/**
 * All state is static and shared by every caller. The synchronized methods serialize access to
 * count and buffer, and each flush replaces buffer with a new BUFFER_SIZE array instead of
 * clearing it.
 */
public class TempController {
    private static int count = 0;
    private static ByteBuffer buffer =  ByteBuffer.wrap(new byte[AgentConstants.BUFFER_SIZE]);

    /**
     * Appends a record (type id and body) to the in-memory buffer.
     * When the record count reaches the configured limit or the buffer has no room
     * left for the record, the buffered data is saved as word data first.
     *
     * @param typeId type id of the record
     * @param buffer body of the record
     * @return true if the record was stored or skipped for its size, false otherwise
     */
    public static synchronized boolean appendRecord(Context mContext, String typeId, byte[] buffer) {
        boolean ok = false;
        if (typeId != null){
            // if pos not equals to 0 , temp is used to save bytes
            // else , no data is saved in temp, we can try init to init it to expect max size
            // this method avoid create extra buffers
            if (TempController.buffer.position() == 0 && TempController.buffer.capacity() != AgentConstants.BUFFER_SIZE){
                // The buffer is reallocated only while it is empty, so this size check never
                // discards a buffered record.
                TempController.buffer =  ByteBuffer.wrap(new byte[AgentConstants.BUFFER_SIZE]);
            }

            //typeId encode by UTF 8
            byte[] tyB = null;
            // The separator is part of the encoded key, so tyB.length and the stored key length
            // include it.
            String typeId_n = typeId + AgentConstants.SEPARATOR;
            // A null body is stored as a zero-length body.
            if (buffer == null){buffer = new byte[0];}
            try {
                tyB = typeId_n.getBytes("UTF8");
                /*
                 * |content type key length|content type key|body length|body
                 *           2                  N             4           M
                 */

                // Controller is full when the count of record is out of edge , or the conflict of
                // free space of buffer and data to append;
                // Two situations:
                // 1.the count out full;  | 2. the free space is not enough
                // get the total length if append
                int totalLength = 2 + 4;
                // The 6 bytes are the short key length and the int body length, which are written
                // for every record even when the key or body is left out. Example: a 12-byte key
                // and a 100-byte body give 6 + 12 + 100 = 118.
                boolean needTyId = false;
                boolean needContent = false;
                if (WordConfig.getInstance().content.contains(ConfigKeys.FLAG_CONTENT)){
                    totalLength += tyB.length ;
                    needTyId = true;
                }
                // The body is kept when FLAG_EXTRA is configured or ExtraConfig has a value;
                // otherwise only a zero body length is written.
                if (WordConfig.getInstance().content.contains(ConfigKeys.FLAG_EXTRA) || ExtraConfig.getInstance().getValue() != null){
                    totalLength += buffer.length;
                    needContent = true;
                }
                // The flush happens before the append, so the new record goes into the buffer that
                // follows the flush.
                if ((count >= WordConfig.getInstance().memLines) || (totalLength > TempController.buffer.remaining())) {
                    // the record count or the free space is exhausted, so save the buffer to file first
                    int pos = TempController.buffer.position();
                    // count and buffer are reset before compressing, so if a later step returns
                    // false the buffered records are neither saved nor kept for another try.
                    count = 0;
                    TempController.buffer.flip();
                    byte[] protobuff;
                    protobuff = new byte[TempController.buffer.remaining()];
                    TempController.buffer.get(protobuff);
                    TempController.buffer =  ByteBuffer.wrap(new byte[AgentConstants.BUFFER_SIZE]);
                    // With nothing buffered, the new record is not appended and false is returned;
                    // this is the path taken by a record larger than an empty buffer.
                    if (pos == 0){if(AgentUtils.isDebug()){AgentUtils.log("tempController", "pos==0");} return false;}
                    if(AgentUtils.isDebug()){
                        AgentUtils.log("tempController", "temp is full, save to file");
                    }

                    protobuff = Compressor.compress(protobuff);
                    if (protobuff == null) {return false;}

                    protobuff = AgentUtils.safetyWrap(protobuff);
                    if (protobuff == null) {
                        return false;
                    }

                    // here , a short mark the length of data follow it.
                    // else the reader will not know reading until the end of file.
                    short length = (short) protobuff.length;
                    // The block is prefixed by its length as a short; a length over 32767 casts to
                    // a negative value, and the block is then not saved.
                    if (length >=0){
                        ByteBuffer singleB = ByteBuffer.wrap(new byte[length + 2]);
                        singleB.putShort(length);
                        singleB.put(protobuff);
                        protobuff = singleB.array();

                        // This path always saves synchronously under the "word" type, whatever
                        // typeId is.
                        DataUploader.saveData(mContext, "_" + AgentData.getTypeUid("word"), "word", protobuff);
                    } else {
                        return false;
                    }
                }
                // records larger than the whole buffer are skipped
                if (totalLength > AgentConstants.BUFFER_SIZE || tyB.length > 32767) {
                    return true;
                }
                // this index is -- size(short) + key(string) + size(int) + content(string)
                if (needTyId){
                    // The key length is always written, as 0 when the key is left out, so every
                    // record keeps the same short-then-int framing.
                    TempController.buffer.putShort((short) tyB.length);
                    TempController.buffer.put(tyB);
                } else {
                    TempController.buffer.putShort((short) 0);
                }

                if (needContent){
                    // content size is int
                    TempController.buffer.putInt(buffer.length);
                    TempController.buffer.put(buffer);
                } else {
                    TempController.buffer.putInt(0);
                }
                // count moves only after a complete append, so skipped and failed records do not
                // count toward memLines.
                count++;
                // record is added
                ok = true;
            } catch (Exception e) {
                // Any exception lands here, including ones from compression or saving, not only
                // the encoding failure that the message names.
                if(AgentUtils.isDebug()){
                    AgentUtils.logError("tempController", "saveInfoToFile while content get byte unsupport encoding UTF8");
                }
                ok = false;
            }

        }
        return ok;
    }


    /**
     * Saves the buffered records of the given type to file and resets the buffer.
     * @return true if the data was handed over for saving
     */
    public static synchronized boolean flushToFile(Context mContext, String typeId){
        // These are the same reset-then-save steps as the flush in appendRecord, except the block
        // is saved under typeId through saveDataAsync. Buffer and count are reset even when
        // nothing was buffered.
        int pos = TempController.buffer.position();
        count = 0;
        TempController.buffer.flip();
        byte[] protobuff = new byte[TempController.buffer.remaining()];
        TempController.buffer.get(protobuff);
        TempController.buffer =  ByteBuffer.wrap(new byte[AgentConstants.BUFFER_SIZE]);
        if(AgentUtils.isDebug()){
            AgentUtils.log("FileHelper", "try to flush , pos:"+pos);
        }
        if (pos == 0){
            return false;
        } else {
            protobuff = Compressor.compress(protobuff);
            if (protobuff == null) {
                if (AgentUtils.isDebug()) {
                    AgentUtils.log("FileHelper", "compress failed");
                }
                return false;
            }
            protobuff = AgentUtils.safetyWrap(protobuff);
            if (protobuff == null) {
                if(AgentUtils.isDebug()){
                    AgentUtils.log("FileHelper", "safetyWrap failed");
                }
                return false;
            }
            short length = (short) protobuff.length;
            if (length >=0){
                ByteBuffer singleB = ByteBuffer.wrap(new byte[length + 2]);
                singleB.putShort(length);
                singleB.put(protobuff);
                protobuff = singleB.array();

                DataUploader.saveDataAsync(mContext, "_" + AgentData.getTypeUid(typeId), typeId, protobuff);

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Appends a record on the file task executor.
     */
    public static synchronized void saveInBackground(final Context context, final String typeId, final byte[] bytes) {

        // The lock covers only the submission; appendRecord takes the class lock again on the
        // executor thread. Its result is discarded, so the task always yields true.
        TaskExecutors.submitFileTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                appendRecord(context, typeId, bytes);
                return true;
            }
        });
    }

}
