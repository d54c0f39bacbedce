/*
 * Holds a growable byte buffer that append fills and the read methods consume forward from
 * position, decoding ints, longs and shorts as little-endian. The constructor copies the given
 * array in, so size starts at its length and position at 0. Each read advances position by the
 * bytes it consumed. Only readBytes compares position with size; when too few bytes remain it
 * returns null and leaves position unchanged.
 */
package app.io;

public final class ByteReader {
	public int capacity;
	public byte[] buffer;
	public int size;
	public int position;

	public ByteReader(byte[] array) {
		capacity = array.length;
		// At this point capacity equals the input length and size is 0, so the append below takes
		// the in-place branch and does not reallocate.
		buffer = new byte[capacity];
		if (capacity > 0)
			buffer[0] = (byte) 0;
		size = 0;
		position = 0;
		append(array.length, array);
	}

	// Grows the buffer with 1024 bytes of slack when the data does not fit.
	public final void append(int count, byte[] array) {
		// Example: with size 10, capacity 12 and count 5, 15 > 12, so the new buffer gets capacity
		// 10 + 5 + 1024 = 1039.
		if ((size + count) > capacity) {
			byte[] newBuffer = new byte[capacity = size + count + 1024];
			System.arraycopy(buffer, 0, newBuffer, 0, size);
			System.arraycopy(array, 0, newBuffer, size, count);
			buffer = newBuffer;
		} else {
			System.arraycopy(array, 0, buffer, size, count);
		}

		size += count;
	}

	public final byte readByte() {
		byte b = buffer[position];
		position += 1;

		return b;
	}

	public final byte[] readBytes(int count) {
		byte[] bytes;

		if ((position + count) > size)
			return null;
		else {
			bytes = new byte[count];
			System.arraycopy(buffer, position, bytes, 0, count);
			position += count;
		}

		return bytes;
	}

	// Little-endian.
	public final int readInt() {
		int value;

		// Assembles the value from the highest byte down: bytes 01 02 03 04 starting at position
		// give 0x04030201.
		value  = buffer[position + 3] & 0xff;
		value  = ((value << 8) | (buffer[position + 2] & 0xff));
		value  = ((value << 8) | (buffer[position + 1] & 0xff));
		value  = (value << 8);
		value |= (buffer[position] & 0xff);
		position += 4;

		return value;
	}

	public final int[] readInts(int count) {
		int[] values = new int[count];

		for (int i = 0; i < count; i++)
			values[i] = readInt();

		return values;
	}

	// Little-endian.
	public final long readLong() {
		long value;

		value = buffer[position + 7] & 0xffL;
		value = ((value << 8) | (buffer[position + 6] & 0xffL));
		value = ((value << 8) | (buffer[position + 5] & 0xffL));
		value = ((value << 8) | (buffer[position + 4] & 0xffL));
		value = ((value << 8) | (buffer[position + 3] & 0xffL));
		value = ((value << 8) | (buffer[position + 2] & 0xffL));
		value = ((value << 8) | (buffer[position + 1] & 0xffL));
		value = ((value << 8) | (buffer[position] & 0xffL));
		position += 8;

		return value;
	}

	// Little-endian.
	public final short[] readShorts(int count) {
		int value;
		short[] values = new short[count];

		for (int i = 0; i < count; i++) {
			// Example: bytes 34 12 at position give 0x1234.
			value = buffer[position + 1] & 0xff;
			value = ((value << 8) | (buffer[position] & 0xff));
			position += 2;
			values[i] = (short) value;
		}

		return values;
	}

	public ByteReader() {}
}
