/*
 * Builds a speech recognition result from the "asrResult" array. Each entry with a non-empty
 * utterance becomes a candidate, the candidates are sorted by confidence with the highest first,
 * and two parallel lists of texts and scores are filled from that order, so index i in both lists
 * describes the same candidate. The last array entry becomes the response data, and the root
 * "event" field decides whether the result is final. The accessors treat index 0 as the best
 * guess.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.RecognitionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The asrResponse
 *
 */
public class AsrResponse extends BasicResponse implements RecognitionResult {
	/**
	 * Pairs an utterance with its integer confidence scaled to a fraction, so a confidence of 85
	 * becomes 0.85f.
	 */
	private class ScoredText {
		private String mText;
		private float mScore;

		public ScoredText(String text, int score) {
			mText = text;
			mScore = (float) score / 100f;
		}

		public float getScore() {
			return mScore;
		}

		public String getText() {
			return mText;
		}
	}
	private static final String RESULT_FINAL = "finalResult";
	private static final String RESULT_PARTIAL = "partialResult";
	public static final Parcelable.Creator<AsrResponse> CREATOR = new Parcelable.Creator<AsrResponse>() {
		public AsrResponse createFromParcel(Parcel in) {
			return new AsrResponse(in);
		}

		public AsrResponse[] newArray(int size) {
			return new AsrResponse[size];
		}
	};
	private boolean mFinalResult;

	private ArrayList<String> mResults = new ArrayList<String>();

	private ArrayList<Float> mScores = new ArrayList<Float>();



	public AsrResponse(JSONObject response) throws JSONException {
		super(response);
		JSONArray asrResult = response.getJSONArray("asrResult");
		// The last entry of the array is kept as data, not the first; an empty array gives index
		// -1 and getJSONObject throws JSONException.
		setData(asrResult.getJSONObject(asrResult.length() - 1));
		// create the comparable list
		ArrayList<ScoredText> list = new ArrayList<ScoredText>();
		for (int i = 0; i < asrResult.length(); i++) {
			JSONObject asrResultObj = asrResult.getJSONObject(i);
			String text = JsonUtils.optString(asrResultObj, "utterance");
			int score = JsonUtils.optInt(asrResultObj, "confidence");
			// Entries with an empty utterance are dropped, so both lists can be shorter than the
			// array.
			if (!LogUtils.isNullOrEmpty(text)) {
				list.add(new ScoredText(text, score));
			}
		}
		// sort the scored text objects

		Collections.sort(list, new Comparator<ScoredText>() {

			@Override
			public int compare(ScoredText lhs, ScoredText rhs) {
				int result = 0;
				if (lhs.getScore() == rhs.getScore()) {
					result = 0;
				} else if (lhs.getScore() < rhs.getScore()) {
					result = 1;
				} else {
					result = -11;
				}
				return result;
			}

		});
		// populate the score and result arrays
		for (ScoredText text : list) {
			mResults.add(text.getText());
			mScores.add(text.getScore());
		}
		// Only the exact string "finalResult" marks a final result; "partialResult" or any other
		// value leaves it false.
		mFinalResult = JsonUtils.optString(response, "event").equals(RESULT_FINAL);
	}

	public AsrResponse(Parcel in) {
		super(in);
		in.readStringList(mResults);
		// Scores are stored as a count followed by that many floats, matching writeToParcel, where
		// the strings come first, then the scores, then the final flag as 1 or 0.
		int scoreCount = in.readInt();
		for (int i = 0; i < scoreCount; i++) {
			mScores.add(in.readFloat());
		}
		mFinalResult = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringList(mResults);
		dest.writeInt(mScores.size());
		for (Float score : mScores) {
			dest.writeFloat(score);
		}
		dest.writeInt(mFinalResult ? 1 : 0);
	}

	@Override
	public ResponseType getResponseType() {
		return ResponseType.ASR;
	}

	/**
	 * @return best guess confidence score
	 */
	public float getScore() {
		float result = 0;
		if ((mResults != null) && !mResults.isEmpty()) {
			// mScores is filled in step with mResults, so a non-empty text list means index 0
			// exists here; with no candidates the score is 0.
			result = mScores.get(0);
		}
		return result;
	}

	/**
	 * @return a list of confidence scores either empty or same length of the text list
	 */
	@Override
	public ArrayList<Float> getScoreList() {
		return mScores;
	}

	/**
	 * @return a list of string, the best guess is first
	 */
	@Override
	public ArrayList<String> getStringArrayList() {
		return mResults;
	}

	/**
	 * @return utterance best guess recorded speech
	 */
	@Override
	public String getUtterance() {
		String result = "";
		if ((mResults != null) && !mResults.isEmpty()) {
			result = mResults.get(0);
		}
		return result;
	}

	/**
	 * @return true if this is the final result
	 */
	@Override
	public boolean isFinalResult() {
		return mFinalResult;
	}
}
