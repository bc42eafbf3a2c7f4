package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Products grouped by the query tags that match the typed keyword.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SearchDataWithTag {
    public String keyword;
    public List<SearchDataWithTag.Goods> goods;

    public SearchDataWithTag() {
    }

public boolean isEmpty() {
    return goods == null || goods.isEmpty();
}

    /**
     * The products of one group of query tags.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Goods {
        public List<String> query;
        public List<SearchData.Product> products;

        public Goods() {
        }

    /**
     * A goods entry without queries or products has nothing to show.
     */
    public boolean isEmpty() {
        return query == null || query.isEmpty() || products == null || products.isEmpty();
    }
    }
}
