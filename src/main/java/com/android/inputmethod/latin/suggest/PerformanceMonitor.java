package com.android.inputmethod.latin.suggest;

import android.app.AlarmManager;
import android.os.SystemClock;

import com.bralerix.application.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.keyboard.dango.EmojiCodes;
import com.bralerix.inputmethod.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计输入各阶段耗时数据, 并通过 StatsReporter 记录.
 */
public class PerformanceMonitor {
    private static PerformanceMonitor instance = new PerformanceMonitor();
    /**
     * Each list stays null until resetSamples runs, so resetSamples must be called before
     * recordSample or reportPerformance. Rows 0 to 2 hold tap, emoji tap and non-tap durations,
     * and rows 3 to 7 match the report keys from keyboard_draw to update_suggestions.
     */
    public static final List<Integer>[] samples = new ArrayList[8];
    private long lastReportTime; // 上次上报的时间

    private PerformanceMonitor() {
        // To disable default constructor
    }

    public static PerformanceMonitor getInstance() {
        return instance;
    }

    /**
     * Stores the milliseconds elapsed since start, narrowed to int. Single taps go to row 1 for
     * emoji code points and to row 0 otherwise. All other input goes to row 2.
     */
    public static void recordSample(boolean isSingleTapUp, int code, long start) {
        if (isSingleTapUp) {
            if (EmojiCodes.isEmojiCodePoint(code)) { // Emoji
                samples[1].add((int) (SystemClock.elapsedRealtime() - start));
            } else {
                samples[0].add((int) (SystemClock.elapsedRealtime() - start));
            }
        } else {
            samples[2].add((int) (SystemClock.elapsedRealtime() - start));
        }
    }

