package speech;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * Stand-in for a person speaking into the microphone, in the toy language of {@link SpeechServer}:
 * writes a 16 kHz mono 16-bit WAV where each word is a 480 ms tone of its lexicon frequency, with
 * 360 ms of quiet room noise before and between the words and 2.4 s after them.
 */
public class ToneVoice
{
    static final int FRAME = SpeechServer.FRAME;

    public static byte[] speak(String text) throws IOException
    {
        Lexicon lexicon = Lexicon.load(new File(SpeechServer.DIR, "lexicon.txt"));
        String[] words = text.split(" ");
        int frames = 3 + words.length * 7 + 17;
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * FRAME * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + frames * FRAME * 2).put("WAVEfmt ".getBytes())
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SpeechServer.RATE)
            .putInt(SpeechServer.RATE * 2).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes()).putInt(frames * FRAME * 2);
        Random noise = new Random(1);
        for (int f = 0; f < frames; f++) {
            int w = (f - 3) / 7;
            boolean voiced = f >= 3 && w < words.length && (f - 3) % 7 < 4;
            double hz = voiced ? lexicon.find(words[w]).frequency : 0;
            for (int i = 0; i < FRAME; i++) {
                double t = (f * FRAME + i) / (double) SpeechServer.RATE;
                double sample = noise.nextGaussian() * 100 + (voiced ? 8000 * Math.sin(2 * Math.PI * hz * t) : 0);
                wav.putShort((short) sample);
            }
        }
        return wav.array();
    }
}
