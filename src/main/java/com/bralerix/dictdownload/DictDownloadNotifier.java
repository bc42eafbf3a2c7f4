/*
 * Turns dictionary download callbacks into two status-bar notifications shared by every download.
 * Each instance follows one language's download. The constructor adds it to a static set of active
 * languages. onProgress, onComplete, onError and onCancel then move it among the static active,
 * progress, failed and succeeded sets. While any language is active, onProgress keeps an
 * undismissable progress entry under id 20021, and each finish posts a result under id 20022. When
 * the last active language finishes, the progress entry is cancelled, a summary replaces the
 * result, and the sets are emptied for the next batch.
 */
package com.bralerix.dictdownload;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.DownloadRequest;
import com.bralerix.download.DownloadResult;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.ui.LanguageChooserActivity;

import java.util.LinkedHashSet;

public class DictDownloadNotifier extends DictDownloadListener {

    /**
     * Created once in the static block from the application context and used for both notification
     * ids.
     */
    private static final NotificationManagerCompat notificationManager;
    /**
     * Both builders are static and built lazily by the first constructor call. Every later
     * download reuses them and changes only their content text before each notify.
     */
    private static NotificationCompat.Builder progressBuilder;
    private static NotificationCompat.Builder completeBuilder;

    /**
     * Languages whose download has started and not yet completed, failed or been cancelled;
     * cleanup runs when this set empties. Being a set, a second notifier for the same language
     * adds no entry, and the first of the two to finish removes it for both.
     */
    private static LinkedHashSet<String> activeLanguages = new LinkedHashSet<>();
    /**
     * Languages that have reported progress at least once; its size, capped by the active count,
     * is the downloading number in the multi-language message.
     */
    private static LinkedHashSet<String> progressLanguages = new LinkedHashSet<>();
    /**
     * Failed and succeeded languages build up over a batch and are joined with commas, in
     * insertion order, into the summary. They are cleared when the batch ends.
     */
    private static LinkedHashSet<String> failedLanguages = new LinkedHashSet<>();
    private static LinkedHashSet<String> succeededLanguages = new LinkedHashSet<>();

    private String language;

    /**
     * Recomputed only in the constructor from the active set size at that moment; onComplete reads
     * it to choose between the all-complete text and the single-language text.
     */
    private static boolean hasMultipleDownloads;


    static {
        notificationManager = NotificationManagerCompat.from(IMEApplication.getInstance());
    }

