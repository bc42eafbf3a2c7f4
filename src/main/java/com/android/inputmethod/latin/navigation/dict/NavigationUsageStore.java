/*
 * Counts how often each navigation word has been chosen and persists the counts in a tab-separated
 * click file. reload reads the file and recomputes the running total. recordUsage raises a word's
 * count and the total in memory only. saveUsage rewrites the whole file from the map, so nothing
 * reaches disk until it is called.
 */
package com.android.inputmethod.latin.navigation.dict;

import android.text.TextUtils;

import com.android.inputmethod.latin.navigation.DomainNavigationManager;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class NavigationUsageStore {
    protected Map<String, Integer> usageCounts = new HashMap<>();

    /**
     * Sum of all counts. recordUsage keeps it current and reload recomputes it from the map.
     */
    protected int totalCount = 0;

    public int getUsageCount(String word) {
        Integer c = usageCounts.get(word);
        return c == null ? 0 : c;
    }

    public void reload(){
        loadUsageFile();
        totalCount = computeTotalCount();
    }

    /**
     * Skips lines with the wrong field count, an empty word or a non-digit count. A later line for
     * the same word overwrites an earlier one, and map entries missing from the file are kept. A
     * count too large for int makes Integer.valueOf throw, which ends loading at that line.
     */
    protected void loadUsageFile() {
        File clickFile = DomainNavigationManager.getClickFile(IMEApplication.getInstance());

        if (!FileUtils.exists(clickFile)) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(clickFile));
            String line;
            // each line is "<word>\t<count>"
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("\t");
                if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || !TextUtils.isDigitsOnly(pair[1])) {
                    continue;
                }
                String word = pair[0];
                int count = Integer.valueOf(pair[1]);
                usageCounts.put(word, count);
            }

        } catch (Exception e) {
        } finally {
            FileUtils.closeAll(new Closeable[]{reader});
        }
    }

    public void recordUsage(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Once the map holds more than 2000 distinct words, every call is ignored, including calls
        // for words already present. Adding a new word at 2000 entries still succeeds, and then
        // the store stops counting.
        if (getEntryCount() > 2000) {
            return;
        }
        if (usageCounts.containsKey(word)) {
            usageCounts.put(word, usageCounts.get(word) + 1);
        } else {
            usageCounts.put(word, 1);
        }
        totalCount++;
    }

    /**
     * Truncates and rewrites the click file in HashMap iteration order. Write errors are caught
     * and ignored, which can leave a partly written file.
     */
    public void saveUsage() {
        BufferedOutputStream out = null;
        try {

            out = new BufferedOutputStream(new FileOutputStream(DomainNavigationManager.getClickFile(IMEApplication.getInstance())));
            for (Map.Entry<String, Integer> entry : usageCounts.entrySet()) {
                String item = entry.getKey() + "\t" + entry.getValue() + "\n";
                out.write(item.getBytes());
            }
            out.flush();
        } catch (Exception e) {

        } finally {
            FileUtils.closeAll(new Closeable[]{out});
        }
    }

    protected int computeTotalCount() {
        int count = 0;
        for (Integer val : usageCounts.values()) {
            count += val;
        }
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getEntryCount() {
        return usageCounts.size();
    }
}
