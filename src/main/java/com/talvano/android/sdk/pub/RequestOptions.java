/*
 * Builds the nested JSON sent with each request. RequestParams holds the top-level keys (type,
 * version, culture, return type, transaction id), and buildJson adds the client header under
 * "client". The header in turn nests "data" (with "Settings", "system" and extra blocks),
 * "SystemParameters" and "clientVersion". All blocks are inner classes of one RequestOptions.
 * RequestParams.setCulture reaches back through getClientHeader to set the data language in the
 * system settings. Each block builds its JSON through ModelOptions and adds its children on top.
 */
package com.talvano.android.sdk.pub;

import android.content.Context;
import android.os.Build;

import com.talvano.android.sdk.internal.model.ModelOptions;
import com.talvano.android.sdk.internal.transaction.TransactionIdImpl;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.TalvaNoSdk.TemperatureUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOptions
{
	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	// The header must exist before the request params, which write the data language into it
	private RequestHeader clientHeader  = new RequestHeader();
	private RequestParams requestParams = new RequestParams();

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public RequestOptions()
	{  }

	/**
	 * credentials must not be null, since setCredentials reads its four ids here during
	 * construction.
	 */
	protected RequestOptions(Credentials credentials)
	{  clientHeader.setCredentials(credentials); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public JSONObject buildJson()
	   throws JSONException
	{  JSONObject json = requestParams.toJSONObject();

	   // The header is added last under "client", replacing any "client" key the params may hold.
	   json.put("client", clientHeader.toJSONObject());

	   return json; }

	/**
	 * Only the "now" value in the system settings changes; RequestModel calls this before each
	 * build.
	 */
	public void refreshTimestamp()
	{  clientHeader.getData().getSystemSettings().updateNow(); }

	public RequestHeader getClientHeader()
	{  return clientHeader; }

	public RequestParams getRequestParams()
	{  return requestParams; }

	//==============================================================================================
	//  Inner Classes
	//==============================================================================================

	public class RequestHeader extends ModelOptions
	{
		//================================================================================
		//  Private Data Members
		//================================================================================

		private ClientVersion clientVersion = new ClientVersion();
		private DataPayload   data          = new DataPayload();
		private SystemParams  systemParams  = new SystemParams();

		//================================================================================
		//  Constructors
		//================================================================================

		private RequestHeader()
		{  }

		//================================================================================
		//  Public Methods
		//================================================================================

		public DataPayload getData()
		{  return data; }

		public void setTransactionId(TransactionId transactionId)
		{  put("transactionId", (transactionId == null) ? null : transactionId.toString()); }

		public void setCredentials(Credentials credentials)
		{  put("id"           , credentials.getId       ());
	   	   put("userId"       , credentials.getUserId   ());
	   	   put("sessionId"    , credentials.getSessionId());
	   	   put("appId"        , credentials.getAppId    ()); }

		public void setCachedContextId(String cachedContextId)
		{  put("cachedContextId", cachedContextId); }

		/**
		 * Null when no id was stored. Otherwise a fresh TransactionIdImpl wraps the stored string,
		 * so the object read back is not the one that was set.
		 */
		public TransactionId getTransactionId()
		{  String          key   = get("transactionId");
		   TransactionId value = ((key == null) ? null : new TransactionIdImpl(key));
		
		   return value; }

		@Override
		public JSONObject toJSONObject()
		   throws JSONException
		{  JSONObject json = super.toJSONObject();

	   	   // Child blocks are written after the base keys, so they replace any base entry of the
	   	   // same name.
	   	   json.put("data"             , data         .toJSONObject());
	   	   json.put("SystemParameters" , systemParams .toJSONObject());
	   	   json.put("clientVersion"    , clientVersion.toJSONObject());

	   	   return json; }

		//================================================================================
		//  Inner Classes
		//================================================================================

		public class SystemParams extends ModelOptions
		{
			private SystemParams()
			{  }

			@Override
			public JSONObject toJSONObject()
			   throws JSONException
			{  String     verbosity = get("Verbosity");
			   JSONObject json      = new JSONObject();

		   	   // The block stays an empty object unless "Verbosity" holds a non-empty value; only
		   	   // then are all its values nested under "SystemParam".
		   	   if(!LogUtils.isNullOrEmpty(verbosity))
		   	      json.put("SystemParam", super.toJSONObject());

		   	   return json; }
		}

		public class DataPayload extends ModelOptions
		{
			//==========================================================================
			//  Private Data Members
			//==========================================================================

			private ExtraFields   extraFields   = new ExtraFields();
			private SettingsBlock settingsBlock = new SettingsBlock();
			private SystemSettings systemSettings = new SystemSettings();

			//==========================================================================
			//  Constructors
			//==========================================================================

			private DataPayload()
			{  }

			//==========================================================================
			//  Public Methods
			//==========================================================================

			public SystemSettings getSystemSettings()
			{  return systemSettings; }

			@Override
			public JSONObject toJSONObject()
			   throws JSONException
			{  JSONObject json = super.toJSONObject();

		   	   json.put("Settings", settingsBlock.toJSONObject());
		   	   json.put("system"  , systemSettings.toJSONObject());

		   	   // Extras are written last, so an extra named "Settings" or "system" would take that
		   	   // key's place, since JSONObject.put keeps only the last value.
		   	   extraFields.writeExtras(json);

		   	   return json; }

			//==========================================================================
			//  Inner Classes
			//==========================================================================

			private class ExtraFields
			{
				/**
				 * Maps each key on the data object to the block whose JSON is written there.
				 */
				private HashMap<String,ModelOptions> extras = new HashMap<String,ModelOptions>();

				private JSONObject writeExtras(JSONObject json)
				   throws JSONException
				{  for(Map.Entry<String,ModelOptions> entry: extras.entrySet())
				      json.put(entry.getKey(), entry.getValue().toJSONObject());

				   return json; }
			}

			public class SettingsBlock extends ModelOptions
			{
				private SettingsBlock()
				{  }
			}

			public class SystemSettings extends ModelOptions
			{
				//================================================================
				//  Private Constructors
				//================================================================

				private SystemSettings()
				{  setTempUnits(getTempUnits());

		      	   // With no "temp_units" stored yet, getTempUnits returns IMPERIAL, so the
		      	   // constructor writes "imperial". Location availability starts as the string
		      	   // "false".
		      	   put("currentLocationAvailable", Boolean.toString(false)); }

				//================================================================
				//  Private Methods
				//================================================================

				private void setDataLanguage(String dataLanguage)
				{  put("data_language", dataLanguage); }

				//================================================================
				//  Public Methods
				//================================================================

				public void updateNow()
				{  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   	
	   	   			   // Formats in the device's default time zone as "yyyy-MM-dd HH:mm:ss", so
	   	   			   // the value carries local wall-clock time with no zone offset.
	   	   			   Calendar calendar = Calendar.getInstance();
	   	
	   	   			   dateFormat.setTimeZone(calendar.getTimeZone());
	   	   			   put("now", dateFormat.format(new Date())); }

				public void setTempUnits(TemperatureUnit value)
				{  put("temp_units", value.toString().toLowerCase(Locale.US)); }

				// Stored in lower case, so it is upper-cased again before the enum lookup
				public TemperatureUnit getTempUnits()
				{  String          item  = get("temp_units");
				   // A stored "metric" reads back as METRIC. Stored text that matches no constant
				   // makes valueOf throw IllegalArgumentException.
				   TemperatureUnit value = ((LogUtils.isNullOrEmpty(item)) ? TemperatureUnit.IMPERIAL
			                                                               : TemperatureUnit.valueOf(item.toUpperCase(Locale.US)));
				   return value; }
			}
		}

		public class ClientVersion extends ModelOptions
		{
			private ClientVersion()
			{  put("sdkVersion"  , SdkVersion.getSdkVersion());
		  	   put("deviceMake"  , Build.MANUFACTURER        );
		  	   put("deviceModel" , Build.MODEL               );

		  	   // Needs an initialized TalvaNo, since getInstance throws otherwise. Every
		  	   // RequestOptions builds a ClientVersion, so this applies to all of them. "package"
		  	   // is left out when the SDK has no Context.
		  	   Context context = TalvaNo.getInstance().getContext();

		  	   if(context != null)
		  	      put("package", context.getPackageName()); }
		}
	}

	//==============================================================================================
	//  Inner Classes
	//==============================================================================================

	public class RequestParams extends ModelOptions
	{
		//================================================================================
		//  Constructors
		//================================================================================

		private RequestParams()
		{  setVersion(getVersion());
		   // Each getter falls back to its default when nothing is stored, so an untouched
		   // RequestOptions still sends version "0.1", culture "en-US" and return type
		   // "nluOutput". setCulture also derives data language "en".
		   setCulture(getCulture());

	   	   setReturnType(getReturnType()); }

		//================================================================================
		//  Public Methods
		//================================================================================

		public TransactionId getTransactionId()
		{  String          key   = get("transactionId");
		   TransactionId value = ((key == null) ? null : new TransactionIdImpl(key));

			return value; }

		public void setType(String value)
		{  put("type", value); }

		public void setTransactionId(TransactionId value)
		{  put("transactionId", (value == null) ? null : value.toString()); }

		public String getVersion()
		{  String value = get("Version");

		   // An empty stored value counts as absent too, so this never returns an empty version.
		   return LogUtils.isNullOrEmpty(value) ? "0.1" : value; }

		public void setRequestType(String requestType)
		{  setType(requestType); }

		public String getCulture()
		{  String value = get("culture");

		   return LogUtils.isNullOrEmpty(value) ? "en-US" : value; }

		public void setVersion(String value)
		{  put("Version", value); }

		public String getReturnType()
		{  String value = get("returnType");

		   return LogUtils.isNullOrEmpty(value) ? "nluOutput" : value; }

		// The language part of the culture (before the '-') becomes the data language
		public void setCulture(String culture)
		{  String value = (LogUtils.isNullOrEmpty(culture) ? "en-US" : culture);

	   	   put("culture", value);

	   	   // Example: "fr-CA" stores the culture and sets data language "fr". "eng" has no dash
	   	   // and a three-letter code, so the data language keeps its earlier value. Null or empty
	   	   // becomes "en-US", which gives "en".
	   	   int    dash = value.indexOf('-');
	   	   String code = (dash < 0 ? value : value.substring(0, dash));

	   	   if(!LogUtils.isNullOrEmpty(code) && (code.length() == 2))
	   	      getClientHeader().getData().getSystemSettings().setDataLanguage(code); }

		public void setReturnType(String returnType)
		{  put("returnType", returnType); }
	}
}