    public DictDownloadNotifier(DictDownloadData dictData, String subtypeLanguage) {
        super(dictData);
        language = subtypeLanguage;
        activeLanguages.add(language);
        // Example: a second download created while one is still active makes the size 2, so this
        // becomes true.
        hasMultipleDownloads = activeLanguages.size() > 1;
        // progress builder
        if (progressBuilder == null) {
            Intent intent = new Intent();
            intent.setClass(IMEApplication.getInstance(), LanguageChooserActivity.class);
            // Request code 1001 differs from the 0 used for the completion intent, so the two
            // PendingIntents stay distinct even though both open LanguageChooserActivity.
            PendingIntent piProgress = PendingIntent.getActivity(IMEApplication.getInstance(), 1001, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            progressBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(IMEApplication.getInstance(), IMEApplication.NOTIFICATION_CHANNEL)
                    .setContentTitle(IMEApplication.getInstance().getString(R.string.dict_download_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(piProgress)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(IMEApplication.getInstance().getResources(),
                            R.mipmap.notification_large_icon));
        }
        // complete builder
        if (completeBuilder == null) {
            Intent intent = new Intent();
            intent.setClass(IMEApplication.getInstance(), LanguageChooserActivity.class);
            PendingIntent piComplete = PendingIntent.getActivity(IMEApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            completeBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(IMEApplication.getInstance(), IMEApplication.NOTIFICATION_CHANNEL)
                    .setContentTitle(IMEApplication.getInstance().getString(R.string.dict_download_title))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentIntent(piComplete)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(IMEApplication.getInstance().getResources(),
                            R.mipmap.notification_large_icon));
        }
    }

    @Override
    public void onError(DownloadRequest request, DownloadResult result, int errorCode) {
        super.onError(request, result, errorCode);
        if (completeBuilder != null) {
            // This per-language error is posted at once under the result id. If this was the last
            // active download, the batch summary below overwrites it.
            String message = IMEApplication.getInstance().getString(R.string.dict_download_error_message, language);
            completeBuilder.setContentText(message);
            notificationManager.notify(20022, completeBuilder.build());
        }
        activeLanguages.remove(language);
        progressLanguages.remove(language);
        // Recorded as failed before the emptiness check so that the summary below includes it.
        failedLanguages.add(language);
        if (activeLanguages.size() == 0) {
            // The last active download is gone, so the progress entry is dropped and the progress
            // set reset.
            notificationManager.cancel(20021);
            progressLanguages.clear();

            if (completeBuilder != null) {
                StringBuilder failedLanguageSb = new StringBuilder();
                StringBuilder succeededLanguageSb = new StringBuilder();
                for (String faileLanguage: failedLanguages) {
                    failedLanguageSb.append(faileLanguage);
                    failedLanguageSb.append(",");
                }
                // failedLanguages holds at least this language, added just above, so the
                // builder is never empty when the trailing comma is deleted.
                failedLanguageSb.deleteCharAt(failedLanguageSb.length() - 1);
                for (String succeededLanguage: succeededLanguages) {
                    succeededLanguageSb.append(succeededLanguage);
                    succeededLanguageSb.append(",");
                }
                // With no entries the succeeded list is shown as "0", so the summary format still
                // gets a value.
                if (succeededLanguageSb.length() > 0)
                    succeededLanguageSb.deleteCharAt(succeededLanguageSb.length() - 1);
                else
                    succeededLanguageSb.append("0");
                // Example: with en succeeded and hi and ta failed, the format gets "en" and
                // "hi,ta".
                String message = IMEApplication.getInstance().getString(R.string.dict_download_result_summary,
                        succeededLanguageSb.toString(), failedLanguageSb.toString());
                completeBuilder.setContentText(message);
                notificationManager.notify(20022, completeBuilder.build());
                // Clearing after posting starts the next batch with empty records.
                failedLanguages.clear();
                succeededLanguages.clear();
            }
        }

    }

    @Override
    public void onCancel(DownloadRequest request, DownloadResult result) {
        super.onCancel(request, result);
        // A cancel removes the language without recording it as failed or succeeded.
        activeLanguages.remove(language);
        progressLanguages.remove(language);
        // When the cancelled download was the last active one, the progress entry goes and all
        // batch records are dropped without a summary, so the result entry keeps whatever it last
        // showed.
        if (activeLanguages.size() == 0) {
            notificationManager.cancel(20021);
            progressLanguages.clear();
            failedLanguages.clear();
            succeededLanguages.clear();
        }
    }

    @Override
    public void onProgress(DownloadResult result) {
        super.onProgress(result);
        // only interesting at progress builder for status bar
        if (progressBuilder != null) {
            // With no active languages there is nothing to report, so a remaining progress entry
            // is removed rather than re-posted.
            if (activeLanguages.size() == 0) {
                notificationManager.cancel(20021);
                progressLanguages.clear();
            } else {
                progressLanguages.add(language);
                int currentProgressCount;
                String message = "";

                // The downloading count is min(progress, active), so it never exceeds the active
                // downloads. Example: 3 active and 2 reporting gives 2 downloading and 1 pending.
                int minValue = progressLanguages.size();
                if (activeLanguages.size() < progressLanguages.size()) {
                    minValue = activeLanguages.size();
                }
                currentProgressCount = minValue;
                // A single active download names its language; two or more show the counts
                // instead.
                if (activeLanguages.size() == 1) {
                    message = IMEApplication.getInstance().getString(R.string.dict_downloading_single, language);
                } else if (activeLanguages.size() > 1){
                    int pendingQueueCount = activeLanguages.size() - currentProgressCount;
                    message = IMEApplication.getInstance()
                            .getString(R.string.dict_downloading_multiple, currentProgressCount, pendingQueueCount);
                }
                progressBuilder.setContentText(message);
                Notification notification = progressBuilder.build();
                // Assigning replaces every flag the builder set, auto-cancel included, and leaves
                // FLAG_NO_CLEAR alone, so the user cannot clear the progress entry while downloads
                // run.
                notification.flags = Notification.FLAG_NO_CLEAR;
                notificationManager.notify(20021, notification);
            }
        }
    }

    @Override
    public void onComplete(DownloadRequest request, DownloadResult result) {
        super.onComplete(request, result);
        if (completeBuilder != null) {
            // Posted at once; for a lone download this same text becomes the final message below.
            String message = IMEApplication.getInstance().getString(R.string.dict_download_complete_message, language);
            completeBuilder.setContentText(message);
            notificationManager.notify(20022, completeBuilder.build());
        }
        activeLanguages.remove(language);
        progressLanguages.remove(language);
        // This language is now in succeededLanguages, so the joined list below is never empty.
        succeededLanguages.add(language);
        if (activeLanguages.size() == 0) {
            notificationManager.cancel(20021);
            progressLanguages.clear();
            if (completeBuilder != null) {
                String message = "";
                // With failedLanguages empty, a batch of several downloads gets the
                // all-complete text. A single download reuses the builder's current text.
                if (failedLanguages.size() == 0) {
                    if (hasMultipleDownloads) {
                        message = IMEApplication.getInstance().getString(R.string.dict_download_all_complete);
                    } else {
                        // Reads back the text set just above, so a lone download ends showing its
                        // own complete message.
                        message = NotificationCompat.getExtras(completeBuilder.build()).getCharSequence(NotificationCompat.EXTRA_TEXT).toString();
                    }
                } else {
                    StringBuilder failedLanguageSb = new StringBuilder();
                    StringBuilder succeededLanguageSb = new StringBuilder();
                    for (String failedLanguage: failedLanguages) {
                        failedLanguageSb.append(failedLanguage);
                        failedLanguageSb.append(",");
                    }
                    failedLanguageSb.deleteCharAt(failedLanguageSb.length() - 1);
                    for (String succeededLanguage: succeededLanguages) {
                        succeededLanguageSb.append(succeededLanguage);
                        succeededLanguageSb.append(",");
                    }
                    // This branch runs only when failedLanguages is non-empty, so deleting the
                    // last character is safe.
                    succeededLanguageSb.deleteCharAt(succeededLanguageSb.length() - 1);
                    // Example: en and hi succeeded and ta failed gives "en,hi" and "ta".
                    message = IMEApplication.getInstance().getString(R.string.dict_download_result_summary,
                            succeededLanguageSb.toString(), failedLanguageSb.toString());
                }
                completeBuilder.setContentText(message);
                notificationManager.notify(20022, completeBuilder.build());
                failedLanguages.clear();
                succeededLanguages.clear();
            }
        }
    }

}
