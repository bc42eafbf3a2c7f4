/*
 * Builds multipart/form-data POST uploads that carry a JSON part followed by a binary WAV audio
 * part, reads the server's reply, and sends status messages to voice callback listeners. Callers
 * open a connection with openPostConnection or openChunkedPostConnection, write
 * writeJsonAndAudioHeaders to its output stream, stream the audio bytes, and then close the body
 * with writeMultipartEnd before calling readResultString. These steps share one boundary string,
 * so the Content-Type header and every part delimiter match. Read failures come back as an
 * error-result string instead of an exception.
 */
package com.talvano.android.sdk.internal.audio.capture;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.internal.util.LogUtils;

public class MultipartUploader
{
	/**
	 * Built once when the class loads from the current time, so every connection and delimiter in
	 * this process uses the same value.
	 */
	private static final String MULTIPART_BOUNDARY = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

	// Level in dB of the 16-bit little-endian samples, taking the first channel of each frame
	public static float computeAudioLevel(byte[] buffer, int nBytesInBuffer, int nChannels)
	{
		float dB = 0.0f;
		long meanSquare = 0;
		int numSamples = 0;
		// Each frame holds one 16-bit sample per channel, so this stride reads only the first
		// channel; stereo, for example, steps 4 bytes at a time.
		int bytesPerFrame = nChannels * 2;

		if (nBytesInBuffer >= 2) {
			for (int i = 0; i < nBytesInBuffer; i += bytesPerFrame)
			{
				short ceData = bytesToShort(buffer[i], buffer[i + 1]);
				// The product is computed as an int, and even (-32768)² = 2^30 fits; the sum
				// accumulates in a long.
				meanSquare += ceData * ceData;
				numSamples += 1;
			}
			if (numSamples > 1) {
				meanSquare /= numSamples;
				// Example: a mean square of 10000 gives a square root of 100 and 10·log10(100) =
				// 20 dB; with fewer than two samples the result stays 0.
				dB = (float) (10 * Math.log10(Math.sqrt(meanSquare)));
			}
		}
		return dB;
	}

	public static HttpURLConnection openChunkedPostConnection(final String postUrl, String accessToken)
			throws Exception
	{
		HttpURLConnection conn = openPostConnection(postUrl, accessToken);
		// Chunked mode lets the body be written in 4096-byte chunks without knowing its total
		// length up front.
		conn.setChunkedStreamingMode(4096);
		return conn;
	}

	public static HttpURLConnection openPostConnection(final String postUrl, String accessToken) 
			throws Exception
	{
		HttpURLConnection conn = null;
		URL extServer = new URL(postUrl); 
		conn = (HttpURLConnection) extServer.openConnection();
		
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
		conn.setRequestProperty("http.protocol.content-charset", "UTF-8");
		// The token header is sent only when a non-empty token is given.
		if (!LogUtils.isNullOrEmpty(accessToken))
			conn.setRequestProperty("token", accessToken);

		Log.d("VB::SDK::VbtUtils", "WavAudio Posting " + postUrl);
		return conn;
	}

	public static void writeMultipartEnd(OutputStream out)
			throws Exception
	{
		DataOutputStream outputStream = new DataOutputStream( out );
		outputStream.writeBytes( "\r\n" );
		outputStream.writeBytes("--" + MULTIPART_BOUNDARY + "--" + "\r\n");
	}

