/*
 * Collects bytes written to the write stream in a DataBuffer until an output stream is attached,
 * then drains the queued bytes into that output and passes later writes straight through to it.
 * The read stream takes bytes back out of the same buffer, blocking until data arrives or the
 * buffer is closed.
 */
package com.talvano.android.sdk.pub.speech;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BufferStream
{
	private DataBuffer buffer;
	private OutputStream output;
	
	public BufferStream()
	{
		this(2056);
	}
	
	public BufferStream(int blockSize)
	{
		this.buffer = new DataBuffer(blockSize);
	}

	public void setOutput(OutputStream output) throws IOException
	{
		this.output = output;
		// Output is assigned before flushing so that flush sees it and drains every byte queued so
		// far, ahead of any later direct write; passing null leaves queued bytes in the buffer.
		writeStream.flush();
	}
	
	public boolean isRedirected()
	{
		return this.output!=null;
	}

	private OutputStream writeStream = new OutputStream()
	{
		@Override
		public void close()
		{
			// Closing the buffer wakes blocked readers, which then see end of data once the queue
			// is empty.
			buffer.close();
		}

		@Override
		public void flush() throws IOException
		{
			if (output!=null)
			{
				buffer.flushTo(output);
				output.flush();
			}
		}

		@Override
		public void write(int oneByte) throws IOException
		{
			write(new byte[]{(byte)(oneByte & 0xff)}, 0, 1);
		}

		@Override
		public void write(byte[] buffer) throws IOException
		{
			write(buffer, 0, buffer.length);
		}

		@Override
		public void write(byte[] source, int offset, int length) throws IOException
		{
			if (isRedirected())
			{
				output.write(source, offset, length);
			}
			else
			{
				buffer.write(source, offset, length);
			}
		}
	};

	public OutputStream getWriteStream()
	{
		return writeStream;
	}

	private InputStream readStream = new InputStream()
	{
		@Override
		public int available()
		{
			return buffer.available();
		}

		@Override
		public boolean markSupported()
		{
			return false;
		}

		@Override
		public int read() throws IOException
		{
			return read(new byte[1],0,1);
		}

		@Override
		public int read(byte[] destination, int offset, int length)
				throws IOException
		{
			return buffer.read(destination,offset,length);
		}
	};
	
	@Override
	public String toString()
	{
		return this.buffer.toString();
	}
}
