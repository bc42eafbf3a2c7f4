/*
 * Parses the bundled input-method subtype XML resource into InputMethodSubtype objects for
 * SubtypeManager. The root must be an input-method element whose direct children are all subtype
 * elements. Each child's android-namespace attributes are passed to SubtypeFactory. Any parse
 * problem is logged rather than thrown, and the subtypes built so far are returned, so the list
 * may be partial or empty.
 */
package com.bralerix.dictdownload;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.inputmethod.InputMethodSubtype;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.util.SubtypeFactory;
import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubtypeXmlLoader {

    /**
     * Package-private and static; SubtypeManager.loadSubtypes calls it.
     */
    static List<InputMethodSubtype> loadSubtypesFromXml(Context context) {
        List<InputMethodSubtype> subtypes = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.input_method_subtypes);
            if (parser == null) {
                throw new XmlPullParserException(
                        "No method_self.xml");
            }
            int type;
            // Check for method tag
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    type != XmlPullParser.START_TAG) {
            }

            // A document with no start tag ends the scan at END_DOCUMENT with no element name,
            // which also fails this check.
            if (!"input-method".equals(parser.getName())) {
                throw new XmlPullParserException(
                        "Meta-data does not start with input-method tag");
            }
            // The loop ends at END_DOCUMENT or at the end tag at the root's depth; deeper end tags
            // and text events are passed over.
            int outerDepth = parser.getDepth();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String nodeName = parser.getName();
                // Any child element other than subtype stops parsing, but subtypes already added
                // are kept.
                if ("subtype".equals(nodeName)) {
                    // Missing int attributes read as 0, a missing isAsciiCapable as false and
                    // missing string attributes as null. The two fixed boolean arguments are the
                    // same for every subtype.
                    InputMethodSubtype sub = SubtypeFactory.createSubtypeWithOverride(
                            parser.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                                    "label", 0),
                            parser.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                                    "icon", 0),
                            parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                                    "imeSubtypeLocale"),
                            parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                                    "imeSubtypeMode"),
                            parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                                    "imeSubtypeExtraValue"),
                            parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                                    "isAsciiCapable", false),
                            false,
                            true,
                            parser.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                                    "subtypeId", 0)
                    );
                    subtypes.add(sub);
                } else {
                    throw new XmlPullParserException(
                            "Meta-data in input-method does not start with subtype tag");
                }
            }
        } catch (Exception e) {
            // Every exception, including those thrown above, ends here, so callers see no failure,
            // only a shorter list.
            LogUtils.logError("parse xml error", e);
        } finally {
            // Closing in finally releases the parser on both the success and the error paths.
            if (parser != null) {
                parser.close();
            }
        }
        return subtypes;
    }
}
