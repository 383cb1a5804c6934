/*
 * Collects written bytes in memory as a backward-linked chain of array nodes, tail being the
 * newest and count the total, and also writes DataOutput values big-endian. One static spare
 * 65536-byte array is shared by all instances under LOCK: the no-argument constructor takes it and
 * close hands one back. getByteArray and getString return the contents and close the stream, after
 * which methods calling check throw IllegalStateException.
 */
package com.ellelin.mobile.utils;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Какой-то мой велосипед по мотивам ByteArrayOutputStream
 */
public class MemoryOutputStream extends OutputStream implements DataOutput {

	private static final int CHUNK_SIZE = 0x10000;

	private static class Node {

		int used; // кол-во записанных байт
		byte[] buf; // данные
		Node prev; // предыдущий узел в списке

		Node(byte[] buf) {
			this.buf = buf;
		}

		Node(int capacity) {
			this(new byte[capacity]);
		}

	}

	private static final Object LOCK = new Object();

	// кэш байтового массива размера CHUNK_SIZE
	private static byte[] spareBuffer;

	private Node tail; // последний узел
	private int count; // кол-во байт

	private void check() {
		if (tail == null) {
			throw new IllegalStateException("Stream was closed.");
		}
	}

	// увеличивает объем под данные как минимум на capacity байт
	private void grow(int capacity) {
		// A new node never gets less than CHUNK_SIZE: grow(1) makes 65536 bytes, grow(100000)
		// makes 100000, so the requested rest always fits in one node.
		Node n = new Node(Math.max(CHUNK_SIZE, capacity));
		n.prev = tail;
		tail = n;
	}

	public MemoryOutputStream(int capacity) {
		tail = new Node(new byte[capacity]);
	}

	/**
	 * Создает поток с размером по-умолчанию (в данный момент 65536)
	 */
	public MemoryOutputStream() {
		synchronized (LOCK) {
			if (spareBuffer == null) {
				tail = new Node(CHUNK_SIZE);
			} else {
				tail = new Node(spareBuffer);
				spareBuffer = null;
			}
		}
	}

	@Override
	public void write(byte[] bs) {
		write(bs, 0, bs.length);
	}

	@Override
	public void write(byte[] bs, int offset, int length) {
		check();
		// The subtraction form still catches overflow: offset 10, length Integer.MAX_VALUE and
		// array length 20 wrap offset + length negative, but subtracting 20 wraps it back
		// positive, so it throws.
		if (offset < 0 || offset > bs.length || length < 0 || offset + length - bs.length > 0) {
			throw new IndexOutOfBoundsException();
		}
		int freeMem = tail.buf.length - tail.used;
		if (freeMem < length) {
			// Fills the tail first, then grows by what is left: with 65000 of 65536 used, writing
			// 1000 copies 536 here and the remaining 464 into a new 65536-byte node.
			if (freeMem > 0) {
				System.arraycopy(bs, offset, tail.buf, tail.used, freeMem);
				offset += freeMem;
				length -= freeMem;
				tail.used += freeMem;
				count += freeMem;
			}
			grow(length);
		}
		System.arraycopy(bs, offset, tail.buf, tail.used, length);
		tail.used += length;
		count += length;
	}

	public void write(InputStream stream) throws IOException {

		check();

		int hint = stream.available(); // see ByteArrayOutputStream
		if (hint == 0) {
			return;
		}

		// available() is only a hint, and a stream reporting 0 reads nothing; a hint of exactly 1
		// is treated as unreliable, so reads then go in 8192-byte steps (CHUNK_SIZE >>> 3) until
		// read returns 0 or less.
		boolean mayBeBlocked = (hint == 1); // does available() really blocking read?

		if (mayBeBlocked) {
			hint = CHUNK_SIZE >>> 3;
		}

		// An empty stream whose buffer is smaller than the hint swaps in an array of hint size; a
		// displaced CHUNK_SIZE array becomes the spare if none is cached.
		if (count == 0 && tail.buf.length < hint) {
			synchronized (LOCK) {
				if (spareBuffer == null && tail.buf.length == CHUNK_SIZE) {
					spareBuffer = tail.buf;
				}
			}
			tail.buf = new byte[hint];
		}


		while (hint > 0) {

			// A full tail gets a node of at least hint bytes; otherwise the read is capped at the
			// free space so it stays inside the array.
			int remainBuffer = tail.buf.length - tail.used;
			if (remainBuffer == 0) {
				grow(hint);
			} else if (remainBuffer < hint) {
				hint = remainBuffer;
			}

			int read = stream.read(tail.buf, tail.used, hint);
			if (read <= 0) {
				break;
			}
			tail.used += read;
			count += read;

			hint = mayBeBlocked ? (CHUNK_SIZE >>> 3) : stream.available();
		}
	}

	/**
	 * Возвращает массив байт поданных в поток, очищая поток.
	 */
	public byte[] getByteArray() {
		check();
		byte[] bs;
		// One exactly full node is returned without copying; tail is cleared first so close cannot
		// cache this returned array as the spare.
		if (tail.prev == null && count == tail.buf.length) {
			bs = tail.buf; // all filled
			tail = null;
			close();
		} else {
			bs = new byte[count];
			Node n = tail;
			// Nodes are copied newest first, count dropping by each node's used to give its
			// offset: with 65536 then 10 bytes, the tail lands at 65536 and the first node at 0.
			while (n != null) {
				// count > 0
				System.arraycopy(n.buf, 0, bs, count -= n.used, n.used);
				n = n.prev;
			}
			close();
		}
		return bs;
	}

