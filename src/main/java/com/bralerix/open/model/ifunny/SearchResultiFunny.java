/*
 * The root of the parsed response, holding the "content" object as a public field set by its
 * mapper.
 */
package com.bralerix.open.model.ifunny;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SearchResultiFunny {
    @JsonField(name = "content")
    public IFunnyContent content;
}
