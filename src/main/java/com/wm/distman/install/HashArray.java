/*
 * Maps each non-null key to a List of values, so one key can hold many values. add creates the
 * list on first use and skips a value already in the list (by equals) unless duplicates were
 * allowed at construction. It returns the live list, and get hands out that same list. delete(key,
 * val) removes every equal occurrence but leaves the list, even when empty, in the map.
 */
package com.wm.distman.install;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HashArray {

	private HashMap storeMap = new HashMap();
	private boolean allowDuplicates;

	public HashArray() {
		this(false);
	}

	public HashArray(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	public List add(Object key, Object val) {
		if (key == null) {
			return null;
		}
		List storeList = (List) storeMap.get(key);

		if (storeList == null) {
			storeList = new ArrayList();
		}
		// Example: without duplicates, add("a", 1) twice leaves [1]; with duplicates it leaves [1,
		// 1], and delete("a", 1) then returns 2.
		if (storeList.contains(val) == false || allowDuplicates) {
			storeList.add(val);
			storeMap.put(key, storeList);
		}
		return storeList;
	}

	public List get(Object key) {
		return (List) storeMap.get(key);
	}

	public boolean contains(Object key) {
		// An emptied list is still non-null, so this stays true after delete(key, val) has removed
		// every value; delete(key) makes it false.
		return storeMap.get(key) != null;
	}

	public boolean contains(Object key, Object val) {
		List list = get(key);
		if (list == null) {
			return false;
		}
		return list.contains(val);
	}

	public Iterator iterator(Object key) {
		List storeList = get(key);
		if (storeList == null) {
			return null;
		}
		return storeList.iterator();
	}


	public Iterator iterator() {
		return keySet().iterator();
	}

	public Set keySet() {
		return storeMap.keySet();
	}


	public Object delete(Object key) {
		return storeMap.remove(key);
	}


	public int delete(Object key, Object val) {
		List storeList = get(key);
		if (storeList == null) {
			return 0;
		}

		int numDeleted = 0;
		// List.remove(Object) drops one equal element per call, so looping until it returns false
		// removes and counts all of them.
		while (storeList.remove(val)) {
			numDeleted++;
		}
		return numDeleted;
	}

	public void dump() {
		ClientLog.println("HA> HashArray dump");

		Iterator   keyIterator;
		List       keyList;
		Object     key;

		keyIterator = this.keySet().iterator();
		while ( keyIterator.hasNext() ) {
			key = keyIterator.next();
			keyList = (List) storeMap.get(key);
			ClientLog.println(new String[] {
				"HA> key ", key.toString() });

			if (keyList == null) {
				ClientLog.println("HA> val: NULL?");
				continue;
			}

			Object hashObject;
			Iterator valIterator;
			StringBuffer valBuf = new StringBuffer("HA> val: ");
			boolean insertComma = false;

			valIterator = keyList.iterator();
			while (valIterator.hasNext()) {
				hashObject = valIterator.next();
				if (insertComma) {
					valBuf.append(",");
				}
				valBuf.append(hashObject.toString());
				insertComma = true;
			}
			ClientLog.println(valBuf.toString());
		}
	}

} // class HashArray