	public static String readResultString(HttpURLConnection conn)
	{
		String resultString = null;
		byte[] buffer = new byte[512];
		try {
			// Reading the status completes the request, so all body writes must already be
			// finished.
			int responseCode = conn.getResponseCode();
			if (responseCode == 200)
			{
				InputStream inputStream = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					for (int bytesRead = 0; (bytesRead = inputStream.read(buffer)) != -1;) {
						baos.write(buffer, 0, bytesRead);
					}
					baos.flush();
				} finally {
					inputStream.close();
				}

				resultString = new String(baos.toByteArray(),"UTF-8");
				baos.close();
			} else {
				// HttpURLConnection returns -1 when the reply has no valid HTTP status line.
				String errMsg = responseCode == -1 ? "invalid response code" : conn.getResponseMessage();
				resultString = buildErrorResult(-1, errMsg);
				Log.e("getResultString", "http response error: " + errMsg);
			}
		} catch (Exception e) {
			// Any exception is turned into an error-result string, so callers get a string on
			// every path shown here.
			resultString = buildErrorResult(-1, "getResultString() exception:  " + e.getMessage());
			Log.e("getResultString", "getResultString() exception: " + e.getMessage());
		}
		return resultString;
	}

	public static String getCookie(HttpURLConnection conn, String tag)
	{
		String cookie = null;
		Map<String, List<String>> headers = conn.getHeaderFields();
		List<String> cookieHDs = headers.get("Set-Cookie");
		if (cookieHDs != null && cookieHDs.size() > 0) {
			for (String cookieHD : cookieHDs) {
				// Only the first Set-Cookie value that contains the tag is split, and the last
				// segment starting with it wins; for example, "sid=abc; Path=/" with tag "sid"
				// gives "sid=abc".
				if (cookieHD.contains(tag)) {
					String[] cookies = cookieHD.split(";");
					for (String cookiestr : cookies) {
						if (cookiestr.startsWith(tag))
							cookie = cookiestr;
					}
					break;
				}
			}
		}
		return cookie;
	}


	private static short bytesToShort(byte a, byte b)
	{
		// The low byte is masked to stop sign extension, and the high byte keeps the sign; for
		// example, a=0x34 and b=0x12 give 0x1234.
		return (short)(((b) << 8) | (a & 0xFF));
	}

	public static void dispatchMessage(Message msg)
	{		
		CallbackManager.broadcastVoice(msg);
	}

	public static void writeJsonAndAudioHeaders(OutputStream out, JSONObject jsonData)
			throws Exception
	{
		DataOutputStream outputStream = new DataOutputStream( out  );
		// The audio part's headers are left open, so the caller's raw audio bytes become that
		// part's body.
		outputStream.writeBytes("--" + MULTIPART_BOUNDARY + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"JSONDATA\"" + "\r\n");
		outputStream.writeBytes("Content-Type: application/json" + "\r\n");
		outputStream.writeBytes("\r\n");

		outputStream.writeBytes(jsonData.toString());
		outputStream.writeBytes("\r\n");

		// The indented form is used only for the log; the body gets the compact toString().
		Log.d("VB::SDK::VbtUtils", "WavAudio Posting "+ jsonData.toString(4));
		outputStream.writeBytes("--" + MULTIPART_BOUNDARY + "\r\n");
		outputStream.writeBytes("Content-Disposition: form-data; name=\"AUDIODATA\"; filename=\"AUDIODATA\"" + "\r\n");
		outputStream.writeBytes("Content-Type: audio/wav" + "\r\n");
		outputStream.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
		outputStream.writeBytes("\r\n");
	}

	public static void postMessageType(String msgType)
	{
		postMessage(msgType, null);
	}

	public static void postMessage(String msgType, String utterance)
	{
		Bundle data = new Bundle();
		data.putString("msgType", msgType);
		if (utterance != null)
			data.putString("utterance", utterance);
		Message msg = Message.obtain();
		msg.setData(data);
		dispatchMessage(msg);
	}

	public static String buildErrorResult(final int result, String message)
	{
		// String.valueOf turns a null message into "null". Backslashes are escaped before quotes
		// so the added escapes are not doubled; for example, it's becomes it\'s.
		String escaped = String.valueOf(message).replace("\\", "\\\\").replace("'", "\\'");
		// The result has unquoted keys and single quotes, for example {result:
		// {resultCode:-1,message: 'x'}}.
		return "{result: " + "{resultCode:" + Integer.toString(result) + ",message: \'" + escaped + "\'}" + "}";
	}

}
