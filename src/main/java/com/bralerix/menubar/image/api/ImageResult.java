/*
 * Location of a written image; callers join dir and fileName directly, so dir must carry its own
 * trailing separator.
 */
package com.bralerix.menubar.image.api;

public interface ImageResult {


    String getDir();

    String getFileName();
}
