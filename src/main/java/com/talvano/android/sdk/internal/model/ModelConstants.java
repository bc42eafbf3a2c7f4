/*
 * Groups constants into nested interfaces, whose fields are implicitly public static final:
 * connection prefixes and paths, type values, a header name, defaults, value strings and JSON
 * parameter keys. Nothing here is computed. The other model classes in this package read their
 * JSON keys as literals rather than through these names, except ConversationContext, which uses
 * PARAM_CACHEDCONTEXTID and PARAM_REQUESTID as its map keys.
 */
package com.talvano.android.sdk.internal.model;

import com.talvano.android.sdk.pub.RecordingOptions;

public class ModelConstants {
	/**
	 * Service paths end in "/" and endpoint paths have no leading "/", so a service and an
	 * endpoint join directly: SERVICE_DEFAULT + ENDPOINT_TEXT gives "vbtsvc/text/json".
	 */
	public interface Connection {
		String BASE_IASR = "wss://";
		String BASE_DEFAULT = "https://";
		String HTTP_FAILURE = "HTTP_FAILURE_";

		// service url
		String SERVICE_IASR = "vbtsoc/";
		/**
		 * SERVICE_USERDATA and SERVICE_UPLOAD hold the same path string as separate constants, so
		 * changing one does not change the other.
		 */
		String SERVICE_USERDATA = "vbtpdm/";
		String SERVICE_UPLOAD = "vbtpdm/";
		String SERVICE_DEFAULT = "vbtsvc/";
		String SERVICE_PREDICTIVE = "predictive/";

		String ENDPOINT_VOICE = "audio/json";
		String ENDPOINT_TEXT = "text/json";
		String ENDPOINT_USERDATA = "text/userdata";
		String ENDPOINT_UPLOAD = "text/personaldata";
		String ENDPOINT_NOTIFICATION = "text/notification";
	}

	public interface Types {
		String UNIT_METRIC = "metric";
		String UNIT_IMPERIAL = "imperial";
		String SET_ON = "on";
		String SET_OFF = "off";
		String SET_TRUE = "true";
		String SET_FALSE = "false";
		String IMMEDIATE_RETURN_TYPE_PARTIAL = "partialAsrOutput";
		String IMMEDIATE_RETURN_TYPE_FULL = "fullAsrOutput";

		String REQUEST_TYPE_SEND_AUDIO = "Send Audio";
		String REQUEST_TYPE_SEND_TEXT = "Send Text";
		String REQUEST_TYPE_SEND_COMMAND = "Send Command";
		String REQUEST_TYPE_SELECT_LIST_ITEM = "Select List Item";

		String ENCODING_TYPE_SPEEX = "audio/x-speex";
		String ENCODING_TYPE_WAV = "audio/wav";
		/**
		 * Follows MIME parameter syntax: ENCODING_TYPE_SPEEX + ENCODING_RATE + 16000 gives
		 * "audio/x-speex;rate=16000".
		 */
		String ENCODING_RATE = ";rate=";
	}

	public interface Headers {
		String SECURITYTOKEN = "token";
	}

	public interface Defaults {
		int BARGE_IN_NUM_SAMPES_DEFAULT = 1;
		float BARGE_IN_SENSITIVITY = 1.4f;
		String DEFAULT_VERSION = "0.1";
		int DEFAULT_SAMPLERATE = 16000;
		int DEFAULT_SILENCE_MS = 1000;
		/**
		 * An interface field can refer to another class's enum constant, which makes these
		 * defaults depend on RecordingOptions.AudioEncoding.
		 */
		RecordingOptions.AudioEncoding DEFAULT_ENCODING = RecordingOptions.AudioEncoding.SPEEX;
		String DEFAULT_CULTURE = "en-US";
		String DEFAULT_RETURN_TYPE = "nluOutput";
		String DEFAULT_ENGINE_VERSION = "246";
	}

	public interface Values {
		String VALUE_ASROUTPUT = "asrOutput";
		String VALUE_NLUOUTPUT = "nluOutput";
		String VALUE_AGENTRESPONSE = "Agent Response";
		String VALUE_DRIVERREQUEST = "Driver Request";
		String VALUE_UPLOADDATARESPONSE = "Upload Data Response";
	}

	/**
	 * Keys are case-sensitive as written, mixing camelCase, capitalised forms such as "Version"
	 * and underscores such as "temp_units", so they must be copied exactly when matching JSON.
	 */
	public interface Parameters {

		/**
		 * primary request params
		 */
		String PARAM_MESSAGE = "message";
		String PARAM_RESULT = "result";
		String PARAM_RESULTCODE = "resultCode";
		String PARAM_TYPE = "type";
		String PARAM_ACTION = "action";
		String PARAM_USERID = "userId";
		String PARAM_APPID = "appId";
		String PARAM_SESSIONID = "sessionId";
		String PARAM_VERSION = "Version";
		String PARAM_CONTEXT = "context";
		String PARAM_AGENT = "agent";
		String PARAM_COMMAND = "command";
		String PARAM_REQUEST = "request";
		String PARAM_CRITERIA = "criteria";
		String PARAM_DRIVERREQUESTID = "driverRequestId";
		String PARAM_DRIVERRESPONSE = "driverResponse";
		String PARAM_DRIVERRESPONSE_TYPE = "Driver Response";
		String PARAM_SYSTEMPARAMETERS = "SystemParameters";
		String PARAM_SYSTEMPARAMETERS_SYSTEMPARAM = "SystemParam";
		String PARAM_SENDCOMMAND = "sendCommand";
		String PARAM_TRANSACTIONID = "transactionId";
		String PARAM_VERBOSITY = "Verbosity";
		String PARAM_ID = "id";
		String PARAM_NOW = "now";
		String PARAM_PAGESIZE = "pageSize";
		String PARAM_TEMPUNITS = "temp_units";
		String PARAM_RETURNTYPE = "returnType";
		String PARAM_BATTERYPERCENT = "BatteryPercent";
		String PARAM_POWERSAVINGMODE = "PowerSavingModeOnOff";
		String ACOUSTIC_ENVIRONMENT = "acoEnv";
		String PARAM_VALUE = "value";
		String PARAM_DATALANGUAGE = "data_language";
		String PARAM_CLIENTTVERSION = "clientVersion";
		String PARAM_REQUESTID = "requestId";
		String PARAM_CULTURE = "culture";
		/**
		 * ConversationContext also uses this as a map key, so changing it renames the key inside
		 * the serialised context.
		 */
		String PARAM_CACHEDCONTEXTID = "cachedContextId";

		/**
		 * data request param
		 */
		String PARAM_DATA = "data";
		String PARAM_DATA_SYSTEM = "system";
		String PARAM_DATA_SETTINGS = "Settings";
		String PARAM_ENCODING = "encoding";
		String PARAM_LATITUDE = "latitude";
		String PARAM_LONGITUDE = "longitude";
		String PARAM_CURRENTLOCATIONAVAILABLE = "currentLocationAvailable";

	}
}
