/*
 * Listens for two account broadcasts and forwards them to a ProgressListener. An update passes its
 * reason and the changed account's hash to onProgress, and a cancellation passes its request
 * serial number to onFinished. The receiver is registered as soon as the object is built and stays
 * registered until unregister().
 */
package accountx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AccountEventRegistry
{
    private final Context context;
    private final ProgressListener listener;
    private final AccountUpdateReceiver receiver;

    public AccountEventRegistry(Context context,
            ProgressListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.receiver = new AccountUpdateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        filter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        // Registered without a handler, so onReceive runs on the main thread of the given
        // context's process.
        this.context.registerReceiver(this.receiver, filter);
    }

    /**
     * The exception is ignored, so a second call, made when the receiver is no longer registered,
     * does not throw.
     */
    public final void unregister()
    {
        try
        {
            this.context.unregisterReceiver(this.receiver);
        }
        catch (Exception e)
        {

        }
    }

    private class AccountUpdateReceiver extends BroadcastReceiver
    {
    	@Override
        public void onReceive(Context context, Intent intent)
        {
            // Any exception, including one thrown by the listener, is swallowed so it never leaves
            // onReceive.
            try
            {
                String action = intent.getAction();

                if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action))
                {
                    // A missing extra defaults to 0, a reason that onProgress ignores.
                    int reason = intent.getIntExtra(
                            "reason",
                            0);
                    int accountHash = intent.getIntExtra(
                            "key_accounts_changed_account",
                            0);

                    if (AccountEventRegistry.this.listener != null)
                    {
                        AccountEventRegistry.this.listener.onProgress(
                                reason, accountHash);
                    }
                }
                else if ("com.qihoo360.accounts.action.OPERATION_CANCELED"
                        .equals(action))
                {
                    long sn = intent.getLongExtra(
                            "request_sn", 0L);

                    if (AccountEventRegistry.this.listener != null)
                    {
                        AccountEventRegistry.this.listener
                                .onFinished(sn);
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
