package com.android.inputmethod.latin.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.WordCollector;
import com.android.inputmethod.latin.navigation.loader.DomainCacheUtils;
import com.android.inputmethod.latin.navigation.dict.NavigationSuggester;
import com.android.inputmethod.latin.navigation.listener.SearchListener;
import com.android.inputmethod.latin.queue.DiskQueue;
import com.android.inputmethod.latin.queue.UniqueDiskQueue;
import com.android.inputmethod.latin.utils.EditorActionExtractor;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Records root domains the user searches for in browsers. It keeps them in a disk queue limited to
 * navigationConfig.maxSize and writes them into the navigation file behind the
 * "navigation_collection" dictionary.
 */
public class DomainNavigationManager implements
        WordCollector<NavigationSuggester>, SearchListener, AppConfigManager.ConfigListener {

    interface ReachabilityCallback {
        void onResult(boolean reachable);
    }

    private NavigationConfig navigationConfig = null;
    private DiskQueue<String> domainQueue = null;
    private WeakReference<NavigationSuggester> host = null;
    private boolean queueChanged = false;
    private boolean needsSave = false;
    private File domainQueueFile;

    public static File getNavigationFile(Context context) {
        return getCacheFile(context, "local_navigation_4");
    }

    /**
     * A directory at this path is deleted so that a file can later be written there. The file
     * itself is not created here.
     */
    public static File getCacheFile(Context context, String name) {
        File file = new File(FileUtils.getDataDir(context), name);
        if (file.isDirectory()) {
            FileUtils.deleteDir(file);
        }

        return file;
    }

    public DomainNavigationManager(Context context) {
        initialize(context);
    }

    /**
     * An invalid domain gets false synchronously on the caller's thread. Otherwise the callback
     * runs on a new thread once name resolution succeeds or fails. "Reachable" only means the name
     * resolved.
     */
    private void checkReachable(final String domain, final ReachabilityCallback callback) {
        if (!DomainParser.isValidDomain(domain)) {
            callback.onResult(false);
            return;
        }

        Thread checkReachable = new Thread("check_reachable") {
            @Override
            public void run() {
                super.run();
                try {
                    InetAddress.getByName(domain);
                    callback.onResult(true);
                } catch (UnknownHostException e) {
                    callback.onResult(false);
                }
            }
        };
        checkReachable.start();
    }

    public static File getClickFile(Context context) {
        return getCacheFile(context, "domain_click_1");
    }

    /**
     * Nothing is recorded until a valid config has created the queue.
     */
    private void enqueueDomain(final String domain) {
        if (domainQueue == null) {
            return;
        }

        checkReachable(domain, new ReachabilityCallback() {
            @Override
            public void onResult(boolean reachable) {
                // The queue is checked again because this runs later on another thread. Domains
                // the host dictionary already holds are skipped.
                if (reachable && !isDomainAccepted(domain) && domainQueue != null) {
                    // Comparing sizes tells whether the offer actually grew the queue. For
                    // example, a size of 5 before and after sets needsSave but not queueChanged.
                    int queueSize = domainQueue.size();
                    domainQueue.offer(domain);
                    needsSave = true;

                    if (domainQueue.size() != queueSize) {
                        queueChanged = true;
                    }
                }
            }
        });
    }

    public static File getQueueFile(Context context) {
        return getCacheFile(context, "domain_queue_1");
    }

    private boolean isDomainAccepted(String domain) {
        if (host == null || host.get() == null) {
            return false;
        }

        return host.get().hasLocalWord(domain);
    }

    private String toRootDomain(String rawUrl) {
        String finalDomain = null;

        // Parse domain
        if (!TextUtils.isEmpty(rawUrl)) {
            String url = rawUrl;
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + rawUrl;
            }

            String domain = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(domain) && domain.contains(".")) {
                finalDomain = DomainCacheUtils.normalize(DomainParser.extractDomain(domain));
            }
        }

        return finalDomain;
    }

    /**
     * Deletes cache files left under older names. For example, "local_navigation_3" is deleted and
     * "local_navigation_4" is kept. Every "domain_cache_" file is deleted.
     */
    private void cleanupFiles(Context context) {
        File[] files = FileUtils.getDataDir(context).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();

                if (name.startsWith("local_navigation_") &&
                        !name.equals(getNavigationFile(context).getName())) {
                    FileUtils.deleteFile(files[i]);
                } else if (name.startsWith("domain_cache_")) {
                    FileUtils.deleteFile(files[i]);
                } else if (name.startsWith("domain_queue_") &&
                        !name.equals(getQueueFile(context).getName())) {
                    FileUtils.deleteFile(files[i]);
                } else if (name.startsWith("domain_click_") &&
                        !name.equals(getClickFile(context).getName())) {
                    FileUtils.deleteFile(files[i]);
                }
            }
        }
    }

    @Override
    public String getDictType() {
        return "navigation_collection";
    }

    @Override
    public void onConfigChanged(AppConfig config) {
        if (config == null || config.navigationConfig == null) {
            return;
        }

        // An equal config is ignored, so the queue is not rebuilt and reloaded from disk.
        if (!config.navigationConfig.equals(navigationConfig)) {
            navigationConfig = config.navigationConfig;
            reloadConfig();
        }
    }

    private void reloadConfig() {
        createQueue();
    }

    /**
     * Replaces any existing queue with a new one on the same file. Loading runs on a background
     * thread, so callers can reach the queue before load finishes.
     */
    private void createQueue() {
        if (!isAvailable() || navigationConfig.maxSize <= 0) {
            return;
        }

        domainQueue = new UniqueDiskQueue(navigationConfig.maxSize, domainQueueFile);
        Thread initQueue = new Thread("init queue") {
            @Override
            public void run() {
                super.run();
                domainQueue.load();
            }
        };
        initQueue.start();
    }

    /**
     * Both parsed candidates are normalized and enqueued separately, and each gets its own
     * reachability check.
     */
    public void recordUrl(String rawUrl) {
        if (!isAvailable()) {
            return;
        }
        if (domainQueue == null) {
            // The switches came on after the config.
            createQueue();
        }

        String rootDomain = toRootDomain(rawUrl);
        if (!TextUtils.isEmpty(rootDomain)) {
            DomainParser.ParsedDomains domains = DomainParser.parse(rootDomain);
            if (domains != null) {
                if (domains.primary != null) {
                    enqueueDomain(DomainCacheUtils.normalize(domains.primary));
                }

                if (domains.secondary != null) {
                    enqueueDomain(DomainCacheUtils.normalize(domains.secondary));
                }
            }
        }
    }

    /**
     * Forgets a domain the user dragged away: it leaves the queue, and the navigation file is
     * written again from the rest (or removed when none is left).
     */
    public void removeUrl(String domain) {
        if (domainQueue == null || TextUtils.isEmpty(domain)
                || !domainQueue.remove(DomainCacheUtils.normalize(domain))) {
            return;
        }
        needsSave = true;
        queueChanged = true;
        if (domainQueue.isEmpty()) {
            FileUtils.deleteFile(getNavigationFile(IMEApplication.getInstance()));
        }
        flushPendingChanges();
    }

    /**
     * The url is preferred. The title is recorded only when the url is empty.
     */
    @Override
    public void onSearchChanged(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            recordUrl(url);
        } else if (!TextUtils.isEmpty(title)) {
            recordUrl(title);
        }
    }

    @Override
    public void setHost(WeakReference<NavigationSuggester> host) {
        this.host = host;
    }

    /**
     * Accepts only editors in browser packages that have a search or go action and a field id,
     * with both navigation switches on and a valid config.
     */
    @Override
    public boolean accepts(EditorInfo editorInfo) {
        boolean accepts = false;

        if (editorInfo != null && !TextUtils.isEmpty(editorInfo.packageName)) {
            int action = EditorActionExtractor.getImeOptionsActionId(editorInfo);

            boolean search = action == EditorInfo.IME_ACTION_SEARCH ||
                    action == EditorInfo.IME_ACTION_GO;
            boolean hasField = editorInfo.fieldId != -1;

            if (NavigationManager.isBrowserNavigationEnabled() &&
                    NavigationManager.isLocalNavigationEnabled() &&
                    NavigationManager.getInstance().isBrowserPackage(editorInfo.packageName) &&
                    search && hasField && isAvailable()) {
                accepts = true;
            }
        }

        return accepts;
    }

    /**
     * The queue is saved first because writeNavigationFile is given the queue file.
     * OutOfMemoryError is caught as well, so a large queue cannot crash the keyboard here.
     */
    private void persistNavigationData() {
        if (domainQueue == null || domainQueue.size() <= 0) {
            return;
        }

        try {
            flushQueue();
            DomainCacheUtils.writeNavigationFile(
                    getQueueFile(IMEApplication.getInstance()),
                    getNavigationFile(IMEApplication.getInstance()),
                    navigationConfig.localWeightBaseOffset);
        } catch (Exception | OutOfMemoryError e) {
            LogUtils.logException(e);
        }
    }

    private void flushQueue() {
        if (domainQueue == null || domainQueue.size() == 0 || !isAvailable()) {
            return;
        }

        domainQueue.save();
    }

    /**
     * needsSave triggers a background save. queueChanged triggers a synchronous save, a rewrite of
     * the navigation file and a dictionary broadcast, and it stays set while the manager is
     * unavailable.
     */
    public void flushPendingChanges() {
        if (needsSave) {
            saveQueueAsync();
        }

        if (hasPendingChanges() && isAvailable()) {
            flushAndPersist();
            queueChanged = false;
        }
    }

    private void flushAndPersist() {
        persistNavigationData();
        sendDictionaryUpdate();
    }

    private void sendDictionaryUpdate() {
        Intent intent = new Intent("com.kikatech.ime.indian.dictionarypack.aosp.newfeaturedict");
        intent.putExtra("dict_type", "navigation_collection");
        IMEApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The flag is cleared before the null check, so a missing queue also drops the pending save.
     */
    private synchronized void saveQueueAsync() {
        needsSave = false;
        if (domainQueue == null) {
            return;
        }

        Thread thread = new Thread("save domain queue") {
            @Override
            public void run() {
                super.run();
                if (domainQueue != null) {
                    domainQueue.save();
                }
            }
        };

        thread.start();
    }

    /**
     * All three must hold: a config is present, it is valid, and local navigation is enabled.
     */
    public boolean isAvailable() {
        return navigationConfig != null && navigationConfig.isValidConfig() && isNavigationEnabled();
    }

    /**
     * Old files are removed before the queue file is resolved. Registering as a listener last
     * means later config changes go through onConfigChanged.
     */
    public void initialize(Context context) {
        cleanupFiles(context);
        domainQueueFile = getQueueFile(context);

        AppConfig config = AppConfigManager.getInstance().getConfig();
        if (config != null) {
            navigationConfig = config.navigationConfig;

            if (isAvailable()) {
                createQueue();
            }
        }

        AppConfigManager.getInstance().addListener(this);
    }

    public boolean isNavigationEnabled() {
        return NavigationManager.isLocalNavigationEnabled();
    }

    public boolean hasPendingChanges() {
        return queueChanged;
    }
}
