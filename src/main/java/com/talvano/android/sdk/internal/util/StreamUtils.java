package com.talvano.android.sdk.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Copy bytes from an InputStream to an OutputStream.
     *
     * @param inputStream the InputStream to read from
     * @param outputStream the OutputStream to write to
     * @return the number of bytes copied
     * @throws IOException In case of an I/O problem
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        long bytesCopied = 0L;

        // If either stream is null, nothing is read and 0 is returned. Neither stream is closed or
        // flushed.
        if ((inputStream != null) && (outputStream != null))
        {
	        byte[] buffer = new byte[4096];
	
	        int bytesRead;
	        // Only -1 ends the loop, so a read of 0 bytes simply continues.
	        while ((bytesRead = inputStream.read(buffer)) != -1)
	        {
	            outputStream.write(buffer, 0, bytesRead);
	            bytesCopied += bytesRead;
	        }
        }

        return bytesCopied;
    }
}
