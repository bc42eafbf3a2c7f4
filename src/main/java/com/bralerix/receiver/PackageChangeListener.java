package com.bralerix.receiver;

/**
 * Told when a package is installed or removed (ApkMonitorReceiver passes on the system's
 * package broadcasts).
 */
public interface PackageChangeListener {

    /**
     * @param action      Intent.ACTION_PACKAGE_ADDED or Intent.ACTION_PACKAGE_REMOVED
     * @param packageName the package installed or removed
     */
    void onPackageEvent(String action, String packageName);
}
