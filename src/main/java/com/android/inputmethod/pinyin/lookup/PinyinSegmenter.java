package com.android.inputmethod.pinyin.lookup;

import android.content.Context;

import com.android.inputmethod.pinyin.PinyinUtils;
import com.kikatech.ime.indian.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * 注音相关工具：从原始资源加载映射表，并按表切分输入串；另提供注音符号与声调符号的判断。
 */
public class PinyinSegmenter extends PinyinUtils {
    /**
     * 从 R.raw.d 加载的映射表
     */
    static TreeMap<String, String> pinyinTable = null;

    /**
     * 按映射表把输入串切分成片段：每次从当前位置取最长能在表中找到的子串（最多 4 个字符），
     * 把它对应的值追加到结果并在后面加一个 '；找不到时跳过一个字符。
     *
     * @param strPinyin 输入串
     * @param length    可为 null；否则 length[0] 为匹配到的片段数，length[1] 置 0，
     *                  length[2] 起依次为每个片段的结束位置
     * @return 拼接结果；输入为 null 时返回 null
     */
    public static String segmentPinyin(String strPinyin, int[] length) {
        // pinyinTable must already be filled by loadDictionary, because it stays null until then.
        if (strPinyin == null) {
            return null;
        }

        StringBuffer strsb = new StringBuffer(28);
        int lpinyin = strPinyin.length();
        int seglen, i, k;
        String subPy;
        String subHz;

        // length[1] is zeroed because k starts at 1, so the first match is written to length[2].
        // The array needs two slots plus one for each match.
        if (length != null) {
            length[1] = 0;
        }
        k = 1;
        // Example with a table holding "ab" and "c": input "abc" yields the value for "ab" and
        // then the value for "c", each followed by ', and length becomes {2, 0, 2, 3}.
        for (i = 0; i < lpinyin; ) {
            // 每段最多 4 个字符，从长到短尝试
            for (seglen = 4; seglen > 0; seglen--) {
                if (i + seglen > lpinyin) {
                    continue;
                }
                subPy = strPinyin.substring(i, i + seglen);
                if ((subHz = pinyinTable.get(subPy)) != null) {
                    strsb.append(subHz);
                    strsb.append('\'');
                    i += seglen;
                    k++;
                    if (length != null) {
                        length[k] = i;
                    }
                    break;
                }
            }
            // No length matched here, so one character is dropped, and its position is not
            // recorded in length.
            if (seglen == 0) {
                i++;
            }
        }

        if (length != null) {
            length[0] = k - 1;
        }

        return strsb.toString();
    }

    /**
     * 首次调用时创建映射表并从资源加载
     *
     * @param context 用于读取资源的上下文
     */
    public static void loadDictionary(Context context) {
        // Loads only while the table is null, so later calls keep the existing table.
        if (pinyinTable == null) {
            pinyinTable = new TreeMap<String, String>();
            readDictionary(context);
        }
    }


    /**
     * 从 R.raw.d 逐行读取“键,值”并填入映射表；值以数字结尾时，
     * 若去掉键末字符后的键尚不存在，另存一条去掉末字符的键和值
     *
     * @param context 上下文
     */
    private static void readDictionary(Context context) {
        // Each line needs a comma, and its value must not be empty, because the last character of
        // the value is read.
        InputStream is = context.getResources().openRawResource(R.raw.d);

        // Read the dictionary
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String strLine;
        try {
            while ((strLine = bufferedReader.readLine()) != null) {
                String[] strHanzi = strLine.split(",", 2);
                String py = strHanzi[0].trim();
                String hz = strHanzi[1].trim();
                // For a line "xy3,pq3" this also stores "xy" -> "pq" unless "xy" already exists. A
                // later line for "xy" still overwrites that entry.
                if (Character.isDigit(hz.charAt(hz.length() - 1))) {
                    if (pinyinTable.get(py.substring(0, py.length() - 1)) == null) {
                        pinyinTable.put(py.substring(0, py.length() - 1), hz.substring(0, hz.length() - 1));
                    }
                }
                pinyinTable.put(py, hz);
            }

        } catch (IOException e) {

        }

        try {
            is.close();

        } catch (IOException e) {

        }
    }

    /**
     * 判断参数是否为注音声调符号
     *
     * @param ch 待检测的字符
     * @return 如果是声调符号则返回true, 否则返回false
     */
    public static boolean isSyllableSeparator(int ch) {
        return ch == 0x02ca || ch == 0x02cb || ch == 0x02c9 || ch == 0x02c7 || ch == 0x02d9;
    }

    /**
     * 判断参数是否为注音符号或注音声调符号
     *
     * @param ch 待检测的字符
     * @return 如果是接受的字符则返回true, 否则返回false
     */
    public static boolean isPinyinChar(int ch) {
        // 0x3105 to 0x3129 inclusive are Bopomofo letters, and the other five values are the same
        // tone marks that isSyllableSeparator checks.
        return (ch >= 0x3105 && ch <= 0x3129) || (ch == 0x02ca || ch == 0x02cb || ch == 0x02c9 || ch == 0x02c7 || ch == 0x02d9);
    }

    /**
     * 判断参数是否为注音符号、声调符号，或 -5、空格、换行
     *
     * @param ch 待检测的字符
     * @return 如果是接受的字符则返回true, 否则返回false
     */
    public static boolean isPinyinOrDelimiter(int ch) {
        return isPinyinChar(ch) || ch == -5 || ch == 32 || ch == 10;
    }
}
