package com.android.inputmethod.pinyin;

/**
 * 注音/拼音工具的基类；具体的查表与切分由 lookup 包中的子类提供。
 */
public class PinyinUtils {
}
