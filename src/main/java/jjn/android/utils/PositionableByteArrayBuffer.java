package jjn.android.utils;

import org.apache.http.util.ByteArrayBuffer;

/**
 * FIFO byte buffer. A partial take advances mOffset and leaves bytes in place. Storage is cleared
 * only when a take drains everything.
 */
public class PositionableByteArrayBuffer {
	
	private final ByteArrayBuffer mBuffer;
	private int mOffset;
	private boolean mEmpty = true;
	
	public PositionableByteArrayBuffer(int capacity) {
		mBuffer = new ByteArrayBuffer(capacity);
	}
	
	/**
	 * Reads data from the beginning of the buffer, removing the read data from the buffer.
	 * @param target a byte array in which to write data
	 * @return the number of bytes written to target
	 */
	public synchronized int take(byte[] target) {
		byte[] buffer = mBuffer.buffer();
		int bufferLength = length();
		int length = Math.min(target.length, bufferLength);
		System.arraycopy(buffer, mOffset, target, 0, length);
		// A full drain resets the offset, so the backing array can be reused from its start.
		if (length == bufferLength) {
			mBuffer.clear();
			mOffset = 0;
			mEmpty = true;
		} else {
			mOffset += length;
		}
		return length;
	}

	public synchronized void append(byte[] b, int off, int len) {
		mBuffer.append(b, off, len);
		// A zero-length append does not change the empty flag.
		if (len > 0) {
			mEmpty = false;
		}
	}
	
	public synchronized boolean isEmpty() {
		return mEmpty;
	}

	public synchronized int length() {
		return mBuffer.length() - mOffset;
	}

}
