/*
 * Empty implementation of the AccountResponse binder stub, so subclasses override only the
 * callbacks they need.
 */
package accountx;

import android.os.Bundle;

public class NoopAuthCallback extends AccountResponse.Stub
{
	@Override
    public void onResult(int resultCode, int userdata, String message)
    {
    }

	@Override
    public void onData(Bundle data)
    {
    }
}
