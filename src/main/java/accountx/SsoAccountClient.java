/*
 * Single shared front end that owns one AccountConnection, wrapped in ServiceSession, and forwards
 * add, remove and list calls to it. The session is built on a separate thread under lock and runs
 * its messages on a dedicated HandlerThread. Calls made just after getInstance can therefore find
 * no session and return false or null. When the session is missing or has ended without being
 * ready, each call reports "unconnected", tears the session down and starts a new one, so a later
 * call can succeed.
 */
package accountx;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK帐号登录管理类（单例模式）
 */
public class SsoAccountClient
{
    private final String tag = "ACCOUNT.QihooSsoAPI";

    private Context context;
    private HandlerThread handlerThread;

    /**
     * Tracks connection callbacks. ready is true only between onConnected and a later error or
     * disconnect. bound becomes true on any callback and on reset, marking that the connection has
     * reported an outcome.
     */
    private class ServiceSession implements ConnectionCallback
    {
        private boolean bound;
        private boolean ready;
        private final AccountConnection client;

        ServiceSession(Context context, Looper looper)
        {
            this.client = new AccountConnection(context, this, looper);
        }

        @Override
        public void onError(int code)
        {
            this.bound = true;
            this.ready = false;
        }

        public boolean isReady()
        {
            return this.ready;
        }

        public void reset()
        {
            this.ready = false;
            this.bound = true;
        }

        public boolean isBound()
        {
            return this.bound;
        }

        AccountConnection getClient()
        {
            return client;
        }

        @Override
        public void onDisconnected()
        {
            this.bound = true;
            this.ready = false;
        }

        @Override
        public void onConnected()
        {
            this.bound = true;
            this.ready = true;
        }
    }

    /**
     * volatile so that public calls, which read it outside the lock, see the session published by
     * the initialization thread.
     */
    private volatile ServiceSession serviceHolder=null;

    /**
     * Used only as the monitor guarding creation and teardown of serviceHolder; its integer value
     * is never read.
     */
    private AtomicInteger lock = new AtomicInteger();
    private static SsoAccountClient instance = null;

    /**
     * The first call fixes the context until destroy(), and the context passed in later calls is
     * ignored.
     */
    public static synchronized SsoAccountClient getInstance(Context context) {
        if (instance == null){
            instance = new SsoAccountClient(context);
            Log.d("TAG","instance is null");
        } else {
            Log.d("TAG","instance is not null");
        }
        return instance;
    }

    private SsoAccountClient(Context context)
    {
        this.context = context;
        handlerThread = new HandlerThread("sso_account_thread");
        handlerThread.start();
        initConnection(context);
    }

    /**
     * Starts a new thread on each call. The null check under lock keeps a second initialization
     * from replacing an existing session. A failed construction leaves serviceHolder null, so the
     * next public call triggers another attempt.
     */
    private final void initConnection(final Context context)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    if (serviceHolder == null)
                    {
                        try
                        {
                            serviceHolder = new ServiceSession(context, handlerThread.getLooper());
                        }
                        catch (Exception e)
                        {
                            serviceHolder = null;
                        }
                    }
                }
            }
        }).start();
    }

    // 检查连接状态
    private final boolean isConnected()
    {
        return (this.serviceHolder != null) ? this.serviceHolder
                .isReady() : false;

    }

    /**
     * True when there is no session, or when the session has reported an outcome without being
     * ready. A session still waiting for its first callback has bound false and is left alone. &&
     * binds tighter than ||.
     */
    private final boolean needsReconnect()
    {
        return this.serviceHolder == null
                || this.serviceHolder.isBound()
                && !this.serviceHolder.isReady();
    }

    /**
     * Releases the connection, resets the session and drops it under lock, so initConnection
     * cannot interleave with the teardown.
     */
    public final void disconnect()
    {
        synchronized (lock)
        {
            if (this.serviceHolder != null
                    && this.serviceHolder.getClient() != null)
            {
                this.serviceHolder.getClient().release();
                this.serviceHolder.reset();
                this.serviceHolder = null;
            }
        }
    }

    // 添加新的账号
    /**
     * 添加新的账号
     * 
     * @param account 新账号信息
     * @return 连接就绪并已提交添加时为true
     */
    public final boolean attachAccount(Account2 account)
    {
        // result only tells whether the request reached a ready connection, and the inner boolean
        // is discarded. A connected call with an account on another platform still returns true.
        // An exception disconnects and returns false without starting a new session; the next call
        // then finds no session and reconnects.
        boolean result = false;

        try
        {
            if (isConnected())
            {
                this.serviceHolder.getClient().attachAccount(account);
                result = true;
            }

            if (!needsReconnect())
            {
                return result;
            }

            ErrorResult errorInfo = new ErrorResult(null,
                    "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25");
            ErrorReporter.reportSso(this.context, "attachAccount", errorInfo);

            disconnect();
            initConnection(this.context);

            return result;
        }
        catch (Exception e)
        {
            disconnect();
            result = false;
        }

        return result;
    }
    
    /**
     * Disconnects, stops the handler thread and clears the singleton, so the next getInstance
     * builds a fresh client with a new thread.
     */
    public final void destroy()
    { 	
    	disconnect();
    	if(handlerThread != null)
    	{
    		handlerThread.getLooper().quit();
    		handlerThread.quit();
    		handlerThread = null;
    	}
    	
        if(instance!=null)
        {
        	instance = null;
        }
    }

    // 删除帐号
    /**
     * 删除用户帐号
     * 
     * @param account 待删除帐号信息
     * @return 连接就绪并已提交删除时为true
     */
    public final boolean detachAccount(Account2 account)
    {
        // Follows the same pattern as attachAccount. true only means the removal reached a ready
        // connection, and the service's own answer is discarded.
        boolean result = false;

        try
        {
            if (isConnected())
            {
                this.serviceHolder.getClient().detachAccount(account);

                result = true;
            }

            if (!needsReconnect())
            {
                return result;
            }

            ErrorResult errorInfo = new ErrorResult(null,
                    "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25");
            ErrorReporter
                    .reportSso(this.context, "detachAccount", errorInfo);

            disconnect();
            initConnection(this.context);

            return result;

        }
        catch (Exception e)
        {
            disconnect();
            result = false;
        }

        return result;
    }

    /**
     * 获取用户帐号列表
     * 
     * @return 帐号列表
     */
    public final Account2[] getAccounts()
    {
        // Returns the remote list only when the connection is ready. It returns null when not
        // ready, when the availability probe fails inside, or on any exception, which also tears
        // the session down.
        Account2[] accounts = null;

        try
        {
            if (isConnected())
            {
                accounts = this.serviceHolder.getClient()
                        .getAccounts();
            }

            if (!needsReconnect())
            {
                return accounts;
            }

            ErrorResult errorInfo = new ErrorResult(null,
                    "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25");
            ErrorReporter
                    .reportSso(this.context, "getAccounts", errorInfo);

            disconnect();
            initConnection(this.context);

            return accounts;

        }
        catch (Exception e)
        {
            disconnect();
        }

        return null;
    }
}
