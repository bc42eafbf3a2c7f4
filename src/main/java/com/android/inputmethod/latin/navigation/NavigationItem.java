package com.android.inputmethod.latin.navigation;

import com.android.inputmethod.latin.SuggestionResult;

/**
 * One entry of the navigation bar: a web address (domain) or a group offered for the text typed
 * in a browser's address or search field, made from a suggestion of the navigation dictionaries.
 */
public class NavigationItem {
    public static final int KIND_GROUP = 14;
    public static final int KIND_DOMAIN = 15;
    public static final int KIND_DEFAULT = 16;
    public static final int KIND_DEFAULT_FIXED = 17;

    public short id = -1;
    public int kind;
    public String title;
    public String url;
    public String linkUrl;
    public String type;
    public String name;
    public String word;
    public String dictType;

    /**
     * Takes the word and kind of the suggestion and what its dictionary put in its extras: the
     * domain's id and name, the dictionary type and an ad address. The address is the word (a
     * domain such as "youtube.com"); linkUrl is set only for a domain with an ad address.
     */
    public NavigationItem(SuggestionResult.Suggestion suggestion) {
        word = suggestion.word;
        kind = suggestion.kind;
        Object id = suggestion.extras.get("key_id");
        if (id instanceof Number) {
            this.id = ((Number) id).shortValue();
        }
        Object dict = suggestion.extras.get("key_dict_type");
        dictType = dict instanceof String ? (String) dict
                : suggestion.sourceDictionary == null ? null : suggestion.sourceDictionary.getDictType();
        Object domain = suggestion.extras.get("key_domain_name");
        name = domain instanceof String ? (String) domain : word;
        title = name;
        type = kind == KIND_GROUP ? "group" : "domain";
        url = word;
        Object adUrl = suggestion.extras.get("key_domain_ad_url");
        linkUrl = adUrl instanceof String ? (String) adUrl : null;
    }
}
