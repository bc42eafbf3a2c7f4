package speech;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Stand-in for the microphone under Robolectric: the AudioRecord that the app records with reads
 * the PCM of a WAV file, and {@link #tick()} does what the native recorder does each period: it
 * posts the record-position event that calls the app's OnRecordPositionUpdateListener.
 */
public class WavMicrophone implements ShadowAudioRecord.AudioRecordSourceProvider
{
    private final ByteBuffer pcm;
    private volatile AudioRecord recorder;

    public WavMicrophone(byte[] wav)
    {
        pcm = ByteBuffer.wrap(wav, 44, wav.length - 44);
        ShadowAudioRecord.setSourceProvider(this);
    }

    @Override
    public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord)
    {
        recorder = audioRecord;
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
            {
                synchronized (pcm) {
                    int n = Math.min(size, pcm.remaining());
                    pcm.get(data, offset, n);
                    return n;
                }
            }
        };
    }

    /**
     * Posts one period event while the app records and audio is left; false when it posted none.
     */
    public boolean tick() throws Exception
    {
        AudioRecord r = recorder;
        if (r == null || r.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING || !pcm.hasRemaining()) {
            return false;
        }
        Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative",
            Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<AudioRecord>(r), 3, 0, 0, null);
        return true;
    }
}
