package cn.galsalix.zdict.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DictZipInputStream extends InflaterInputStream {

	/** The CRC32 checksum */
	protected CRC32 crc = new CRC32();

	/**
	 * Set at end of data or on close; read then returns -1 without touching the inflater.
	 */
	protected boolean eos;

	/**
	 * Creates a new input stream with a default buffer size.
	 * 
	 * @param in
	 *            the input stream
	 * @throws IOException
	 *             in case of I/O problem
	 */
	public DictZipInputStream(InputStream in) throws IOException {
		this(in, 512);
	}

	/**
	 * Creates a new input stream with the specified buffer size.
	 * 
	 * @param in
	 *            the input stream
	 * @param size
	 *            the input buffer size
	 * @throws IOException
	 *             in case of I/O problem
	 */
	public DictZipInputStream(InputStream in, int size) throws IOException {
		// Raw deflate with no zlib wrapper; readHeader reads the header from the underlying stream
		// instead of inflating it.
		super(in, new Inflater(true), size);
	}

	/**
	 * Closes this input stream and releases any system resources associated with the stream.
	 * 
	 * @exception IOException
	 *                if an I/O error has occurred
	 */
	public void close() throws IOException {
		inf.end();
		in.close();

		eos = true;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		int n = -1;

		if (!eos) {
			if ((n = super.read(buf, off, len)) == -1) {
				eos = true;
			} else {
				// The checksum covers inflated bytes only, in the order they are returned.
				crc.update(buf, off, n);
			}
		}
		return n;
	}

	/**
	 * Read the full contents of this InputStream to the provided buffer.
	 * 
	 * @param buffer
	 *            the buffer
	 * @throws IOException
	 *             in case of I/O problem
	 */
	public final void readFully(byte[] buffer) throws IOException {
		readFully(buffer, 0, buffer.length);
	}

	private final void readFully(byte[] buffer, int offset, int len) throws IOException {
		int n = 0;
		// read may return fewer bytes than asked, so this loops; EOFException is thrown if the
		// data ends first.
		while (n < len) {
			int count = read(buffer, offset + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}

	/**
	 * @return the header
	 * @throws IOException
	 */
	public DictZipHeader readHeader() throws IOException {
		DictZipHeader header = new DictZipHeader();
		DictZipHeader.readHeader(header, in, crc);
		// Reset so the checksum covers only data read after the header.
		crc.reset();
		return header;
	}

}
