/*
 * Turns a sentence into suggestions by finding hot-word tags in it and pairing each found tag with
 * the apps listed for it. On the first call to getSuggestResult the two parsed lists are folded
 * into tag-to-id maps, which every later call reuses. Each call builds an id-to-app map from the
 * given list and runs matchTags over the app tags and then the content tags. Matching lower-cases
 * the sentence and tries longer tags first. Once a tag matches, it is removed from the sentence,
 * so shorter tags inside it cannot match the same words again.
 */
package com.bralerix.open.model;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OpenDictModel {
    /**
     * Passed to matchTags as tagclass to choose whether a found app goes into the app channel or
     * the content channel.
     */
    private static final int TAG_CLASS_APP = 0;
    private static final int TAG_CLASS_CONTENT = 1;

    @JsonField(name = "recommendationHotWords")
    public List<RecommendationHotWords> appSuggestion;

    @JsonField(name = "appHotWords")
    public List<RecommendationHotWords> contentSuggestion;

    /**
     * Set after the first merge; the tag maps are never rebuilt, so changes to either list after
     * that call are not seen.
     */
    private boolean mIsTagMerged = false;
    private HashMap<String, List<String>> mAppTagsMap = new HashMap<>();
    private HashMap<String, List<String>> mContentTagsMap = new HashMap<>();
    /**
     * Orders by descending length: for "maps" against "map", compare returns 3 - 4 = -1, so "maps"
     * comes first.
     */
    private Comparator<String> mComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o2.length() - o1.length();
        }
    };

    /**
     * A later entry with the same id replaces an earlier one. The list must not be null, since its
     * size is read.
     */
    private HashMap<String, ThirdPartyAppInfo> buildAppMap(List<ThirdPartyAppInfo> list) {
        HashMap<String, ThirdPartyAppInfo> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            ThirdPartyAppInfo info = list.get(i);
            map.put(info.getId(), info);
        }
        return map;
    }

    // lower-case the sentence and collapse runs of spaces
    private String cookRawSentence(String sentence) {
        return sentence.toLowerCase().replaceAll(" +", " ");
    }

    /**
     * Looks only at the first place the tag occurs. In "open maps now" with tag "maps", the index
     * is 5, and the chars at 4 and 9 are spaces, so the result is true. In "openmaps" the 'n'
     * before it makes it false. Digits and punctuation count as boundaries.
     */
    private boolean isIsolateWord(String src, String tag) {
        boolean result = true;
        int index = src.indexOf(tag);
        int previousIndex = index - 1;
        if (previousIndex >= 0) {
            char c = src.charAt(previousIndex);
            if (Character.isLetter(c)) {
                result = false;
            }
        }
        if (result) {
            int nextIndex = index + tag.length();
            if (nextIndex < src.length()) {
                char c = src.charAt(nextIndex);
                result = !Character.isLetter(c);
            }
        }
        return result;
    }

    private List<OpSuggestResult> matchTags(String key, HashMap<String, List<String>> tagsMap,
                                            HashMap<String, ThirdPartyAppInfo> map, int tagclass)
    {
        List<String> keys = new ArrayList<>();
        keys.addAll(tagsMap.keySet());

        // sort the tags by word's length (long words first)
        Collections.sort(keys, mComparator);

        List<OpSuggestResult> results = new ArrayList<>();

        String src = cookRawSentence(key);
        int keysSize = keys.size();
        for (int i = 0; i < keysSize; i++) {
            String tag = keys.get(i);
            // An empty tag would be contained in every sentence.
            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            // Tags are compared as stored, so only lower-case tags with single spaces can match
            // the cooked sentence.
            if (src.contains(tag) && isIsolateWord(src, tag)) {
                final List<String> list = tagsMap.get(tag);
                // Gives one result per id found in the app map. An id listed twice under a tag
                // gives two results, and ids missing from the map are dropped.
                for (String appId : list) {
                    ThirdPartyAppInfo info = map.get(appId);
                    if (info != null) {
                        OpSuggestResult data = new OpSuggestResult(tag);
                        data.lockKeyTag(tag);
                        if (tagclass == TAG_CLASS_APP) {
                            data.addAppChannel(info);
                        } else if (tagclass == TAG_CLASS_CONTENT){
                            data.addContentChannel(info);
                        }
                        data.setHasContent(true);
                        results.add(data);
                    }
                }
                // Removes every occurrence. In "play music player", with tags "music player" and
                // "music", the longer tag matches first and src becomes "play ", so "music" no
                // longer matches.
                src = src.replace(tag, "");
            }
        }
        return results;
    }

    /**
     * Builds tag to ids, adding the id once per listed tag, so repeated tags give repeated ids.
     * Null tags are skipped here. Empty tags end up as keys but matchTags skips them.
     */
    private void merge(List<RecommendationHotWords> array, Map<String, List<String>> map) {
        for (RecommendationHotWords word : array) {
            if (word == null || word.tags == null) {
                continue;
            }
            final String id = word.id;
            for (String tag : word.tags) {
                if (tag == null) {
                    continue;
                }
                List<String> list = map.get(tag);
                if (list == null) {
                    list = new ArrayList<>(1);
                    map.put(tag, list);
                }
                list.add(id);
            }
        }
    }

    private void mergeTags() {
        merge(appSuggestion, mAppTagsMap);
        merge(contentSuggestion, mContentTagsMap);
    }

    public List<OpSuggestResult> getSuggestResult(String key, List<ThirdPartyAppInfo> list) {
        List<OpSuggestResult> results = new ArrayList<>();
        // Both lists must be present; if either is null, nothing is merged and the result is
        // empty.
        if (TextUtils.isEmpty(key) || appSuggestion == null || contentSuggestion == null) {
            return results;
        }

        if (!mIsTagMerged) {
            mergeTags();
            mIsTagMerged = true;
        }
        HashMap<String, ThirdPartyAppInfo> map = buildAppMap(list);
        // app matches come before content matches
        results.addAll(matchTags(key, mAppTagsMap, map, TAG_CLASS_APP));
        results.addAll(matchTags(key, mContentTagsMap, map, TAG_CLASS_CONTENT));

        return results;
    }
}
