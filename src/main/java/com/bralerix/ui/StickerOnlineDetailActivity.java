/*
 * Shows the detail page of one online sticker pack and drives its download. The pack comes either
 * as a Sticker extra, or as an Item or key from which loadSticker fetches a list and keeps its
 * first entry. refreshStickerView then syncs that Sticker with the locally stored list, fills the
 * name, description, icon and preview, and picks one of three states: the open button, the
 * progress area or the download button. Packs with channelType 5 are read from another installed
 * package's resources, and downloading them opens sticker.jumpTarget instead. Download progress
 * reaches the views through a DownloadListener and a StickerListener attached to the
 * DownloadRequest, and onDestroy detaches them again.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadObserver;
import com.bralerix.download.DownloadRequest;
import com.bralerix.download.DownloadResult;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.keyboard.sticker.StickerListener;
import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.app.StickerList;
import com.bralerix.request.RequestManager;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.IntentUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.List;

public class StickerOnlineDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pack being shown; it stays null until it comes from the intent or from loadSticker, and
     * while it is null refreshStickerView only hides the loading bar.
     */
    private Sticker sticker;
    private Item item;
    /**
     * Position of the pack in the list it was opened from; it is used only as the "index" value of
     * the download_click event and defaults to 0.
     */
    private int index = 0;

    /**
     * Request tied to this page, either built by downloadSticker or looked up from DownloadManager
     * by refreshStickerView; the listeners below are attached to it and removed in onDestroy.
     */
    private DownloadRequest downloadTask;
    /**
     * Kept so the same instances are reused when re-attaching and can be removed in onDestroy;
     * they are set to null after an error, a cancel or cancelDownload, so the next attach creates
     * fresh ones.
     */
    private DownloadListener downloadListener;
    private StickerListener stickerListener;

    /**
     * Where the page was opened from; it is sent with every analytics event and becomes "unknown"
     * when the intent gives none.
     */
    private String source;

    private ProgressBar loadingBar;
    private ImageView previewImage;
    private ImageView iconImage;
    private TextView nameText;
    private TextView descriptionText;

    private Button downloadButton;
    private Button openButton;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView percentText;
    private AppCompatImageView cancelIcon;

    /**
     * Server key of the pack, from the "key" extra or the Item; it is used to load the pack when
     * no Sticker extra was given.
     */
    private String itemKey;

    /**
     * Carries only an Item, so the page must fetch the Sticker itself using the item's key.
     */
    public static Intent createItemIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Carries the full Sticker, so the page can render at once without a network request.
     */
    public static Intent createStickerIntent(Context context, Sticker sticker, int index, String source) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("sticker_data", sticker);
        intent.putExtra("sticker_index", index);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * For channelType 5 packs nothing is downloaded and jumpTarget is opened. For other packs,
     * with no network a toast is shown and the views stay unchanged. Otherwise the buttons give
     * way to the progress area, and a request tagged with the sticker is given priority 1,
     * observed by both listeners and handed to DownloadManager.
     */
    private void downloadSticker(Sticker sticker) {
        if(sticker.channelType == 5)
        {
            IntentUtils.openUrl(this, sticker.jumpTarget);
        }else {
            if (!EmojiUtils.isNetworkConnected(this)) {
                Toast.makeText(this, getString(R.string.fy), Toast.LENGTH_SHORT).show();
            } else {
                downloadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // When the page's own sticker is not a channelType 5 pack, a new request is built
                // for it, replacing whatever downloadTask held before.
                if(this.sticker.channelType != 5)
                    downloadTask = DownloadRequest.create(getApplicationContext(), this.sticker);
                downloadTask.getConfig().setSticker(sticker);
                downloadTask.setPriority(1);
                // Listeners that already exist are reused instead of recreated, but they are still
                // added to the request being enqueued.
                if (stickerListener == null) {
                    stickerListener = new StickerListener();
                }
                downloadTask.addObserver(stickerListener);
                if (downloadListener == null) {
                    downloadListener = new DownloadListener();
                }
                downloadTask.addObserver(downloadListener);

                // Progress and completion come back only through the two observers added above.
                DownloadManager.getInstance().enqueue(downloadTask);
            }
        }
    }

    /**
     * Keeps the first sticker of the returned list. If the list is null or empty, sticker keeps
     * its old value, which is null when called from onCreate, and refreshStickerView then only
     * hides the loading bar. The call is also handed to addRequest.
     */
    private void loadSticker(String key) {
        Call<ResultData<StickerList>> stickerListCall = RequestManager.getInstance().getApi().getStickerList(key);
        stickerListCall.enqueue(new RequestManager.RequestCallback<ResultData<StickerList>>() {
            @Override
            public void onSuccess(Response<ResultData<StickerList>> response, ResultData<StickerList> result) {
                List<Sticker> stickers = result.data.stickerList;
                if (stickers != null && stickers.size() > 0) {
                    sticker = stickers.get(0);
                }
                refreshStickerView();
            }
        });
        addRequest(stickerListCall);
    }

    /**
     * Puts the page back in the not-downloaded state after an error or a cancel: only the download
     * button is visible, progress reads 0%, and both listeners are dropped so that a retry creates
     * new ones. It returns early if the buttons are not bound yet.
     */
    private void resetDownloadState() {
        if (downloadButton == null || openButton == null || progressLayout == null) return;
        downloadButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        downloadListener = null;
        stickerListener = null;
        percentText.setText("0%");
        progressBar.setProgress(0);
    }

    /**
     * Reads the view fields, so it must run after onCreate has found the views; the toolbar gets
     * an up arrow that onOptionsItemSelected handles.
     */
    private void setupViews() {
        downloadButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.h8);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.k4));
    }

    /**
     * First it copies local state from the matching entry in StickerRepository, or clears
     * hasDownload when nothing matches; matching uses the list's contains and indexOf, so it
     * follows Sticker.equals. Then it fills the content. Finally it looks up a request for this
     * pack and chooses between the open button, the progress area and the download button.
     */
    private void refreshStickerView() {
        loadingBar.setVisibility(View.GONE);
        if (sticker != null) {
            List<Sticker> stickers = StickerRepository.getInstance().getStickers();
            if (!stickers.contains(sticker)) {
                sticker.hasDownload = false;
            } else {
                sticker.syncWithLocal(stickers.get(stickers.indexOf(sticker)));
            }

            // An installed channelType 5 pack is another package; its name, description, preview
            // and icon are looked up in that package's resources by the names app_name,
            // sticker_desc, keyboard_show and ic_icon.
            if(sticker.channelType == 5 && sticker.hasDownload)
            {

                Context targetContext = null;
                // If no package matches jumpTarget, the exception is printed and the content views
                // are left as they were.
                try {
                    targetContext = createPackageContext(sticker.jumpTarget, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (targetContext != null) {
                    Resources res = targetContext.getResources();
                    if (res != null) {
                        String packageName = sticker.jumpTarget;
                        int appNameId = res.getIdentifier("app_name", "string", packageName);
                        nameText.setText(res.getString(appNameId));
                        int stickerDescId = res.getIdentifier("sticker_desc", "string", packageName);
                        descriptionText.setText(res.getString(stickerDescId));

                        int previewResId = res.getIdentifier("keyboard_show", "drawable", packageName);
                        Drawable previewDrawable = ContextCompat.getDrawable(targetContext, previewResId);
                        if(previewDrawable!=null)
                        {
                            previewImage.setImageDrawable(previewDrawable);

                            // Scales the preview to the full screen width and keeps its aspect
                            // ratio; for example, a 540x270 drawable on a 1080-pixel-wide screen
                            // gets height 1080 / 540 * 270 = 540.
                            int width = previewDrawable.getIntrinsicWidth();
                            int height = previewDrawable.getIntrinsicHeight();
                            // The cast requires previewImage to sit directly in a FrameLayout.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
                            int maxWidth = getResources().getDisplayMetrics().widthPixels;
                            layoutParams.height = (int) (maxWidth * 1.0f / width * height);
                            layoutParams.width = maxWidth;
                            previewImage.setLayoutParams(layoutParams);
                        }
                        previewImage.setVisibility(View.VISIBLE);
                        int iconResId = res.getIdentifier("ic_icon", "drawable", packageName);
                        iconImage.setImageDrawable(ContextCompat.getDrawable(targetContext, iconResId));
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }else {
                // All other packs load the icon and the HD preview from their URLs with Glide; the
                // loading bar is shown again and hidden by the listener once the preview either
                // loads or fails.
                Glide.with(this).load(sticker.icon)
                        .placeholder(R.color.cj)
                        .error(R.color.cj)
                       .into(iconImage);
                loadingBar.setVisibility(View.VISIBLE);

                Glide.with(previewImage.getContext())
                        .load(sticker.hdImage)
                        .asBitmap()
                        .listener(new ImeGlideModule.ImageListener<String, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                super.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                                loadingBar.setVisibility(View.GONE);
                                // Returning false lets Glide still put the bitmap into
                                // previewImage.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                super.onException(e, model, target, isFirstResource);
                                loadingBar.setVisibility(View.GONE);
                                // Returning false leaves Glide's usual error handling for the
                                // target in place.
                                return false;
                            }
                        })
                        .into(this.previewImage);
                nameText.setText(sticker.name);
                descriptionText.setText(sticker.description);
            }
            // Requests are keyed by zipPackage for channelType 1 and by stickerKey otherwise; a
            // non-null result means DownloadManager still holds a request for this pack.
            if(sticker.channelType == 1)
            {
                downloadTask = DownloadManager.getInstance().getRequest(sticker.zipPackage);
            } else {
                downloadTask = DownloadManager.getInstance().getRequest(sticker.stickerKey);
            }
            // The pack counts as installed when it is marked downloaded and either its local file
            // exists or it is a channelType 5 pack, which has no local file; if hasDownload is
            // true but the file at localPath is gone, the code falls through to the branches
            // below.
            if (sticker.hasDownload
                    && ((!TextUtils.isEmpty(sticker.localPath)
                    && new File(sticker.localPath).exists())
                    || sticker.channelType == 5 )
                    ) {
                downloadButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
            } else if (downloadTask != null) {
                downloadButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                if (downloadListener == null) {
                    downloadListener = new DownloadListener();
                }
                downloadTask.addObserver(downloadListener);
                if (stickerListener == null) {
                    stickerListener = new StickerListener();
                }
                downloadTask.addObserver(stickerListener);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not change the views itself; they return to the download state only through
     * DownloadListener.onCancel or onError.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            DownloadManager.getInstance().removeRequest(downloadTask);
            stickerListener = null;
            downloadListener = null;
        }
    }

    /**
     * Logs download_click with the pack's name, index and source, then starts the download; it
     * does nothing while sticker is null, for example while loadSticker is still pending.
     */
    private void startDownload() {
        if (sticker != null) {
            StatsReporter.logEvent(StickerOnlineDetailActivity.this,
                    "sticker_details",
                    "download_click",
                    "item",
                    Analytics.newExtra().putExtra(
                            "name",
                            sticker.name)
                            .putExtra("index", String.valueOf(index))
                            .putExtra("from", source));

            downloadSticker(this.sticker);
        }
    }

    @Override
    public String getItemKey() {
        return this.itemKey;
    }

    @Override
    public String getPageName() {
        return "StickerDetail";
    }

    /**
     * When SetupWizardState.checkStep2 returns true, the download button shows setup step 2 and
     * does not start the download; the cancel icon cancels the current request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ip:
                if (SetupWizardState.getInstance().checkStep2(this)) {
                    SetupWizardState.getInstance().showSetupStep2(this);
                } else {
                    startDownload();
                }
                break;
            case R.id.it:
                cancelDownload();
                break;
        }
    }

    /**
     * Views must be bound before setupViews and refreshStickerView, which use them. A Sticker
     * extra is rendered at once; otherwise a non-empty key is used to load the pack, and if there
     * is neither, the page shows no pack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        Intent intent = getIntent();
        if (intent != null) {
            this.source = getIntent().getStringExtra("key_source");
            sticker = intent.getParcelableExtra("sticker_data");
            item = intent.getParcelableExtra("key_item");
            index = intent.getIntExtra("sticker_index", 0);
            itemKey = intent.getStringExtra("key");
        }
        if (item != null) {
            // An Item's key overrides the plain "key" extra.
            itemKey = item.key;
        }
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }

        this.loadingBar  = (ProgressBar) findViewById(R.id.iu);
        this.previewImage = (ImageView) findViewById(R.id.hl);
        this.iconImage = (ImageView) findViewById(R.id.pe);
        this.nameText = (TextView) findViewById(R.id.pf);
        this.descriptionText = (TextView) findViewById(R.id.na);
        this.downloadButton = (Button) findViewById(R.id.ip);
        this.openButton = (Button) findViewById(R.id.iq);
        this.progressBar = (ProgressBar) findViewById(R.id.hu);
        this.percentText = (TextView) findViewById(R.id.is);
        this.cancelIcon = (AppCompatImageView) findViewById(R.id.it);
        this.progressLayout = (RelativeLayout) findViewById(R.id.ir);

        setupViews();
        if (sticker != null) {
            refreshStickerView();
        } else if (!TextUtils.isEmpty(itemKey)) {
            loadSticker(itemKey);
        }
    }

    /**
     * Detaches the listeners so the request no longer calls back into this destroyed page; the
     * request itself is not removed from DownloadManager here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            if (stickerListener != null) {
                downloadTask.removeObserver(stickerListener);
            }
            if (downloadListener != null) {
                downloadTask.removeObserver(downloadListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow closes the page, and every item is also passed on to the superclass.
        if (i == android.R.id.home) {
            closePage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Names the pack by sticker name, otherwise by item name, otherwise by the raw key; the
        // show event is logged on every resume.
        String itemName = (sticker != null) ? sticker.name : (item != null ? item.name : itemKey);
        StatsReporter.logEvent(StickerOnlineDetailActivity.this,
                "sticker_details",
                "show",
                "page",
                Analytics.newExtra()
                        .putExtra("n", itemName)
                        .putExtra("from", source));
    }

    /**
     * Mirrors a download's progress and result on the page's views; start, queue and pause events
     * leave the views unchanged.
     */
    class DownloadListener implements DownloadObserver {

        @Override
        public void onStart(DownloadResult result) {

        }

        @Override
        public void onQueued(DownloadRequest request, DownloadResult result) {

        }

        @Override
        public void onError(DownloadRequest request, DownloadResult result, int error) {
            resetDownloadState();
        }

        @Override
        public void onPause(DownloadResult result) {

        }

        @Override
        public void onCancel(DownloadRequest request, DownloadResult result) {
            resetDownloadState();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(DownloadResult result) {
            // Ignores callbacks that arrive before the views are bound.
            if (progressBar == null || percentText == null) return;
            progressBar.setProgress(result.getProgress());
            percentText.setText(result.getProgress() + "%");
        }

        @Override
        public void onComplete(DownloadRequest request, DownloadResult result) {
            if (downloadButton == null || openButton == null || progressLayout == null) return;
            // Reads the result's tag as a Sticker; the open button appears only if that Sticker is
            // marked downloaded, and otherwise the download button returns so the user can try
            // again.
            Sticker sticker = (Sticker) result.getTag();
            if (sticker != null && sticker.hasDownload) {
                downloadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }


}
