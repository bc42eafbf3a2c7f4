/*
 * Sends GIFs, images and videos from the keyboard into the app being typed in. For each target
 * package it chooses a direct file intent, a content commit, a dedicated share activity, or
 * committing a link as text. Entry points such as shareGifWithCallback, shareMedia and
 * shareImageUrl read the current package from LatinIME.instance, fetch a remote file into a cache
 * through ResourceAsyncTask when no cached copy exists, and then hand the local file to
 * shareFileChecked, shareFile or shareVideoFile. shareFileChecked tries ContentCommitter first and
 * falls back to an ACTION_SEND intent. A recents list of up to ten GIFs is kept as one JSON string
 * in preferences, written by addRecentGif and read by getRecentGifs.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.ShortUrl;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.request.RequestManager;
import com.bralerix.share.ContentCommitter;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.KikShareActivity;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifUtils {
    /**
     * Packages that receive a GIF file in shareGifWithCallback. This list is checked before
     * videoShareApps, so a package present in both lists, as one is here, always takes the GIF
     * path there.
     */
    public static final ArrayList<String> messagingApps = new ArrayList<>();
    /**
     * Packages that get the MP4 rendition as a video file instead of a GIF; shareMedia also sends
     * type-5 files for these through shareVideoFile.
     */
    public static final ArrayList<String> videoShareApps = new ArrayList<>();

    static {
        messagingApps.add("com.google.android.apps.messaging");
        messagingApps.add("com.facebook.orca");
        messagingApps.add("com.google.android.apps.plus");
        messagingApps.add("com.twitter.android");
        messagingApps.add("com.google.android.talk");
        messagingApps.add("com.tencent.mobileqq");
        messagingApps.add("org.telegram.messenger");
        messagingApps.add("com.whatsapp");
        messagingApps.add("com.facebook.katana");
        messagingApps.add("com.tencent.mm");

        videoShareApps.add("com.skype.raider");
        videoShareApps.add("com.facebook.katana");
    }

    /**
     * Serializes the recents to a JSON array of objects with four string fields. Entries lacking
     * gifUrl or mp4Url are left out, and a null gifSourceUrl or preViewUrl is written as JSON
     * null. A null or empty list yields "", which fromJson turns back into an empty list. On an
     * IOException the result is also "", because json is only set after endArray, so the stored
     * list is cleared rather than half written.
     */
    private static String toJson(List<LocalGif> gifs) {
        if (gifs == null || gifs.isEmpty()) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        String json = "";
        try {
            jsonWriter.beginArray();
            for (final LocalGif gif : gifs) {
                if (gif != null && gif.gifUrl != null && gif.mp4Url != null) {
                    jsonWriter.beginObject();
                    jsonWriter.name("gifUrl").value(gif.gifUrl);
                    jsonWriter.name("mp4Url").value(gif.mp4Url);
                    jsonWriter.name("gifSourceUrl").value(gif.gifSourceUrl);
                    jsonWriter.name("preViewUrl").value(gif.preViewUrl);
                    jsonWriter.endObject();
                }
            }
            jsonWriter.endArray();
            json = stringWriter.toString();
        } catch (IOException e) {
            // Do nothing
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
        return json;
    }

    public static List<LocalGif> getRecentGifs() {
        return fromJson(PrefUtils.getString(IMEApplication.getInstance(), "gif_emoji_recent_keys", ""));
    }

    /**
     * Parses the array written by toJson. An empty or malformed string makes beginArray or a later
     * step throw IOException, and the method then returns Collections.emptyList(), which is
     * immutable; callers that add to the result must replace an empty list first. Unknown keys are
     * logged and their values skipped.
     */
    private static List<LocalGif> fromJson(String json) {
        List<LocalGif> gifs = CollectionUtils.newArrayList();
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                String name;
                String gifUrl = null;
                String gifSourceUrl = null;
                String mp4Url = null;
                String preViewUrl = null;
                while (reader.hasNext()) {
                    try {
                        name = reader.nextName();
                        if (name.equals("gifUrl")) {
                            gifUrl = reader.nextString();
                        } else if (name.equals("mp4Url")) {
                            mp4Url = reader.nextString();
                        } else if (name.equals("gifSourceUrl")) {
                            gifSourceUrl = reader.nextString();
                        } else if (name.equals("preViewUrl")) {
                            preViewUrl = reader.nextString();
                        } else {
                            Log.w("GifUtils", "Invalid name: " + name);
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        // A field stored as JSON null makes nextString throw
                        // IllegalStateException, and skipValue then consumes the null so that
                        // field stays null; {"gifUrl":"g","mp4Url":"m","preViewUrl":null} yields a
                        // gif whose preViewUrl is null.
                        reader.skipValue();
                    }
                }
                // Entries need gifUrl and mp4Url, as in toJson. gifSourceUrl and preViewUrl may
                // stay null.
                if (gifUrl != null && mp4Url != null) {
                    LocalGif gif = new LocalGif();
                    gif.gifUrl = gifUrl;
                    gif.mp4Url = mp4Url;
                    gif.gifSourceUrl = gifSourceUrl;
                    gif.preViewUrl = preViewUrl;
                    gifs.add(gif);
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            return Collections.emptyList();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
        return gifs;
    }

    public static void shareGif(final Context context, final LocalGif localGif) {
        // With null analytics no send event is logged, and no download progress is reported.
        shareGifWithCallback(context, localGif, null, null);
    }

    /**
     * Routes one GIF by the package currently being typed in. Inside MessageShareActivity the
     * package is "", so only the messenger-launch check or the MIME check can select the file
     * path. Each branch also decides which size goes into analyticsExtra, and only when it is
     * above zero: mp4Size where the MP4 is sent, gifSize where the GIF or its link is sent.
     * Branches that return early skip both the recents update and the send event.
     */
    public static void shareGifWithCallback(final Context context, final LocalGif localGif,
            final ShareCallback callback, final Analytics.Extra analyticsExtra) {
        if (localGif != null) {
            String currentPackageName = "";
            final String mp4Url = localGif.mp4Url;
            final String gifUrl = localGif.gifUrl;
            final String preViewUrl = localGif.preViewUrl;
            if (!(context instanceof MessageShareActivity)) {
                // Outside MessageShareActivity this needs LatinIME.instance to be non-null.
                currentPackageName = LatinIME.instance.getCurrentPackageName();
            }
            if (currentPackageName.equals("kik.android")) {
                // This package gets the MP4 and preview URLs through a dedicated share activity
                // rather than a downloaded file.
                context.startActivity(KikShareActivity.newUrlShareIntent(context, mp4Url, preViewUrl));
                if (analyticsExtra != null && localGif.mp4Size > 0) {
                    analyticsExtra.putExtra("size", String.valueOf(localGif.mp4Size));
                }
            } else if (messagingApps.contains(currentPackageName) || MessageShareActivity.isMessengerLaunch(context)
                    || ContentCommitter.isMimeSupported("image/gif")) {
                // Reached for listed messaging packages, for a messenger launch, or whenever
                // ContentCommitter reports image/gif as supported, even with an unlisted package.
                if (analyticsExtra != null && localGif.gifSize > 0) {
                    analyticsExtra.putExtra("size", String.valueOf(localGif.gifSize));
                }
                // Reuses the cached GIF or downloads it, then shares it; callback fires only when
                // a download is needed.
                shareGifFromUrl(context, gifUrl, currentPackageName, callback);
            } else if (videoShareApps.contains(currentPackageName)) {
                if (analyticsExtra != null && localGif.mp4Size > 0) {
                    analyticsExtra.putExtra("size", String.valueOf(localGif.mp4Size));
                }
                if (!TextUtils.isEmpty(mp4Url)) {
                    final String targetPkgName = currentPackageName;
                    // The cached MP4 is shared at once if present; otherwise it is downloaded to
                    // the same path and shared after the download succeeds.
                    final String filePath = LocalGif.getMp4CacheFile(IMEApplication.getInstance(), mp4Url).getAbsolutePath();
                    if (LocalGif.getMp4CacheFile(context, mp4Url).exists()) {
                        shareVideoFile(context, targetPkgName, LocalGif.getMp4CacheFile(context, mp4Url).getAbsolutePath());
                    } else {
                        ResourceAsyncTask.download(context, mp4Url, filePath, new ResourceAsyncTask.Callback() {
                            @Override
                            public void onStart() {
                                if (callback != null) {
                                    callback.onStart();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                // shareVideoFile rechecks the current package, so if the user has
                                // moved to another app by the time the download ends, nothing is
                                // sent.
                                shareVideoFile(context, targetPkgName, filePath);
                            }

                            @Override
                            public void onFailure() {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                } else {
                    // An empty MP4 URL ends here with a toast, before the recents update and the
                    // send event.
                    Toast.makeText(context, context.getString(R.string.ee), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (gifUrl != null && gifUrl.startsWith("file://")) {
                Toast.makeText(context, context.getString(R.string.ed), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Fallback for any other package: the GIF URL is committed as text.
                sendGifLink(context, gifUrl);
                if (analyticsExtra != null && localGif.gifSize > 0) {
                    analyticsExtra.putExtra("size", String.valueOf(localGif.gifSize));
                }
            }
            // Runs right after a download is started, so the GIF enters recents even if that
            // download later fails.
            addRecentGif(localGif);
            if (analyticsExtra != null) {
                StatsReporter.logEvent(context, "keyboard_gif", "send", "item", analyticsExtra);
            }
        }
    }

    /**
     * Video counterpart of the MP4 path in shareGifWithCallback, without callback, analytics or
     * recents. The dedicated-share package gets the URL, listed video packages get the cached or
     * downloaded file, and other packages get the URL committed as text. An empty URL for a video
     * package does nothing.
     */
    public static void shareVideoUrl(final Context context, String videoUrl) {
        String currentPackageName = "";
        if (!(context instanceof MessageShareActivity)) {
            currentPackageName = LatinIME.instance.getCurrentPackageName();
        }
        if (currentPackageName.equals("kik.android")) {
            context.startActivity(KikShareActivity.newUrlShareIntent(context, videoUrl, null));
        } else if (videoShareApps.contains(currentPackageName)) {
            if (!TextUtils.isEmpty(videoUrl)) {
                final String targetPkgName = currentPackageName;
                final String filePath = LocalGif.getMp4CacheFile(IMEApplication.getInstance(), videoUrl).getAbsolutePath();
                if (LocalGif.getMp4CacheFile(context, videoUrl).exists()) {
                    shareVideoFile(context, targetPkgName, LocalGif.getMp4CacheFile(context, videoUrl).getAbsolutePath());
                } else {
                    ResourceAsyncTask.download(context, videoUrl, filePath, new ResourceAsyncTask.Callback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            shareVideoFile(context, targetPkgName, filePath);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        } else {
            sendGifLink(context, videoUrl);
        }
    }

    /**
     * Sends a local video to packageName only while that package is still the one being typed in;
     * otherwise, or when LatinIME.instance is null, it returns silently. A missing path or file,
     * or no activity for the intent, shows a toast.
     */
    public static void shareVideoFile(Context context, String packageName, String filePath) {
        if (!TextUtils.isEmpty(packageName) && LatinIME.instance != null
                && packageName.equals(LatinIME.instance.getCurrentPackageName())) {
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(context, context.getString(R.string.l8), Toast.LENGTH_SHORT).show();
                return;
            }
            final File file = new File(filePath);
            if (file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                context, "com.kikatech.ime.indian.provider.files", file));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    // NEW_TASK is needed because context may not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("video/*");
                    // Delivery is limited to the target package; if it has no matching activity,
                    // ActivityNotFoundException is caught below.
                    intent.setPackage(packageName);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("GifUtils", "share video failed", e);
                    Toast.makeText(context, context.getString(R.string.l8), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.l8), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a GIF through shareFileChecked with operation type 1 and no reward URL, so a failed
     * share never commits text. A cache hit shares at once and calls no callback method; only the
     * download path reports onStart, then onSuccess or onFailure.
     */
    private static void shareGifFromUrl(final Context context, final String gifUrl, final String currentPackageName,
            final ShareCallback callback) {
        File file = LocalGif.getGifCacheFile4Share(IMEApplication.getInstance(), gifUrl);
        final String gifCacheFilePath = file.getAbsolutePath();
        if (file.exists()) {
            shareFileChecked(context, currentPackageName, gifCacheFilePath, null, 1, "image/gif", file);
        } else {
            ResourceAsyncTask.download(context, gifUrl, gifCacheFilePath,
                    new ResourceAsyncTask.Callback() {
                        @Override
                        public void onStart() {
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            shareFileChecked(context, currentPackageName, gifCacheFilePath, null, 1, "image/gif",
                                    new File(gifCacheFilePath));
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
        }
    }

    public static void shareFile(final Context context, final String sharePackage, final String cacheFilePath,
            final String rewardUrl, final int kOperationType, final String mimeType) {
        boolean shouldSetLastPkg = true;
        if (TextUtils.isEmpty(cacheFilePath)) {
            Toast.makeText(context, context.getString(R.string.eo), Toast.LENGTH_SHORT).show();
        } else {
            final File file = new File(cacheFilePath);
            if (file.exists()) {
                try {
                    if (MessageShareActivity.isMessengerLaunch(context)) {
                        MessageShareActivity.sendImage((MessageShareActivity) context, cacheFilePath, kOperationType);
                        shouldSetLastPkg = false;
                    } else if ("com.facebook.orca".equalsIgnoreCase(sharePackage)) {
                        // This package is opened through MessageShareActivity.start instead of an
                        // intent; the match ignores case.
                        MessageShareActivity.start(context, cacheFilePath, kOperationType);
                        shouldSetLastPkg = false;
                    } else if (sharePackage != null) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider
                                    .getUriForFile(context, "com.kikatech.ime.indian.provider.files", file));
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType(TextUtils.isEmpty(mimeType) ? "image/*" : mimeType);
                        intent.setPackage(sharePackage);
                        context.startActivity(intent);
                        shouldSetLastPkg = false;
                    } else {
                        Toast.makeText(context, context.getString(R.string.eo), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure while handing off, such as ActivityNotFoundException or a
                    // FileProvider path error, is logged and toasted and leaves shouldSetLastPkg
                    // true.
                    LogUtils.logException("GifUtils", e, false);
                    Toast.makeText(context, context.getString(R.string.eo), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.eo), Toast.LENGTH_SHORT).show();
            }
        }
        if (shouldSetLastPkg && !TextUtils.isEmpty(rewardUrl)) {
            // Example: a 150-character rewardUrl goes to the shortening API and the returned id is
            // committed, while a 60-character one is committed directly with no analytics event.
            if (rewardUrl.length() > 100) {
                // Long links are shortened before being committed as text
                final long startTime = SystemClock.elapsedRealtime();
                Map<String, String> params = new HashMap<>();
                params.put("longUrl", rewardUrl);
                // enqueue runs the request asynchronously, and its callbacks use LatinIME.instance
                // when the response arrives. A null body, a null id or a network failure falls
                // back to committing the original URL.
                RequestManager.getInstance().getShortUrlApi().shortenUrl("YOUR_API_KEY", params)
                        .enqueue(new Callback<ShortUrl>() {
                            @Override
                            public void onResponse(Call<ShortUrl> call, Response<ShortUrl> response) {
                                if (response.body() == null || response.body().id == null) {
                                    LatinIME.instance.commitText(rewardUrl);
                                    trackShare(rewardUrl);
                                } else {
                                    LatinIME.instance.commitText(response.body().id);
                                    trackShare(response.body().id);
                                }
                            }

                            // Logs the committed text and the milliseconds from request start to
                            // response, measured on the elapsed-realtime clock so wall-clock
                            // changes do not skew it.
                            private void trackShare(String share) {
                                long duration = SystemClock.elapsedRealtime() - startTime;
                                Analytics.Extra extra = Analytics.newExtra();
                                extra.putExtra("n", "image");
                                extra.putExtra("share", share);
                                extra.putExtra("duration", String.valueOf(duration));
                                StatsReporter.logEvent(context, "keyboard_search", "send", "item", extra);
                            }

                            @Override
                            public void onFailure(Call<ShortUrl> call, Throwable t) {
                                LatinIME.instance.commitText(rewardUrl);
                                trackShare(rewardUrl);
                            }
                        });
            } else {
                LatinIME.instance.commitText(rewardUrl);
            }
        }
    }

    /**
     * Tries ContentCommitter.commitContent first and falls back to shareFile when it returns
     * false. One package, for image/gif on API 25 or later below a fixed version code, skips the
     * commit and goes straight to shareFile. When the commit succeeds rewardUrl is not used, so no
     * text is committed.
     */
    public static void shareFileChecked(Context context, String sharePackage, String cacheFilePath,
            String rewardUrl, int kOperationType, String mimeType, File file) {
        if ("com.facebook.orca".equals(sharePackage) && "image/gif".equals(mimeType) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && PackageUtils.getVersionCode(context, sharePackage) < 49938297) {
            shareFile(context, sharePackage, cacheFilePath, rewardUrl, kOperationType, mimeType);
            return;
        }
        if (ContentCommitter.commitContent(context, "", mimeType, file)) {
            return;
        }
        shareFile(context, sharePackage, cacheFilePath, rewardUrl, kOperationType, mimeType);
    }

    public static void shareMedia(Context context, String cacheFilePath,
            String sharePackage, String shareRewardUrl, String shareVideoUrl) {
        // Same as the six-argument form with tinting of type-3 images turned on.
        shareMedia(context, cacheFilePath, sharePackage, shareRewardUrl, shareVideoUrl, true);
    }

    public static void shareMedia(Context context, String cacheFilePath,
            String sharePackage, String shareRewardUrl, String shareVideoUrl, boolean needTint) {
        File file = new File(cacheFilePath);
        if (file.exists()) {
            switch (BitmapTinter.detectImageType(file)) {
                case 2:
                    // The dedicated-share package gets a file intent for types 2 and 3, and for
                    // type 5 when no reward URL is given; type 1 has no such case.
                    if (sharePackage.equals("kik.android")) {
                        context.startActivity(KikShareActivity.newFileShareIntent(context, cacheFilePath));
                        return;
                    } else {
                        // Every media share here uses operation type 2, unlike the type 1 used for
                        // keyboard GIFs.
                        shareFileChecked(context, sharePackage, cacheFilePath, shareRewardUrl, 2, "image/gif", file);
                        return;
                    }
                case 3:
                    if (needTint) {
                        String shareCacheFilePath = FileUtils.getShareCacheDir(context);
                        File shareCacheFileDir = new File(shareCacheFilePath);
                        FileUtils.ensureDir(shareCacheFileDir);
                        // The name is built from source path plus target package, so each source
                        // and target pair has its own tinted file, rewritten on every share.
                        File shareFile = new File(shareCacheFileDir, FileNameUtils.toFileName(cacheFilePath + sharePackage) + "_share.png");
                        String shareCacheFile = shareFile.getAbsolutePath();
                        // Tint color is chosen per target package; unlisted or empty packages keep
                        // this default.
                        int tintColor = 0xE8E8E8;
                        if (!TextUtils.isEmpty(sharePackage)) {
                            if (sharePackage.equals("com.whatsapp")
                                    || sharePackage.equals("com.tencent.mm")
                                    || sharePackage.equals("com.tencent.mobileqq")
                                    || sharePackage.equals("kik.android")
                                    || sharePackage.equals("jp.naver.line.android")) {
                                tintColor = 0xFFE8E8E8;
                            } else if (sharePackage.equals("com.bbm")) {
                                tintColor = 0xFFF5F5F5;
                            } else if (sharePackage.equals("com.kakao.talk")) {
                                tintColor = 0xFF9BBBD4;
                            } else if (sharePackage.equals("com.facebook.orca")) {
                                tintColor = 0xFFFFFFFF;
                            }
                        }
                        // On success the tinted copy replaces the source for the rest of this
                        // case; if tinting throws, the untinted file is shared.
                        try {
                            BitmapTinter.tintImage(cacheFilePath, shareCacheFile, tintColor);
                            cacheFilePath = shareCacheFile;
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                    if (sharePackage.equals("kik.android")) {
                        context.startActivity(KikShareActivity.newFileShareIntent(context, cacheFilePath));
                        return;
                    } else {
                        // The File is rebuilt from cacheFilePath so it points at the tinted copy
                        // when one was made.
                        shareFileChecked(context, sharePackage, cacheFilePath, shareRewardUrl, 2,
                                "com.facebook.orca".equals(sharePackage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                                        ? "image/jpeg" : "image/png", new File(cacheFilePath));
                        return;
                    }
                case 1:
                    shareFileChecked(context, sharePackage, cacheFilePath, shareRewardUrl, 2, "image/jpeg", new File(cacheFilePath));
                    return;
                case 5:
                    if (sharePackage.equals("kik.android")) {
                        // With a reward URL this package gets the reward and video URLs instead of
                        // the local file.
                        context.startActivity(TextUtils.isEmpty(shareRewardUrl)
                                ? KikShareActivity.newFileShareIntent(context, cacheFilePath)
                                : KikShareActivity.newUrlShareIntent(context, shareRewardUrl, shareVideoUrl));
                        return;
                    } else {
                        if (videoShareApps.contains(sharePackage)) {
                            shareVideoFile(context, sharePackage, cacheFilePath);
                        } else {
                            shareFile(context, sharePackage, cacheFilePath, shareRewardUrl, 2, "video/mp4");
                        }
                        return;
                    }
                default:
                    shareFile(context, sharePackage, cacheFilePath, shareRewardUrl, 2, "image/*");
                    return;
            }
        }
    }

    /**
     * Read-modify-write of the stored recents, synchronized on the class so two concurrent calls
     * cannot lose each other's change. A new GIF goes to the front, while one already present by
     * equals keeps its position. The list is then cut to ten entries from the end, so ten stored
     * plus one new drops the oldest.
     */
    private static synchronized void addRecentGif(LocalGif localGif) {
        if (localGif != null) {
            List<LocalGif> localGifs = getRecentGifs();
            boolean contain = false;
            for (int i = 0; i < localGifs.size(); i++) {
                LocalGif temp = localGifs.get(i);
                if (temp.equals(localGif)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                // fromJson can return the immutable Collections.emptyList(), for example when
                // nothing is stored yet, so an empty list is replaced before add.
                if (localGifs.isEmpty()) {
                    localGifs = new ArrayList<>();
                }
                localGifs.add(0, localGif);
            }
            if (localGifs.size() > 10) {
                // Removes from the end; with 12 entries, indices 11 and 10 go, leaving 10.
                for (int i = localGifs.size(); i > 10; i--) {
                    localGifs.remove(i - 1);
                }
            }
            // toJson drops entries lacking gifUrl or mp4Url, so such a GIF never reaches storage.
            String recentListJson = GifUtils.toJson(localGifs);
            PrefUtils.putString(IMEApplication.getInstance(), "gif_emoji_recent_keys", recentListJson);
        }
    }

    /**
     * Downloads an image to the image-shares cache or reuses it, then passes it to shareMedia with
     * imageUrl as both the reward URL and the video URL, so routes that end in shareFile can
     * commit the URL as text. The ".png" name is only a cache key, because shareMedia routes by
     * BitmapTinter.detectImageType.
     */
    public static void shareImageUrl(final Context context, final String imageUrl) {
        String currentPackageName = "";
        if (!(context instanceof MessageShareActivity)) {
            currentPackageName = LatinIME.instance.getCurrentPackageName();
        }
        File file = new File(FileUtils.getCacheDir(context, "image-shares"), FileNameUtils.toFileName(imageUrl) + ".png");
        final String shareFilePath = file.getAbsolutePath();
        if (file.exists()) {
            shareMedia(context, shareFilePath, currentPackageName, imageUrl, imageUrl);
        } else {
            final String targetPkgName = currentPackageName;
            // Download failures get only the toast shown by ResourceAsyncTask, since this callback
            // ignores them.
            ResourceAsyncTask.download(context, imageUrl, shareFilePath, new ResourceAsyncTask.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    GifUtils.shareMedia(context, shareFilePath,
                            targetPkgName, imageUrl, imageUrl);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Shares a GIF at filePath + fileName, joined without a separator, so filePath must end with
     * one: "/data/gifs/" and "a.gif" give "/data/gifs/a.gif". A missing file does nothing. Other
     * packages go through shareFile with type 1 and no reward URL, skipping ContentCommitter.
     */
    public static void shareGifFile(final Context context, String filePath, String fileName) {
        String currentPackageName = "";
        if (!(context instanceof MessageShareActivity)) {
            currentPackageName = LatinIME.instance.getCurrentPackageName();
        }
        final String shareFilePath = filePath + fileName;
        File file = new File(shareFilePath);
        if (file.exists()) {
            if (currentPackageName.equals("kik.android")) {
                context.startActivity(KikShareActivity.newFileShareIntent(context, shareFilePath));
            } else {
                String gifCacheFilePath = file.getAbsolutePath();
                if (file.exists()) {
                    shareFile(context, currentPackageName, gifCacheFilePath, null, 1, "image/gif");
                }
            }
        }
    }

    /**
     * Commits a label, then " Gif: ", then the link, so label L and link u give "L Gif: u". An
     * empty link or no input method instance shows a toast instead.
     */
    public static void sendGifLink(Context context, String gifLink) {
        if (TextUtils.isEmpty(gifLink) || LatinIME.instance == null) {
            Toast.makeText(context, context.getString(R.string.jo), Toast.LENGTH_SHORT).show();
        } else {
            LatinIME.instance.commitText(String.format("%1$s Gif: %2$s", context.getString(R.string.jn), gifLink));
        }
    }
}
