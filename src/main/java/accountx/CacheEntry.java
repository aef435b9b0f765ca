/*
 * A string key/value pair stamped with its creation or last-touch time, stored as JSON under
 * "key", "value" and "timestamp". Equality and hash use only the key (equals also accepts a bare
 * String), while ordering compares timestamps, so in a priority queue the oldest entry sits at the
 * head.
 */
package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheEntry implements Comparable {
	public String key;
	public String value;
	public long timestamp;

	public CacheEntry(String key, String value) {
		this.key = key;
		this.value = value;
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Missing fields read as "" and 0, so such an entry sorts oldest.
	 */
	public CacheEntry(JSONObject obj) {
		if (obj == null )
			throw new RuntimeException("Invalid Parameter - JSONObject is null!");
		this.key = obj.optString("key");
		this.value = obj.optString("value");
		this.timestamp = obj.optLong("timestamp");
	}

	/**
	 * Timestamps 100 and 200 with different keys give -1; equal keys give 0 whatever the times.
	 */
	public int compareWith(CacheEntry e) {
		if (e == null) {
			return 1;
		}

		if (key.equals(e.key)) {
			return 0;
		}
		if (timestamp > e.timestamp) {
			return 1;
		} else if (timestamp == e.timestamp) {
			return 0;
		} else {
			return -1;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("key", key);
		obj.put("value", value);
		obj.put("timestamp", timestamp);
		return obj;
	}

	/**
	 * A queued entry must be removed before this and re-offered after, as the queue does not
	 * reorder in place.
	 */
	public void touch() {
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public int compareTo(Object obj) {
		return compareWith((CacheEntry) obj);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		CacheEntry e = null;
		if (obj instanceof CacheEntry) {
			e = (CacheEntry) obj;
			return this.key.equals(e.key);
		}else if (obj instanceof String) {
			String s = (String) obj;
			return this.key.equals(s);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.key.hashCode();
	}
	
	@Override
	public String toString() {
		return this.key + "/" + this.value;
	}
}
