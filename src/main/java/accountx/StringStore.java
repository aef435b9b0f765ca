/*
 * Keeps a single string in its own preferences file. encode and decode pass the value through
 * unchanged and are protected hooks a subclass can override.
 */
package accountx;

import android.content.Context;

public class StringStore extends PrefStore<String>
{
    public StringStore(Context ctx) {
        super(ctx, "b8c1d9da264643206fbf9e400330bf");
    }

    protected String getItemKey() {
        return "c2qa0v26oe2fa1oq4vzisx7xw";
    }

    protected String encode(String s) {
        return s;
    }

    protected String decode(String s) {
        return s;
    }

    protected String serialize(String obj) {
        return encode(obj);
    }

    protected String deserialize(String s) {
        return decode(s);
    }
}
