/*
 * Loads a binary suggestion dictionary into parallel arrays and turns a typed query into a list of
 * follow-up words. load walks the file with one shared cursor through the little-endian read
 * helpers. It fills candidate weights, per-candidate follower lists, sorted n-gram keys with their
 * candidate and weight lists, token replacements, stop words and tuning values. suggest scores
 * every candidate and walks the query backwards, narrowing the active set with each key it finds;
 * if the best score clears the thresholds, it samples followers of the positive candidates. load
 * must succeed before suggest can produce anything.
 */
package com.sysarex.engine;

import com.c.search.scoring.ProductScores;
import com.c.search.scoring.WeightSampler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictionarySuggester
  implements Suggester
{
  /**
   * Tuning values read from the end of the file: windowSize is how many tokens make up one lookup
   * key, and maxIterations caps the number of key matches per query.
   */
  private int maxIterations = 0;
  private float ratioThreshold = 0.0F;
  private float absoluteThreshold = 0.0F;
  private int scoreWindow = 0;
  private int windowSize = 1;
  /**
   * Sorted keys as raw UTF-8 bytes; wordIndexes[i] and scoreCodes[i] hold the candidate indexes
   * and weight codes for key i, paired by position.
   */
  private byte[][] wordBytes = (byte[][])null;
  private short[][] wordIndexes = (short[][])null;
  private short[][] scoreCodes = (short[][])null;
  /**
   * Indexed by candidate: base weight code, follower ids (indexes into words) and follower weight
   * codes.
   */
  private short[] wordWeights = null;
  private short[][] followerIds = (short[][])null;
  private short[][] followerWeights = (short[][])null;
  private String[] words = null;
  /**
   * Cursor shared by every read helper; each helper advances it past the bytes it consumed.
   */
  private int readPos = 0;
  private Map<String, String> replacements = null;
  private Set<Short> stopWords = null;
  private int dataVersion = 0;

  // Little-endian 16-bit value
  private short readShort(byte[] data)
  {
    // The high byte keeps its sign and the low byte is masked, so bytes 0x34, 0x12 give 0x1234,
    // and 0xFF, 0xFF give -1.
    short s = (short)(data[(1 + this.readPos)] << 8 | data[(0 + this.readPos)] & 0xFF);
    this.readPos = (2 + this.readPos);
    return s;
  }

  // Binary search over the sorted keys; -1 when the key is absent
  private int findWord(String key)
  {
    int result;
    try
    {
      int low = 0;
      // Keys must be sorted by String.compareTo of their decoded text for this search to find
      // them.
      int high = -1 + this.wordBytes.length;
      // The loop stops at two adjacent slots without testing them, so both ends are checked
      // afterwards; with five keys it probes slot 2, then 3 or 1, before those final checks.
      while (high - low > 1)
      {
        int mid = (low + high) / 2;
        int cmp = new String(this.wordBytes[mid], "UTF-8").compareTo(key);
        if (cmp < 0) {
          low = mid;
        } else if (cmp > 0) {
          high = mid;
        } else {
          return mid;
        }
      }
      if (key.equals(new String(this.wordBytes[low], "UTF-8"))) {
        result = low;
      } else if (key.equals(new String(this.wordBytes[high], "UTF-8"))) {
        result = high;
      } else {
        result = -1;
      }
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }

  // Little-endian 32-bit value
  private int readInt(byte[] data)
  {
    int value = 0;
    for (int k = 0; k < 4; k++) {
      // Byte k lands at bit 8k, so 01 00 00 00 gives 1.
      value += (data[this.readPos + k] & 0xFF) << k * 8;
    }
    this.readPos += 4;
    return value;
  }

  // Little-endian IEEE 754 float
  private float readFloat(byte[] data)
  {
    byte first = data[this.readPos];
    this.readPos += 1;
    // Each step sign-extends the next byte as a long, so the mask on the previous partial value
    // drops the extended bits before the next OR; the final int cast keeps the low 32 bits.
    int i = (int)(first & 0xFF | (long)data[this.readPos] << 8);
    this.readPos += 1;
    int j = (int)(i & 0xFFFF | (long)data[this.readPos] << 16);
    this.readPos += 1;
    int bits = (int)(j & 0xFFFFFF | (long)data[this.readPos] << 24);
    this.readPos += 1;
    return Float.intBitsToFloat(bits);
  }

  // UTF-8 string prefixed by a one-byte length
  private String readString(byte[] data)
  {
    // The length byte is read as signed, so only lengths 0 to 127 work; a higher byte gives a
    // negative length and the String constructor throws.
    int length = data[this.readPos];
    this.readPos = (1 + this.readPos);
    String str = null;
    try
    {
      str = new String(data, this.readPos, length, "UTF-8");
      this.readPos = (length + this.readPos);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // Null only when UTF-8 decoding is unavailable; load treats null as a failed file.
    return str;
  }

  private byte[] readBytes(byte[] data)
  {
    // Same length prefix as readString, but the bytes stay raw; findWord decodes them on each
    // comparison.
    int length = data[this.readPos];
      this.readPos = (1 + this.readPos);
      byte[] bytes = new byte[length];
      System.arraycopy(data, this.readPos, bytes, 0, length);
      this.readPos = (length + this.readPos);
    return bytes;
  }

  public int getRequiredVersion()
  {
    return 2;
  }

  public List<String> suggest(String query, int NumberOfSuggestions) {
    try {
      ProductScores productScores = new ProductScores();
      HashSet<Short> ActiveIndexSets = new HashSet<Short>();
      // Every candidate starts active and gets its decoded base weight fed to productScores before
      // any token is seen.
      for (short s = 0; s < this.wordWeights.length; s = (short)(s + 1)) {
        productScores.multiply(Short.valueOf(s), WeightSampler.decodeWeight(this.wordWeights[s]));
        ActiveIndexSets.add(Short.valueOf(s));
      }
      int matchCount = 0;
      // Splits on runs of non-alphanumeric characters unless the run starts with an apostrophe, so
      // "don't stop" gives don't and stop.
      String[] tokens = query.split("(?!\')[^a-zA-Z0-9]+");
      int k = tokens.length - 1;
      HashSet<Short> survivors;
      // Walk the tokens from the end, scoring the n-gram that ends at each position
      while (true) {
        if (k < 0) {
          survivors = ActiveIndexSets;
          break;
        }
        String ngram = "";
        int n = 0;
        // Builds the key from up to windowSize tokens ending at k: each token is lowercased,
        // mapped through replacements and prepended with an underscore. With windowSize 2 and
        // tokens New York pizza, k=2 yields york_pizza. A token that maps to empty text is skipped
        // but still counts toward the window.
        while ((n < this.windowSize) && (k - n >= 0)) {
          String token = tokens[(k - n)].trim().toLowerCase();
          String replaced = this.replacements.get(token);
          if (replaced == null) {
            replaced = token;
          }
          if (replaced.length() > 0) {
            if (n != 0) {
              replaced = replaced + "_" + ngram;
            }
          } else {
            replaced = ngram;
          }
          n++;
          ngram = replaced;
        }
        // Only the full-window key is looked up for each position, not its shorter suffixes.
        int wordIndex = findWord(ngram);
        if (wordIndex >= 0) {
          // Every candidate listed under the key has its score updated, but only those already
          // active stay active, so the set shrinks to the intersection of all matched keys.
          survivors = new HashSet<Short>();
          short[] indexes = this.wordIndexes[wordIndex];
          short[] codes = this.scoreCodes[wordIndex];
          for (int i = 0; i < indexes.length; i++) {
            short s = indexes[i];
            float weight = WeightSampler.decodeWeight(codes[i]);
            productScores.multiply(Short.valueOf(s), weight);
            if (ActiveIndexSets.contains(Short.valueOf(s))) {
              survivors.add(Short.valueOf(s));
            }
          }
          matchCount++;
          // Breaking here skips the assignment to ActiveIndexSets, which is why the zeroing pass
          // below reads survivors.
          if (matchCount >= this.maxIterations) {
            break;
          }
        } else {
          // An unknown key leaves the active set unchanged and does not count as a match.
          survivors = ActiveIndexSets;
        }
        k--;
        ActiveIndexSets = survivors;
      }
      // Candidates that dropped out of the active set get a zero score
      for (short s = 0; s < this.wordWeights.length; s = (short)(s + 1)) {
        if (!survivors.contains(Short.valueOf(s))) {
          productScores.multiply(Short.valueOf(s), 0.0D);
        }
      }
      // When no key matched at all, the method returns null rather than ranking by base weights
      // alone.
      if (matchCount > 0) {
        double topScore = 0.0D;
        short topIndex = 0;
        Map scoreMap = productScores.sortedScores();
        Iterator iterator = scoreMap.entrySet().iterator();
        // The first entry of sortedScores is taken as the best candidate.
        if (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry)iterator.next();
          topIndex = ((Short)entry.getKey()).shortValue();
          topScore = ((Double)entry.getValue()).doubleValue();
        }
        // A stop word as best candidate suppresses all suggestions.
        if (this.stopWords.contains(Short.valueOf(topIndex))) {
          return null;
        }
        double windowSum = productScores.topSum(this.scoreWindow);
        // Accepts when the best score is positive and either its share of the windowed sum or its
        // absolute value clears the threshold; for example, 0.6 against a sum of 1.0 passes a
        // ratio threshold of 0.5.
        if ((topScore > 0.0D) && ((topScore / windowSum > this.ratioThreshold) || (topScore > this.absoluteThreshold))) {
          List<String> suggestions = new ArrayList<String>();
          HashSet<Short> added = new HashSet<Short>();
          int indexAdded = 0;
          int firstFollowerAdded = 0;
          for (Short key : (Set<Short>)scoreMap.keySet()) {
            short index = key.shortValue();
            if (((Double)scoreMap.get(Short.valueOf(index))).doubleValue() > 0.0D) {
              short[] followers = this.followerIds[index];
              // The first follower of the first positive candidate that has followers is added
              // without sampling, ahead of every sampled word.
              if ((firstFollowerAdded == 0) && (followers.length > 0)) {
                short s = followers[0];
                suggestions.add(this.words[s]);
                added.add(Short.valueOf(s));
                firstFollowerAdded = 1;
                if (suggestions.size() >= NumberOfSuggestions) {
                  return suggestions;
                }
              }
              short[] weightCodes = this.followerWeights[index];
              float[] weights = new float[weightCodes.length];
              for (int i = 0; i < weightCodes.length; i++) {
                weights[i] = WeightSampler.decodeWeight(weightCodes[i]);
              }
              // sample returns positions into followers; words already added are skipped, so the
              // list holds no duplicates.
              short[] order = WeightSampler.sample(weights);
              for (int i = 0; i < order.length; i++) {
                short s = followers[order[i]];
                if (!added.contains(Short.valueOf(s))) {
                  suggestions.add(this.words[s]);
                  added.add(Short.valueOf(s));
                  if (suggestions.size() >= NumberOfSuggestions) {
                    break;
                  }
                }
              }
              // The first positive candidate's own index is inserted at position 0 as text. When
              // the early return above fires first, no index entry appears; otherwise the list can
              // reach NumberOfSuggestions plus one entries.
              if (indexAdded == 0) {
                suggestions.add(0, String.valueOf(index));
                indexAdded = 1;
              }
            }
            if (suggestions.size() >= NumberOfSuggestions) {
              break;
            }
          }
          return suggestions;
        }
      }
    }
    catch (Exception e)
    {
      // malformed data or input yields no suggestions
    }
    // Reached on rejection, when no key matched and when an exception was swallowed.
    return null;
  }

    public boolean load(String path) {
        boolean loaded = false;
        FileInputStream fileStream = null;
        try
        {
            File file = new File(path);
            if ((file.exists()) && (file.isFile()))
            {
                long fileLength = file.length();
                fileStream = new FileInputStream(path);
                DataInputStream dataStream = new DataInputStream(fileStream);
                // The 4-byte size header is big-endian, as DataInputStream reads it, while
                // everything after it is little-endian through the helpers; the size must equal
                // the file length minus 4.
                int size = dataStream.readInt();
                if (fileLength == size + 4)
                {
                    byte[] data = new byte[size];
                    dataStream.read(data);
                    fileStream.close();
                    dataStream.close();
                    this.readPos = 0;
                    this.dataVersion = readInt(data);
                    // Counts are read as signed shorts, so values above 32767 turn negative and
                    // the array allocation throws into the catch.
                    short wordCount = readShort(data);
                    this.words = new String[wordCount];
                    for (int j = 0; j < wordCount; j++)
                    {
                        this.words[j] = readString(data);
                        if (this.words[j] == null) {
                            return loaded;
                        }
                    }
                    short indexCount = readShort(data);
                    this.wordWeights = new short[indexCount];
                    for (int k = 0; k < indexCount; k++)
                    {
                        short code = readShort(data);
                        // A decoded weight of -1 aborts the load with false.
                        if (WeightSampler.decodeWeight(code) == -1.0F) {
                            return loaded;
                        }
                        this.wordWeights[k] = code;
                    }
                    this.followerIds = new short[indexCount][];
                    this.followerWeights = new short[indexCount][];
                    for (int m = 0; m < indexCount; m++)
                    {
                        int followerCount = readShort(data);
                        short[] ids = new short[followerCount];
                        short[] codes = new short[followerCount];
                        for (int j = 0; j < followerCount; j++)
                        {
                            short id = readShort(data);
                            short code = readShort(data);
                            if (WeightSampler.decodeWeight(code) == -1.0F) {
                                return loaded;
                            }
                            ids[j] = id;
                            codes[j] = code;
                        }
                        this.followerIds[m] = ids;
                        this.followerWeights[m] = codes;
                    }
                    // Only the key count is masked to unsigned, which allows up to 65535 keys.
                    int keyCount = readShort(data) & 0xFFFF;
                    this.wordBytes = new byte[keyCount][];
                    for (int i = 0; i < keyCount; i++) {
                        this.wordBytes[i] = readBytes(data);
                    }
                    this.wordIndexes = new short[keyCount][];
                    this.scoreCodes = new short[keyCount][];
                    for (int i = 0; i < keyCount; i++)
                    {
                        int entryCount = readShort(data);
                        short[] indexes = new short[entryCount];
                        short[] codes = new short[entryCount];
                        for (int j = 0; j < entryCount; j++)
                        {
                            short index = readShort(data);
                            short code = readShort(data);
                            if (WeightSampler.decodeWeight(code) == -1.0F) {
                                return loaded;
                            }
                            indexes[j] = index;
                            codes[j] = code;
                        }
                        this.wordIndexes[i] = indexes;
                        this.scoreCodes[i] = codes;
                    }
                    this.replacements = new HashMap();
                    int replacementCount = readShort(data);
                    for (int i = 0; i < replacementCount; i++)
                    {
                        String from = readString(data);
                        String to = readString(data);
                        // A null string from either side of a pair aborts the load.
                        if ((from == null) || (to == null)) {
                            return loaded;
                        }
                        this.replacements.put(from, to);
                    }
                    this.stopWords = new HashSet();
                    int stopWordCount = readShort(data);
                    for (int i = 0; i < stopWordCount; i++)
                    {
                        short stopWord = readShort(data);
                        this.stopWords.add(Short.valueOf(stopWord));
                    }
                    this.maxIterations = data[this.readPos];
                    this.readPos += 1;
                    this.ratioThreshold = readFloat(data);
                    this.absoluteThreshold = readFloat(data);
                    this.scoreWindow = data[this.readPos];
                    this.readPos += 1;
                    this.windowSize = data[this.readPos];
                    this.readPos += 1;
                    // Only reaching this line makes load return true; every other path returns
                    // false.
                    return true;
                }
                fileStream.close();
                dataStream.close();
            }
        }
        catch (Exception e)
        {
            // A read past the end or a malformed length lands here and yields false after the file
            // stream is closed.
            e.printStackTrace();
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (Exception closeError)
                {
                }
            }
        }
        return loaded;
    }

  public int getDataVersion() {
    // Read from the first body field of the file; stays 0 until a load gets that far.
    return this.dataVersion;
  }
}
