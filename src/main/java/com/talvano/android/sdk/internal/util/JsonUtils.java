package com.talvano.android.sdk.internal.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json utilities
 */
public class JsonUtils
{
    /**
     * Returns the value mapped by name if it exists, coercing it if necessary, or an empty string if no such mapping exists or the lookup fails.
     */
    public static String optString(JSONObject jsonObject, String name)
    {
        String result = "";

        try
        {
            // A null jsonObject throws inside the try, and the catch below turns that into "".
            if (jsonObject.has(name))
            {
                result = jsonObject.getString(name);
            }
        }
        catch (JSONException e){}
        catch(NullPointerException e){}

        return result;
    }

    /**
     * Mutates and returns target. Source values win on conflicts. Nested objects merge
     * recursively, and a source object meeting a non-object target value throws JSONException. A
     * null source leaves target unchanged.
     */
    public static JSONObject merge(JSONObject source, JSONObject target) throws JSONException
    {
        if(source != null){
            Iterator<String> keys = source.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = source.get(key);
                if (!target.has(key))
                {
                    // new value for "key":
                    target.put(key, value);
                }
                else
                {
                    // existing value for "key" - recursively deep merge:
                    if (value instanceof JSONObject)
                    {
                        JSONObject valueJson = (JSONObject)value;
                        merge(valueJson, target.getJSONObject(key));
                    }
                    else
                    {
                        target.put(key, value);
                    }
                }
            }
        }
        return target;
    }

    /**
     * Returns the int value mapped by name if it exists, coercing it if necessary, or 0 if no such mapping exists or the lookup fails.
     */
    public static int optInt(JSONObject jsonObject, String name)
    {
        int result = 0;

        try
        {
            // Unlike optString, a null jsonObject is not caught here and throws.
            if (jsonObject.has(name))
            {
                result = jsonObject.getInt(name);
            }
        }
        catch (JSONException e){}

        return result;
    }

    /**
     * Returns null when jsonObject is null, the key is missing, or its value is not an object.
     */
    public static JSONObject optJSONObject(JSONObject jsonObject, String name)
    {
        JSONObject result = null;

        if (jsonObject != null)
        {
        	try
	        {
	            if (jsonObject.has(name))
	            {
	                result = jsonObject.getJSONObject(name);
	            }
	        }
	        catch (JSONException e){}
        }

        return result;
    }
}
