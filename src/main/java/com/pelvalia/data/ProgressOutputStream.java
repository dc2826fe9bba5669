/*
 * Output stream filter that counts the bytes passed to the wrapped stream and reports the running
 * count and the total to a listener after every write. With a null listener it only counts.
 */
package com.pelvalia.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	  
	  private final ProgressListener listener;
	  private long bytesWritten;
	  private long totalLength;
	 
	  public ProgressOutputStream(final OutputStream out, final ProgressListener listener, final long totalLength) {
	    super(out); 
	    this.listener = listener;
	    this.bytesWritten = 0L;
	    this.totalLength = totalLength;
	  }
	 
	  public void write(int oneByte) throws IOException {
	    out.write(oneByte);
	    this.bytesWritten += 1;
	    if (listener != null) {
	      listener.onProgress(this.bytesWritten, this.totalLength);
	    } 
	  }
	 
	  /**
	   * Writes the whole block to out in one call instead of using FilterOutputStream's
	   * byte-by-byte default, then adds length once. A 4096-byte block therefore raises the count
	   * by 4096 and triggers one callback.
	   */
	  public void write(byte[] buffer, int offset, int length) throws IOException {
	    out.write(buffer, offset, length);
	    this.bytesWritten += length;
	    if (listener != null) {
	      listener.onProgress(this.bytesWritten, this.totalLength);
	    } 
	  }
}
