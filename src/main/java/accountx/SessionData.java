/*
 * Holds one account, the package names tied to it and up to 64 cached key/value entries. A session
 * is built fresh from an account and one package, or from stored JSON, where a package is kept
 * only if it is installed now with the stored uid; toJson writes the same shape back. The entries
 * queue is ordered by timestamp, so poll removes the oldest when the cap is hit, and getValue
 * moves a read entry to newest. Two sessions are equal when their accounts are.
 */
package accountx;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 一个账号信息，以及它关联的包名和缓存数据
 * 
 *
 */
class SessionData {

	private Account2 account;

	/**
	 * 64 is only the initial capacity of an unbounded queue; loadEntries and putEntry enforce the
	 * cap by polling.
	 */
	private final PriorityBlockingQueue<CacheEntry> entries = new PriorityBlockingQueue<CacheEntry>( 64 );

	// 支持的app, 对应的package信息, 可根据包名反查上面json保存的uid，如果能匹配还是同一个app
	private final ArrayList<String> packages;

	// 用账号和一个包名创建会话
	public SessionData(Account2 account, String pack) {
		this.account = account;
		this.packages = new ArrayList<String>();
		if ( !TextUtils.isEmpty( pack ) ) {
			packages.add( pack );
		}
	}

	/**
	 * For example a stored {"pkg":"a.b","uid":10123} survives only if a.b is installed with uid
	 * 10123; after a reinstall with a new uid, or with a null list, it is dropped. The HashSet
	 * removes duplicate names.
	 */
	public SessionData(List<PackageInfo> installedPackages, JSONObject obj) {
		account = new Account2( obj );
		JSONArray jsonData = obj.optJSONArray( "userdata" );
		loadEntries( jsonData );

		Set<String> validPackages = new HashSet<String>();
		JSONArray jsonPkg = obj.optJSONArray( "packages" );
		if ( jsonPkg != null ) {
			for ( int i = 0; i < jsonPkg.length(); i++ ) {
				JSONObject pobj = jsonPkg.optJSONObject( i );
				if ( pobj == null ) {
					continue;
				}
				String pack = pobj.optString( "pkg" );
				int uid = pobj.optInt( "uid" );
				if ( TextUtils.isEmpty( pack ) ) {
					continue;
				}
				if ( installedPackages == null ) {
					continue;
				}
				for ( PackageInfo pinfo : installedPackages ) {
					if ( pack.equals( pinfo.packageName ) && pinfo.applicationInfo != null && pinfo.applicationInfo.uid == uid ) {
						validPackages.add( pack );
						break;
					}
				}
			}
		}

		packages = new ArrayList<String>();
		packages.addAll( validPackages );
	}

	/**
	 * The queue's iteration order is not sorted, so the array is unordered; loading re-sorts by
	 * offering each entry.
	 */
	private JSONArray toJsonArray(PriorityBlockingQueue<CacheEntry> queue) throws JSONException {
		JSONArray array = new JSONArray();
		if ( queue == null ) {
			return array;
		}
		for ( CacheEntry e : queue ) {
			array.put(e.toJson());
		}
		return array;
	}

	private void loadEntries(JSONArray array) {
		if ( array == null ) {
			return;
		}

		for ( int i = 0; i < array.length(); i++ ) {
			// A malformed element is skipped; the loop after trims to 64 by dropping the oldest
			// timestamps.
			try {
				JSONObject obj = array.getJSONObject( i );
				CacheEntry e = new CacheEntry(obj);
				entries.offer( e );
			} catch (JSONException e) {
			}
		}
		while (entries.size() > 64) {
			entries.poll();
		}
	}

	public final Account2 getAccount() {
		return account;
	}


	/**
	 * Writes only packages found in installedPackages, each with its current uid, so a package
	 * uninstalled since then is dropped on the next load. installedPackages must not be null while
	 * this session has packages.
	 */
	public final JSONObject toJson(List<PackageInfo> installedPackages) {
		// A JSONException leaves the object with whatever was written before it.
		JSONObject obj = account.toJson();
		try {
			obj.put( "userdata", toJsonArray( entries ) );
			JSONArray array = new JSONArray();
			for ( String pack : packages ) {
				for ( PackageInfo pinfo : installedPackages ) {
					if ( pack.equals( pinfo.packageName ) && pinfo.applicationInfo != null ) {
						JSONObject pobj = new JSONObject();
						pobj.put( "pkg", pack );
						pobj.put( "uid", pinfo.applicationInfo.uid );
						array.put( pobj );
					}
				}
			}
			obj.put( "packages", array );
		} catch (JSONException e) {
		}
		return obj;
	}

	public final void setAccount(Account2 acc) {
		this.account = acc;
	}
	
	/**
	 * contains and remove match by key only, so an existing entry under the same key is replaced
	 * by one with the current time. At 64 entries the oldest is polled first, keeping the size at
	 * 64.
	 */
	public void putEntry(String key, String value) {
		CacheEntry e = new CacheEntry( key, value );
		if(entries.contains(e)){
			entries.remove(e);
		}
		if (entries.size() >= 64) {
			entries.poll();
		}
		entries.offer(e);
	}
	
	public final boolean containsPackage(String pack){
		if(!TextUtils.isEmpty(pack)){
			for(int i=0;i<packages.size();i++){
				String p = packages.get(i);
				if(p.equals(pack)){
					return true;
				}
			}
		}
		return false;
	}
	
	public final int getPackageCount(){
		return packages.size();
	}
	
	public final void addPackage(String pack){
		if(!TextUtils.isEmpty(pack)){
			if(!containsPackage(pack)){
				packages.add(pack);
			}
		}
	}
	
	/**
	 * Removes the first matching name and returns true only when something was removed.
	 */
	public final boolean removePackage(String pack){
		if(!TextUtils.isEmpty(pack)){
			for(int i=0;i<packages.size();i++){
				String p = packages.get(i);
				if(p.equals(pack)){
					packages.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Linear scan by key; a hit is removed, touched and re-offered, because the queue does not
	 * reorder in place, which makes it the newest and the last to be evicted.
	 */
	public String getValue(String key) {
		if(key==null){
			return null;
		}
		
		CacheEntry entry = null;
		Iterator<CacheEntry> it = this.entries.iterator();
		while(it.hasNext()){
			CacheEntry e = it.next();
			if(key.equals(e.key)){
				entry = e;
				break;
			}
		}
		
		if (entry != null ) {
			//删掉再插入，刷新时间
			this.entries.remove(entry);
			entry.touch();
			this.entries.offer(entry);
			return entry.value;
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + account.hashCode();
		return result;
	}

	/**
	 * Compared by account only; a bare Account2 is compared against this session's account,
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		Account2 a1, a2;
		if(obj instanceof Account2){
			a1 = this.account;
			a2 = (Account2) obj;
		}else if(obj instanceof SessionData){
			SessionData session = (SessionData) obj;
			a1 = this.account;
			a2 = session.account;
		}else{
			return false;
		}
		return a1.equals(a2);
	}
}
