/*
 * Keeps conversation state in a string-keyed map: the cached context id, request id, cookie and
 * cookie expiry. It serialises to {"Context": {...}} with every non-null value turned into a
 * string, and that text serves as both its toString result and its parcel payload. Reading a
 * parcel reverses this, parsing cookie_expire back into a long and leaving the other values as
 * strings, so the typed getters keep working after a round trip.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talvano.android.sdk.internal.cookie.RequestToken;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.ContextHandle;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationContext implements Parcelable, ContextHandle {
	private static final String TAG = "VB::SDK::ConversationContext";
	private static final String PARAM_COOKIE = "cookie";
	private static final String PARAM_COOKIE_EXPIRE = "cookie_expire";

	public static final Parcelable.Creator<ConversationContext> CREATOR = new Parcelable.Creator<ConversationContext>() {
		public ConversationContext createFromParcel(Parcel in) {
			return new ConversationContext(in);
		}

		public ConversationContext[] newArray(int size) {
			return new ConversationContext[size];
		}
	};
	/**
	 * Values are untyped and the getters cast on read, so a value of the wrong type stored under a
	 * known key fails with ClassCastException when it is read back.
	 */
	private Map<String, Object> mContextItems = new HashMap<String, Object>();

	public ConversationContext() {
		reset();
	}

	public ConversationContext(Parcel in) {
		reset();
		loadFromParcel(this, in);
	}

	private ContextHandle loadFromParcel(ConversationContext ctx, Parcel in) {
		String str = in.readString();
		if (str != null) {
			try {
				JSONObject jobj = new JSONObject(str);
				JSONObject context = jobj.getJSONObject("Context");
				@SuppressWarnings("unchecked")
				Iterator<String> keys = context.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (PARAM_COOKIE_EXPIRE.equals(key)) {
						// toJSONObject wrote the expiry as a string, and getLong parses it so that
						// getCookieExpire can cast it to Long; every other value comes back as a
						// String.
						ctx.setContextItem(key, context.getLong(key));
					} else {
						ctx.setContextItem(key, context.get(key));
					}

				}
			} catch (JSONException e) {
				Log.e("VB::SDK::ConversationContext", "Unable to convert context", e);
			}
		}
		return ctx;
	}

	public void clearCachedContext() {
		setCachedContextId(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCachedContextId() {
		String result = getContextItem(ModelConstants.Parameters.PARAM_CACHEDCONTEXTID);
		// An absent id reads as "" rather than null, unlike getRequestId, which can return null.
		return (result == null ? "" : result);
	}

	public <T> T getContextItem(String key) {
		@SuppressWarnings("unchecked")
		T result = (T) mContextItems.get(key);
		return result;
	}

	public String getCookie() {
		String cookie = getContextItem(PARAM_COOKIE);
		// Check if the cookie has expired
		long now = (new Date()).getTime();
		long expire = getCookieExpire();

		// An expiry of zero means the cookie never expires. Otherwise the cookie is withheld once
		// the current epoch milliseconds reach the expiry: with expire 5000, now 4999 keeps it and
		// now 5000 returns null. The stored cookie itself is not removed.
		if ((expire > 0) && (now >= expire)) {
			cookie = null;
			Log.d("VB::SDK", "### COOKIE EXPIRED: " + now + " expire: " + expire);
		} else {
			Log.v("VB::SDK", "### COOKIE NOT EXPIRED: " + now + " expire: " + expire);
		}

		return cookie;
	}

	public long getCookieExpire() {
		Long value = getContextItem(PARAM_COOKIE_EXPIRE);
		return (value == null ? 0 : value.longValue());
	}

	public String getRequestId() {
		return getContextItem(ModelConstants.Parameters.PARAM_REQUESTID);
	}

	public void reset() {
		mContextItems.clear();
	}

	public void setCachedContextId(String contextId) {
		// Null or empty input removes the key instead of storing a blank, so getCachedContextId
		// then yields "".
		if (LogUtils.isNullOrEmpty(contextId)) {
			mContextItems.remove(ModelConstants.Parameters.PARAM_CACHEDCONTEXTID);
		} else {
			setContextItem(ModelConstants.Parameters.PARAM_CACHEDCONTEXTID, contextId);
		}
	}

	public void setContextItem(String key, Object value) {
		mContextItems.put(key, value);
	}

	/**
	 * set the cookie from the specified token.
	 *
	 * @param token
	 */
	public void setCookie(RequestToken token) {
		String value = token.getToken();
		setCookie(value);
	}

	/**
	 * Set the cookie; an empty value removes it.
	 *
	 * @param value the cookie value
	 */
	public void setCookie(String value) {
		if (LogUtils.isNullOrEmpty(value)) {
			mContextItems.remove(PARAM_COOKIE);
		} else {
			setContextItem(PARAM_COOKIE, value);
		}
	}

	public void setCookieExpire(long expire) {
		// Stored boxed as a Long because getCookieExpire casts the stored value to Long.
		Long value = new Long(expire);
		setContextItem(PARAM_COOKIE_EXPIRE, value);
	}

	public void setRequestId(String requestId) {
		if (LogUtils.isNullOrEmpty(requestId)) {
			mContextItems.remove(ModelConstants.Parameters.PARAM_REQUESTID);
		} else {
			setContextItem(ModelConstants.Parameters.PARAM_REQUESTID, requestId);
		}
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, Object> e : mContextItems.entrySet()) {
			Object value = e.getValue();
			if (value != null) {
				// Null values are skipped and every value is stored as its toString text, so type
				// information is lost except where loadFromParcel restores it.
				obj.put(e.getKey(), value.toString());
			}
		}
		return obj;
	}

	public Parcelable toParcelable() {
		return this;
	}

	/**
	 * @return a json string representation of this context
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			// If building the JSON fails, the error is logged and the text of an empty object is
			// returned; a later parcel read then fails to find "Context" and yields an empty
			// context.
			object.put("Context", toJSONObject());
		} catch (JSONException e) {
			Log.e("VB::SDK::ConversationContext", "Unable to convert this context to a string");
		}
		return object.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(toString());
	}
}
