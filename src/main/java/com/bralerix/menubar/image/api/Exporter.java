/*
 * Callers set the output location, check isReady, then call finish to get the written file.
 */
package com.bralerix.menubar.image.api;

public interface Exporter {
    void setOutput(String dir, String fileName);
    boolean isReady();
    ImageResult finish();
}
