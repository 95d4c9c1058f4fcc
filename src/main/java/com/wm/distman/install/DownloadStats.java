/*
 * Counts downloaded bytes and logs download progress. addBytes always adds each chunk to the
 * current item's running count, and debugOutput logs progress from that count. Only when
 * recordTheBytes is set does it also add the chunk to totalBytes and, if an item is set, to that
 * item's total in bytesHash. dumpBytesHash logs these totals sorted by key. Call setCurrentItem
 * and setCurrentItemSize before feeding an item's bytes, because setCurrentItemSize resets the
 * running count.
 */
package com.wm.distman.install;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DownloadStats {

	private boolean recordTheBytes = false;

	private long totalBytes = 0;
	private String currentItem = null;

	private long currentItemSize = 0;
	private long currentItemBytes;
	private long currentItemBytesLastReport;

	private Hashtable bytesHash = new Hashtable();
	private long startMillis = new Date().getTime();
	/**
	 * Stays -1 until setStopMillis is called; nothing here sets it.
	 */
	private long stopMillis = -1;

	/**
	 * @return the recordTheBytes
	 */
	public boolean getRecordTheBytes() {
		return recordTheBytes;
	}

	/**
	 * @param recordTheBytes
	 *            the recordTheBytes to set
	 */
	public void setRecordTheBytes(boolean recordTheBytes) {
		this.recordTheBytes = recordTheBytes;
	}

	/**
	 * @param totalBytes
	 *            the totalBytes to set
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * @return the totalBytes
	 */
	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Progress is counted even when recording is off; with recording on and no current item, only
	 * totalBytes grows.
	 */
	public void addBytes(int bytes) {
		currentItemBytes += bytes;
		debugOutput();

		if (recordTheBytes == false) {
			return;
		}
		if (currentItem != null) {
			// Totals are stored as boxed Longs and an item's first chunk starts from 0, so chunks
			// of 100 and then 50 leave 150.
			Long itembytes = (Long) bytesHash.get(currentItem);
			if (itembytes == null) {
				itembytes = new Long(0);
			}
			long itemLong = itembytes.longValue();
			itemLong += bytes;
			itembytes = new Long(itemLong);

			bytesHash.put(currentItem, itembytes);
		}
		totalBytes += bytes;
	}

	/**
	 * @return the currentItem
	 */
	public String getCurrentItem() {
		return currentItem;
	}

	/**
	 * @param currentItem
	 *            the currentItem to set
	 */
	public void setCurrentItem(String currentItem) {
		ClientLog.println("DS> set current item to: " + currentItem);
		this.currentItem = currentItem;
	}

	/**
	 * @return the bytesHash
	 */
	public Hashtable getBytesHash() {
		return bytesHash;
	}

	/**
	 * @param bytesHash
	 *            the bytesHash to set
	 */
	public void setBytesHash(Hashtable bytesHash) {
		this.bytesHash = bytesHash;
	}

	/**
	 * @return the startMillis
	 */
	public long getStartMillis() {
		return startMillis;
	}

	/**
	 * @param startMillis
	 *            the startMillis to set
	 */
	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	/**
	 * @return the stopMillis
	 */
	public long getStopMillis() {
		return stopMillis;
	}

	/**
	 * @param stopMillis
	 *            the stopMillis to set
	 */
	public void setStopMillis(long stopMillis) {
		this.stopMillis = stopMillis;
	}

	public void dumpBytesHash() {

		ClientLog.println("DS> total bytes: " + totalBytes);

		Vector keyVec = new Vector();
		Enumeration e = bytesHash.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			keyVec.add(key);
		}
		// Sorting gives an alphabetical dump; the String casts assume every key was set through
		// setCurrentItem.
		Collections.sort(keyVec);

		e = keyVec.elements();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Long longValue = (Long) bytesHash.get(key);
			long bytesLong = 0;
			if (longValue != null) {
				bytesLong = longValue.longValue();
			}
			ClientLog.println("DS> key: " + key + " bytes: " + bytesLong);
		}
	}

	/**
	 * Resets both progress counters, so call this once per item before its bytes arrive.
	 */
	public void setCurrentItemSize(long size) {
		currentItemSize = size;
		currentItemBytes = 0;
		currentItemBytesLastReport = 0;
	}

	public long getCurrentItemSize() {
		return currentItemSize;
	}

	private void debugOutput() {
		// A size of 0, either the default or never set, turns progress logging off.
		if (currentItemSize == 0) {
			return;
		}

		// report at most every fifth of the item, capped at 1 MB
		long increment = currentItemSize / 5;
		// A 10 MB item gives a 2 MB fifth, which is capped to 1 MB.
		if (increment > 1024 * 1024) {
			increment = 1024 * 1024;
		}

		// The test is strictly greater, so a 1000-byte item (increment 200) first logs when its
		// count reaches 201.
		if ((currentItemBytes - currentItemBytesLastReport) > increment) {
			ClientLog.println("DS> download progress: " + currentItemBytes
					+ " bytes out of " + currentItemSize);
			currentItemBytesLastReport = currentItemBytes;
		}
	}

}
