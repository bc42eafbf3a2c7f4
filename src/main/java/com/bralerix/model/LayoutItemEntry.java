package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Item;

import java.util.List;

/**
 * One card of a home or designers feed: a title, an optional "more" link and its items.
 * The type picks the card layout.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LayoutItemEntry {
    public String key;
    public String title;
    public String url;
    public int type;
    public List<Item> items;

    public LayoutItemEntry() {
    }

public String getTitle() {
    return title;
}

public String getUrl() {
    return url;
}

public String getKey() {
    return key;
}

public int getType() {
    return type;
}

public List<Item> getItems() {
    return items;
}
}
