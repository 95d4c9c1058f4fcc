package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file stream DSConnect has open: the file's name, its length and the bytes read so far; keeps a
 * copy of the bytes when they go into an image.
 */
public class DSConnectStreamInfo {
    private String name;
    private InputStream stream;
    private long contentLength;
    private long bytesRead;
    private ByteArrayOutputStream imageCopy;

    DSConnectStreamInfo(String name, InputStream stream, long contentLength, boolean copyForImage) {
        this.name = name;
        this.stream = stream;
        this.contentLength = contentLength;
        if (copyForImage) {
            imageCopy = new ByteArrayOutputStream();
        }
    }

    public String getName() {
        return name;
    }

    /** The file's length in bytes, -1 when not known. */
    public long getContentLength() {
        return contentLength;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    int read(byte[] bytes, int off, int len) throws IOException {
        int n = stream.read(bytes, off, len);
        if (n > 0) {
            bytesRead += n;
            if (imageCopy != null) {
                imageCopy.write(bytes, off, n);
            }
        }
        return n;
    }

    /** The bytes read, when they are kept for an image; null otherwise. */
    byte[] getImageBytes() {
        return imageCopy == null ? null : imageCopy.toByteArray();
    }

    void close() throws IOException {
        stream.close();
    }
}
