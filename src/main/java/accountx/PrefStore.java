package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps one value of type T in a private SharedPreferences file named by storageKey. Subclasses
 * supply the item key and the string conversion.
 */
public abstract class PrefStore<T>
{
    private String storageKey;
    private SharedPreferences prefs;

    public PrefStore(Context ctx, String storageKey) {
        this.storageKey = storageKey;
        this.prefs = ctx.getSharedPreferences(this.storageKey, Context.MODE_PRIVATE);
    }

    protected abstract String getItemKey();
    protected abstract String serialize(T obj);
    protected abstract T deserialize(String s);

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in the file, not only the item key.
        editor.clear();
        editor.commit();
    }

    public void save(T obj) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getItemKey(), serialize(obj));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public T load() {
        String jsonStr = prefs.getString(getItemKey(), "");
        // A missing or empty entry gives null without calling deserialize.
        if (TextUtils.isEmpty(jsonStr)) return null;
        return deserialize(jsonStr);
    }
}
