package com.talvano.android.sdk.pub.speech;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size byte blocks passed between one writer and one reader. Written blocks queue in
 * dataBlocks in write order, drained blocks return to freeBlocks, and at most maxBlocks blocks are
 * ever allocated.
 */
public class DataBuffer
{
	private int blockSize;
	private List<Block> freeBlocks;
	private List<Block> dataBlocks;
	private StateSignal dataReady;
	private StateSignal freeReady;
	private volatile boolean closed;
	/**
	 * Counts down the blocks still allowed to be allocated. With the default 2056-byte blocks, 10
	 * blocks cap buffered data at 20560 bytes, after which writers wait for a reader to free a
	 * block.
	 */
	private int maxBlocks=10;

	/**
	 * Creates a new DataBuffer with a default block size of 2056.
	 */
	public DataBuffer()
	{
		this(2056);
	}
	
	/**
	 * Creates a new DataBuffer with the specified block size.  Larger
	 * size used more memory but can help increase efficiency.
	 * @param blockSize The size of the blocks managed by the buffer.
	 */
	public DataBuffer(int blockSize)
	{
		this.blockSize = blockSize;
		init();
	}

	/**
	 * Wakes a waiting reader only when the queue goes from empty to non-empty, because readers
	 * wait only while dataBlocks is empty.
	 */
	private void addDataBlock(Block block)
	{
		boolean wasEmpty;

		synchronized (dataBlocks)
		{
			wasEmpty = dataBlocks.isEmpty();
			dataBlocks.add(block);
		}

		if (wasEmpty)
		{
			synchronized (dataReady)
			{
				dataReady.notify();
			}
		}
	}

	/**
	 * Clears the block's positions before pooling it, and wakes one waiting writer only when the
	 * free list was empty.
	 */
	private void recycleBlock(Block block)
	{
		boolean wasEmpty;

		block.reset();
		
		synchronized (this.freeBlocks)
		{
			wasEmpty = this.freeBlocks.isEmpty();
			this.freeBlocks.add(block);
		}
		
		if (wasEmpty)
		{
			synchronized (this.freeReady)
			{
				this.freeReady.notify();
			}
		}
	}

	/**
	 * Writes at most one block's worth and returns 0 for a null source or zero length, which ends
	 * the loop in write().
	 */
	private int writeChunk(byte[] source, int offset, int length)
	{
		int count = 0;
		
		// bail quick if the source is null or there are no bytes to get
		if (source != null && length != 0)
		{
			// With blockSize 2056, a 5000-byte write goes in chunks of at most 2056; Block.write
			// may clamp further to the block's free space.
			length = Math.min(length, this.blockSize);
			
			// waits until a block with free space is available
			Block block = this.takeWriteBlock();
	
			if (block != null)
			{
				count = block.write(source, offset, length);
				
				// The block goes back at the tail even when it came from the tail, so later writes
				// can keep filling it.
				addDataBlock(block);
			}
		}
		
		return count;
	}

	private void init()
	{
		this.freeBlocks = new ArrayList<DataBuffer.Block>();
		this.dataBlocks = new ArrayList<DataBuffer.Block>();
		this.dataReady = new StateSignal();
		this.freeReady = new StateSignal();
		synchronized (this.freeReady)
		{
			this.freeReady.notify();
		}
	}

	/**
	 * Reads from the head block only, so one call returns at most that block's unread bytes.
	 */
	private int readChunk(byte[] destination, int offset, int length)
	{
		int count = 0;
		
		if (destination != null && length != 0)
		{
			Block block = takeReadBlock();
			
			if (block == null)
			{
				return 0;
			}
			count = block.read(destination, offset, Math.min(length, block.available()));

			if (block.available() == 0)
			{
				recycleBlock(block);
			}
			else
			{
				// A partly read block goes back at the head so the next read continues from the
				// same position and byte order is kept.
				synchronized (this.dataBlocks)
				{
					this.dataBlocks.add(0, block);
				}
			}
		}
		
		return count;
	}

	// will block until data is present
	private Block takeReadBlock()
	{
		Block block = null;
		
		while (block==null)
		{
			synchronized (this.dataReady)
			{
				if (dataBlocks.isEmpty() && !this.closed)
				{
					try
					{
						Log.v("VB::DataBuffer","getNextAvailableReadBlock() Waiting for a data Block");
						this.dataReady.wait();
					}
					catch (InterruptedException e)
					{
						Log.d("VB::DataBuffer", "getNextAvailableReadBlock() exception",e);
					}
				}
			}
	
			synchronized (this.dataBlocks)
			{
				if (!this.dataBlocks.isEmpty())
				{
					block = this.dataBlocks.remove(0);
				}
				else if (this.closed)
				{
					break;
				}
			}
		}
		
		return block;
	}
	
	// will block until block becomes available
	private Block takeWriteBlock()
	{
		Block block = pollWriteBlock();
		
		while(block==null)
		{
			synchronized(this.freeReady)
			{
				try
				{
					block = pollWriteBlock();
					if (block == null)
					{
						Log.v("VB::DataBuffer","getNextAvailableWriteBlock() Waiting for a free Block");
						this.freeReady.wait();
					}
				}
				catch (InterruptedException e)
				{
					Log.d("VB::DataBuffer", "getNextAvailableWriteBlock() exception",e);
				}
			}
		}
		
		return block;
	}
	
