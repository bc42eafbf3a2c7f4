/*
 * A container for the product type, which holds only an id and fills the products list of a goods
 * group.
 */
package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Product search results.
 */
public class SearchData {

    /**
     * A product.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Product {
        public String id;

        public Product() {
        }
    }
}