	/**
	 * Every branch closes the stream; bytes decode with the platform default charset.
	 */
	public String getString() {
		check();
		if (count == 0) {
			close();
			return "";
		} else if (tail.prev == null) {
			String result = new String(tail.buf, 0, count);
			close();
			return result;
		} else {
			// UNDONE: copy only 1 time
			return new String(getByteArray());
		}
	}

	// возвращает true, если поток пустой
	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Возвращает количество байт в потоке.
	 */
	public int size() {
		return count;
	}

	@Override
	public void write(int v) {
		check();
		if (tail.used == tail.buf.length) {
			grow(1);
		}
		tail.buf[tail.used++] = (byte) v;
		count++;
	}

	public final void writeBoolean(boolean value) {
		write(value ? 1 : 0);
	}

	public final void writeByte(int value) {
		write(value);
	}

	public final void writeBytes(String s) {
		for (int i = 0, n = s.length(); i < n; i++) {
			write((byte) s.charAt(i));
		}
	}

	/**
	 * Big-endian: 0x0416 is written as 0x04 then 0x16; writeShort, writeInt and writeLong follow
	 * the same high-to-low order.
	 */
	public final void writeChar(int value) {
		write((value >>> 8) & 0xFF);
		write((value >>> 0) & 0xFF);
	}

	public final void writeChars(String s) {
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			write((c >>> 8) & 0xFF);
			write((c >>> 0) & 0xFF);
		}
	}

	public final void writeDouble(double value) {
		writeLong(Double.doubleToLongBits(value));
	}

	public final void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	public final void writeInt(int value) {
		write((value >>> 24) & 0xFF);
		write((value >>> 16) & 0xFF);
		write((value >>>  8) & 0xFF);
		write((value >>>  0) & 0xFF);
	}

	public final void writeLong(long value) {
		write((int) (value >>> 56) & 0xFF);
		write((int) (value >>> 48) & 0xFF);
		write((int) (value >>> 40) & 0xFF);
		write((int) (value >>> 32) & 0xFF);
		write((int) (value >>> 24) & 0xFF);
		write((int) (value >>> 16) & 0xFF);
		write((int) (value >>>  8) & 0xFF);
		write((int) (value >>>  0) & 0xFF);
	}

	public final void writeShort(int value) {
		write((value >>> 8) & 0xFF);
		write((value >>> 0) & 0xFF);
	}

	public final void writeUTF(String s) {

		// see java.io.DataOutputStream.writeUTF

		int strLen = s.length();
		int utfLen = 0;
		int c;

		// Modified UTF-8 sizes: char 0 falls to the 2-byte branch and chars above 0x7FF take 3
		// bytes; the 2-byte length prefix caps the body at 65535 bytes.
		for (int i = 0; i < strLen; i++) {
			c = s.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F)) {
				utfLen += 1;
			} else if (c > 0x07FF) {
				utfLen += 3;
			} else {
				utfLen += 2;
			}
		}

		if (utfLen > 65535) {
			throw new IllegalArgumentException();
		}

		byte bs[] = new byte[utfLen + 2];
		int index = 0;
		bs[index++] = (byte) ((utfLen >>> 8) & 0xFF);
		bs[index++] = (byte) ((utfLen >>> 0) & 0xFF);
		// можно записать сразу, тк гарантируется что strLen <= utfLen и символ в s всегда записывается ровно в 1 байт тоже
		int i = 0;
		// ASCII prefix is copied one byte per char until the first other char; the next loop
		// resumes at that same i.
		for (i = 0; i < strLen; i++) {
			c = s.charAt(i);
			if (!((c >= 0x0001) && (c <= 0x007F))) {
				break;
			}
			bs[index++] = (byte) c;
		}

		for (; i < strLen; i++) {
			c = s.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F)) {
				bs[index++] = (byte) c;
			} else if (c > 0x07FF) {
				bs[index++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				bs[index++] = (byte) (0x80 | ((c >>  6) & 0x3F));
				bs[index++] = (byte) (0x80 | ((c >>  0) & 0x3F));
			} else {
				bs[index++] = (byte) (0xC0 | ((c >>  6) & 0x1F));
				bs[index++] = (byte) (0x80 | ((c >>  0) & 0x3F));
			}
		}

		write(bs, 0, index);
	}

	@Override
	public void close() {
		// UNDONE: кэшируем сразу или частично записанный чанк?
		synchronized (LOCK) {
			// Walks back from the tail to the first CHUNK_SIZE array and caches it, skipping this
			// if a spare is already held; a second close finds tail null and does nothing.
			while (spareBuffer == null && tail != null) {
				if (tail.buf.length == CHUNK_SIZE) {
					spareBuffer = tail.buf;
				} else {
					tail = tail.prev;
				}
			}
		}
		tail = null;
		count = 0;
	}

	@Override
	public void flush() {
	}

}