	// will try to get a block but return null if not free ones available
	private Block pollWriteBlock()
	{
		Block block = null;
	
		// if there is a data block with space on the end use it first
		synchronized (this.dataBlocks)
		{
			if (!this.dataBlocks.isEmpty())
			{
				block = this.dataBlocks.remove(this.dataBlocks.size() - 1);
	
				// freeSpace is checked before compact(), so a tail block filled to capacity counts
				// as full even if its front has already been read.
				if (block.freeSpace() == 0)
				{
					this.dataBlocks.add(block);
					block = null;
				}
			}
		}
		
		// if no free data block get a block from the freebock pool
		if (block == null)
		{
			synchronized (this.freeBlocks)
			{
				if (!this.freeBlocks.isEmpty())
				{
					block = this.freeBlocks.remove(0);
				}
				else if (maxBlocks>0)
				{
					block = new Block(this.blockSize);
					maxBlocks--;
				}
			}
		}
		
		return block;				
	}
	
	/**
	 * Synchronously write's the contents of the buffer to the specified output stream while
	 * data is available in the buffer.
	 * @return The number of bytes transferred 
	 */
	public int flushTo(OutputStream stream) throws IOException
	{
		int total = 0;
		
		if (stream != null)
		{
			while (available() > 0)
			{
				Block block = takeReadBlock();
				if (block!=null)
				{
					int length = block.available();
					stream.write(block.data, block.readPos, length);
					total+=length;
					block.readPos += length;
					recycleBlock(block);
				}
			}
		}
		
		Log.v("VB::DataBuffer", "Flushed " + total + " bytes");
		return total;
	}

	/**
	 * Similar to OutputStream.write only that this blocks until all of the data
	 * is successfully written.
	 */
	public int write(byte[] source, int offset, int length)
	{
		int wcount = 0;
		boolean done = false;
		
		while (wcount<length && !done)
		{
			int count = writeChunk(source, offset+wcount, length-wcount);
			if (count>0)
			{
				wcount+=count;
			}
			else
			{
				done = true;
			}
		}
		
		return wcount;
	}

	/**
	 * Marks the buffer as closed and notifies waiting readers and writers.  Once the
	 * buffer is closed and empty, available() returns -1 (end of stream).
	 */
	public void close()
	{
		Log.v("VB::DataBuffer", "close() " + toString());
		
		this.closed = true;
		synchronized (this.dataReady)
		{
			this.dataReady.state = "Closed";
			this.dataReady.notify();
		}
		synchronized (this.freeReady)
		{
			this.freeReady.state = "Closed";
			this.freeReady.notify();
		}
	}

	/**
	 * Provides the current amount of data (bytes) currently available in the buffer without having
	 * to block.  A negative response will be returned if the buffer is empty and closed which
	 * signifies the end of data.
	 * @return The amount of data available
	 */
	public int available()
	{
		int count = 0;
		
		synchronized (this.dataBlocks)
		{
			if (!this.dataBlocks.isEmpty())
			{
				count = this.dataBlocks.get(0).available();
			}
		}
		
		return count==0 && this.closed? -1 : count;
	}

	/**
	 * Reads the specified number of bytes from the buffer writing to the destination array 
	 * starting at the offset.  This blocks until the requested number of bytes has been read.
	 * @return The number of bytes written to the destination array.
	 */
	public int read(byte[] destination, int offset, int length)
	{
		int rcount = 0;
		boolean done = false;
		
		while (rcount<length && !done)
		{
			int count = this.readChunk(destination, offset+rcount, length-rcount);
			if (count>0)
			{
				rcount+=count;
			}
			else
			{
				done=true;
			}
		}
		
		return rcount;
	}

	@Override
	public String toString()
	{
		return new StringBuffer().append("{")
			.append("\"freeblocks\":" + this.freeBlocks.size()).append(",")
			.append("\"datablocks\":" + this.dataBlocks.size()).append(",")
			.append("\"available\":" + available())
			.append("}").toString();
	}
	
	private class StateSignal
	{
		@SuppressWarnings("unused")
		public String state;
	}
	
	/**
	 * Unread bytes are data[readPos, count), and count never exceeds capacity.
	 */
	private class Block
	{
		private final byte[] data;
		private int readPos;
		private int count;
		private int capacity;
		
		public Block(int capacity)
		{
			this.data = new byte[capacity];
			this.capacity = capacity;
		}

		private int freeSpace()
		{
			return this.capacity - this.count;
		}

		/**
		 * Moves unread bytes to the front to reclaim space already read. With count 2056 and
		 * readPos 1000, 1056 bytes move and count becomes 1056.
		 */
		private void compact()
		{
			if (this.readPos != 0)
			{
				System.arraycopy(this.data, this.readPos, this.data, 0, available());
				this.count -= this.readPos;
				this.readPos = 0;
			}
		}

		private void reset()
		{
			this.count = 0;
			this.readPos = 0;
		}

		public int available()
		{
			return this.count - this.readPos;
		}

		public int write(byte[] source, int offset, int length)
		{
			synchronized (this)
			{
				compact();

				length = Math.min(length, freeSpace());

				System.arraycopy(source, offset, this.data, this.count, length);
				this.count += length;
				
				return length;
			}
		}

		public int read(byte[] destination, int offset, int length)
		{
			synchronized (this)
			{
				length = Math.min(length, available());
				
				System.arraycopy(this.data, this.readPos, destination, offset, length);
				this.readPos += length;
				
				return length;
			}
		}
	}
}
