package speech;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the stand-in speech server (see {@link SpeechServer}): the words of its toy language,
 * each spoken as a steady tone, read from {@code stubs/speech/lexicon.txt} ("frequency word" lines,
 * '#' starts a comment).
 */
public class Lexicon
{
    /** A pitch further than this (Hz) from every entry names no word. */
    static final double TOLERANCE = 40;

    private final List<Entry> entries = new ArrayList<Entry>();

    public static Lexicon load(File file) throws IOException
    {
        Lexicon lexicon = new Lexicon();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            lexicon.entries.add(new Entry(parts[1], Double.parseDouble(parts[0])));
        }
        return lexicon;
    }

    public Entry nearest(double pitch)
    {
        Entry best = null;
        for (Entry e : entries) {
            if (best == null || Math.abs(e.frequency - pitch) < Math.abs(best.frequency - pitch)) {
                best = e;
            }
        }
        return (best != null && Math.abs(best.frequency - pitch) <= TOLERANCE) ? best : null;
    }

    public Entry find(String word)
    {
        for (Entry e : entries) {
            if (e.word.equals(word)) {
                return e;
            }
        }
        return null;
    }

    public static class Entry
    {
        public final String word;
        public final double frequency;

        Entry(String word, double frequency)
        {
            this.word = word;
            this.frequency = frequency;
        }

        /** 100 at the exact pitch, down to 50 at the edge of the tolerance. */
        int confidence(double pitch)
        {
            return (int) Math.round(100 - 50 * Math.abs(pitch - frequency) / TOLERANCE);
        }
    }
}
