/*
 * A synchronized map from session id to session with a capacity bound. Putting at capacity evicts
 * the oldest inserted entry, and each read removes the entry it returns.
 */
package rennorix.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class FixSizeHashMap {
	private LinkedHashMap<String, HttpSession> hashMap = new LinkedHashMap<String, HttpSession>();
	private int size;

	public FixSizeHashMap(int size){
		this.size=size;
	}

	public synchronized void put(String key, HttpSession value) {
		// For example, with size 2 holding a and b, putting c evicts a, because LinkedHashMap
		// iterates in insertion order.
		if(hashMap.size() >= this.size){
			Set<String> keySet = hashMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			String firstKey = "";
			if(iterator.hasNext()){
				firstKey = iterator.next();
			}
			hashMap.remove(firstKey);
		}
		hashMap.put(key, value);
	}

	public synchronized HttpSession get(String key) {
		// A lookup is one-shot: a second get of the same key returns null.
		return hashMap.remove(key);
	}

	/**
	 * This is the live internal map; iterate it only while holding this object's lock, as
	 * ClearSessionManagerThread does.
	 */
	public LinkedHashMap getMap() {
		return hashMap;
	}
}