    public void reportPerformance() {
        if (!DataAgent.isFeatureSupported(IMEApplication.getInstance(), "report_performance_matrix")) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        // The first call always reports, and after that a report is made at most once every two
        // hours. The time is stored before the statistics are built.
        if (lastReportTime == 0 || currentTime - lastReportTime >= AlarmManager.INTERVAL_HOUR * 2) {
            lastReportTime = currentTime;
        } else {
            return;
        }

        // Rows with no samples stay all zeros in the report.
        int[][] matrix = new int[8][8];
        Analytics.Extra press = Analytics.newExtra();

        for (int i = 0; i < samples.length; i++) {
            List<Integer> sample = samples[i];
            if (!sample.isEmpty()) {
                int capacity = sample.size();
                // Sorting reorders the stored list in place, and the list is cleared at the end
                // anyway.
                Collections.sort(sample);
                matrix[i][0] = sample.get(0); // min
                matrix[i][1] = sample.get(capacity - 1); // max
                // capacity / 2 picks the upper middle value for even counts, so for four values it
                // is index 2.
                matrix[i][3] = sample.get(capacity / 2); // median
                // Worked example for 10, 20, 30, 40, 50: the median is 30, plus25 is 37 and
                // minus25 is 22. Two values are at or above 37 and two are at or below 22, giving
                // 4000 for each share, and the average is 30.
                int plus25 = (int) (matrix[i][3] * 1.25);
                int minus25 = (int) (matrix[i][3] * 0.75);
                long sum = 0;
                int overPlus25 = 0;
                int underMinus25 = 0;
                for (int j = 0; j < capacity; j++) {
                    int value = sample.get(j);
                    sum += value;
                    overPlus25 = (value >= plus25) ? overPlus25 + 1 : overPlus25;
                    underMinus25 = (value <= minus25) ? underMinus25 + 1 : underMinus25;
                }

                long biggest5Sum = 0;
                // One fifth of the count, rounded down. With fewer than five samples nothing is
                // averaged and column 7 is set to -1. For the five values above, only 50 is
                // averaged.
                int biggest5Count = capacity / 5;
                if (biggest5Count > 0) {
                    for (int j = 0; j < biggest5Count; j++) {
                        biggest5Sum += sample.get(capacity - 1 - j);
                    }
                }

                // Integer division, so the average is truncated.
                matrix[i][2] = (int) (sum / capacity); // average
                matrix[i][4] = (int) (overPlus25 / (float) capacity * 10000); // share (x10000) at or above median + 25%
                matrix[i][5] = (int) (underMinus25 / (float) capacity * 10000); // share (x10000) at or below median - 25%
                matrix[i][6] = capacity; // samples count
                if (biggest5Count > 0) {
                    matrix[i][7] = (int) (biggest5Sum / biggest5Count); // average of the largest fifth of the values
                } else {
                    matrix[i][7] = -1;
                }
            }
        }
        press.putExtra("key_click_ns",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[0][0]), String.valueOf(matrix[0][1]),
                        String.valueOf(matrix[0][2]), String.valueOf(matrix[0][3]),
                        String.valueOf(matrix[0][4]), String.valueOf(matrix[0][5]),
                        String.valueOf(matrix[0][6]), String.valueOf(matrix[0][7])));
        press.putExtra("key_click_es",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[1][0]), String.valueOf(matrix[1][1]),
                        String.valueOf(matrix[1][2]), String.valueOf(matrix[1][3]),
                        String.valueOf(matrix[1][4]), String.valueOf(matrix[1][5]),
                        String.valueOf(matrix[1][6]), String.valueOf(matrix[1][7])));
        press.putExtra("key_click_s",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[2][0]), String.valueOf(matrix[2][1]),
                        String.valueOf(matrix[2][2]), String.valueOf(matrix[2][3]),
                        String.valueOf(matrix[2][4]), String.valueOf(matrix[2][5]),
                        String.valueOf(matrix[2][6]), String.valueOf(matrix[2][7])));
        press.putExtra("keyboard_draw",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[3][0]), String.valueOf(matrix[3][1]),
                        String.valueOf(matrix[3][2]), String.valueOf(matrix[3][3]),
                        String.valueOf(matrix[3][4]), String.valueOf(matrix[3][5]),
                        String.valueOf(matrix[3][6]), String.valueOf(matrix[3][7])));
        press.putExtra("update_preview",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[4][0]), String.valueOf(matrix[4][1]),
                        String.valueOf(matrix[4][2]), String.valueOf(matrix[4][3]),
                        String.valueOf(matrix[4][4]), String.valueOf(matrix[4][5]),
                        String.valueOf(matrix[4][6]), String.valueOf(matrix[4][7])));
        press.putExtra("preview_draw",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[5][0]), String.valueOf(matrix[5][1]),
                        String.valueOf(matrix[5][2]), String.valueOf(matrix[5][3]),
                        String.valueOf(matrix[5][4]), String.valueOf(matrix[5][5]),
                        String.valueOf(matrix[5][6]), String.valueOf(matrix[5][7])));
        press.putExtra("get_suggestions",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[6][0]), String.valueOf(matrix[6][1]),
                        String.valueOf(matrix[6][2]), String.valueOf(matrix[6][3]),
                        String.valueOf(matrix[6][4]), String.valueOf(matrix[6][5]),
                        String.valueOf(matrix[6][6]), String.valueOf(matrix[6][7])));
        press.putExtra("update_suggestions",
                String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s",
                        String.valueOf(matrix[7][0]), String.valueOf(matrix[7][1]),
                        String.valueOf(matrix[7][2]), String.valueOf(matrix[7][3]),
                        String.valueOf(matrix[7][4]), String.valueOf(matrix[7][5]),
                        String.valueOf(matrix[7][6]), String.valueOf(matrix[7][7])));

        StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard", "performance", "tech", press);

        // Samples accumulate between reports and are cleared only after a report is recorded.
        // Throttled or disabled calls keep them.
        resetSamples();
    }

    /**
     * Creates the lists on the first call and empties them on later calls.
     */
    public void resetSamples() {
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] == null) {
                samples[i] = new ArrayList<>();
            } else {
                samples[i].clear();
            }
        }
    }

}
