/*
 * Wraps a byte array so that equals and hashCode compare its contents rather than its identity,
 * which lets byte arrays act as hash map keys. A null array is rejected with a
 * NullPointerException.
 */
package com.bralerix.inputmethod.keyboard.dango.localemoji;

import java.io.Serializable;
import java.util.Arrays;

public class ByteArrayWrapper implements Serializable {
    private final byte[] data;

    public ByteArrayWrapper(byte[] data) {
        if (data == null)
            throw new NullPointerException();
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ByteArrayWrapper))
            return false;
        return Arrays.equals(data, ((ByteArrayWrapper)other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Decodes the bytes with the platform default charset, for display only.
        return "ByteArrayWrapper{" +
                "data=" + new String(data) +
                '}';
    }
}
