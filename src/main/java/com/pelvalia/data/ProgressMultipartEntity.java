/*
 * Multipart entity that reports upload progress. Each writeTo wraps the target stream in a fresh
 * ProgressOutputStream, so counting restarts at zero. The total passed along is getContentLength,
 * which is negative when the length is unknown.
 */
package com.pelvalia.data;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener, getContentLength()));
    }
}
