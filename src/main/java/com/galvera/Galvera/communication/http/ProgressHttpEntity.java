/*
 * Wraps an HttpEntity so that writing its body reports how many bytes have gone out. Every query
 * about the body goes straight to the wrapped entity. Only writeTo differs: it wraps the target
 * stream in ProgressOutputStream, which adds each write to a running count once the underlying
 * stream accepts it and then tells the listener.
 */
package com.galvera.Galvera.communication.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class ProgressHttpEntity implements HttpEntity {
	private ProgressListener<?> listener;
	private HttpEntity wrappedEntity;
	
	/**
	 * A new instance is made per writeTo call, so writing a repeatable entity again restarts the
	 * count at zero.
	 */
	private final class ProgressOutputStream extends OutputStream {
		private OutputStream out;
		private long bytesWritten;
		private ProgressListener<?> listener;
		/**
		 * Byte count at the last report; progress is measured from here.
		 */
		private long lastReported;
		
		public <T> ProgressOutputStream(OutputStream out, ProgressListener<T> listener) {
			super();
			this.out = out;
			this.listener = listener;
		}
		
		// reports progress at most once per 1000 written bytes
		private void notifyProgress() {
			// For writes of 600 bytes each: at 600 nothing is reported (600 - 0 is not over 1000),
			// at 1200 the listener gets 1200, and at 1800 nothing again. Up to the last 1000 bytes
			// of a body can go unreported.
			if ((this.listener == null) || (this.bytesWritten - this.lastReported <= 1000L)) {
				return;
			}
			lastReported = bytesWritten;
			this.listener.onProgress(bytesWritten);
		}

		@Override
		public void close() throws IOException {
			this.out.close();
		}

		@Override
		public void flush() throws IOException {
			this.out.flush();
		}

		@Override
		public void write(int c) throws IOException {
			// The count is raised only after the delegate returns, so a write that throws is not
			// counted.
			this.out.write(c);
			bytesWritten += 1L;
			notifyProgress();
		}
		
		@Override
		public void write(byte[] buffer) throws IOException {
			this.out.write(buffer);
			bytesWritten += buffer.length;
			notifyProgress();
		}
		
		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			this.out.write(buffer, offset, length);
			bytesWritten += length;
			notifyProgress();
		}
	}

	public <T> ProgressHttpEntity(HttpEntity wrapped, ProgressListener<T> listener) {
		this.wrappedEntity = wrapped;
		this.listener = listener;
	}

	@Override
	public void consumeContent() throws IOException {
		this.wrappedEntity.consumeContent();
	}

	@Override
	public InputStream getContent() throws IOException,
			IllegalStateException {
		return this.wrappedEntity.getContent();
	}

	@Override
	public Header getContentEncoding() {
		return this.wrappedEntity.getContentEncoding();
	}

	@Override
	public long getContentLength() {
		return this.wrappedEntity.getContentLength();
	}

	@Override
	public Header getContentType() {
		return this.wrappedEntity.getContentType();
	}

	@Override
	public boolean isChunked() {
		return this.wrappedEntity.isChunked();
	}

	@Override
	public boolean isRepeatable() {
		return this.wrappedEntity.isRepeatable();
	}

	@Override
	public boolean isStreaming() {
		return this.wrappedEntity.isStreaming();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The listener may be null, in which case bytes are counted but never reported.
		this.wrappedEntity.writeTo(new ProgressOutputStream(out, this.listener));
	}
}
