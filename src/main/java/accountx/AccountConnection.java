/*
 * Connects the app to a remote account service through an Android bound service, and offers
 * adding, removing and listing of the app's accounts. The constructor loads a cached block list
 * and posts the first step to ConnectionHandler. That step reads the stored account services,
 * checks their signatures in the background, submits the survivors to a server check, and then
 * binds to the first candidate that accepts. Every connection step runs as a message on the
 * supplied looper, and outcomes reach the caller's ConnectionCallback through ActionHandler on the
 * same looper. Account-change broadcasts are mirrored into ImplementHolder.implement when one is
 * set, and release() unbinds and stops listening.
 */
package accountx;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.sso.AccountServiceStore;
import com.qihoo360.accounts.sso.BackgroundTask;
import com.qihoo360.accounts.sso.svc.ImplementHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 帐号SDK客户端类，与帐号服务建立连接，实现“添加帐号”、“删除帐号”、“获取帐号列表”功能，
 * 使用完毕后调用release()关闭连接
 * @see #attachAccount(Account2)
 * @see #release()
 */
public class AccountConnection
{
    private static final String TAG = "ACCOUNT"
            + AccountConnection.class.getSimpleName();

    /**
     * Receives account-change broadcasts forwarded by eventRegistry and mirrors them into
     * ImplementHolder.implement. It does nothing until bound is true, and nothing when no
     * implement is set.
     */
    private final ProgressListener accountListener = new ProgressListener()
    {
        // Finds the account whose hashCode equals the hash carried by the broadcast. It fetches
        // the current remote list with sync false, so no user-info refresh is started. It returns
        // null when the service is missing, the availability probe fails, or no account matches. A
        // RemoteException surfaces as a RuntimeException, which onProgress catches.
        private Account2 findAccount(int hash)
        {
            Account2[] accountArray = loadAccounts(false);

            if (accountArray == null)
            {
                return null;
            }

            for (int i = 0; i < accountArray.length; i++)
            {
                if (accountArray[i].hashCode() == hash)
                {
                    return accountArray[i];
                }
            }

            return null;
        }

        // Rebuilds the mirror from scratch. Every account the implement currently holds is
        // removed, then the deduplicated remote list is added back. A change whose account can no
        // longer be found therefore still leaves the mirror matching the service.
        private void resyncAccounts()
        {
            if(ImplementHolder.implement == null){
                return ;
            }
            //移除现有帐号数据
            Account2[] accounts = ImplementHolder.implement
                    .getAccounts(AccountConnection.this.context);
            if(accounts != null && accounts.length > 0){
                for(int i = 0; i < accounts.length; i++){
                    ImplementHolder.implement.removeAccount(AccountConnection.this.context, accounts[i]);
                }
            }
           
            //再执行添加
            accounts = loadAccounts(false);
            if (accounts != null && accounts.length > 0){
                for(int i = 0;  i < accounts.length; i++){
                    ImplementHolder.implement.addAccount(AccountConnection.this.context, accounts[i]);
                }
            }
        }

        @Override
        public void onProgress(int type, int hash)
        {
            if (!AccountConnection.this.bound)
            {
                return;
            }
            if(ImplementHolder.implement == null){
                return ;
            }
            try
            {
                // Types 1 and 3 add the account that carries the hash and type 2 removes it. Any
                // other value, including the 0 used when the broadcast has no reason extra, is
                // ignored.
                switch (type)
                {
                case 1:
                    ImplementHolder.implement
                            .addAccount(AccountConnection.this.context, findAccount(hash));
                    break;
                case 2:
                    Account2 changed = findAccount(hash);

                    // The account is no longer in the remote list, so its hash cannot be matched
                    // to an object to remove, and the whole mirror is resynchronized instead.
                    if (changed == null)
                    {
                        resyncAccounts();
                        return;
                    }
                    ImplementHolder.implement
                            .removeAccount(AccountConnection.this.context, changed);
                    break;
                case 3:
                    ImplementHolder.implement
                            .addAccount(AccountConnection.this.context, findAccount(hash));
                    break;
                default:
                    return;
                }
                
            }
            catch (Exception e)
            {
            }

        }

        @Override
        public void onFinished(long sn)
        {

        }
    };
    /**
     * Receives the server's verdict on the services sent by serializeAccounts. It keeps the
     * accountsById entries that isBlocked does not flag and persists them through AccountCache. A
     * null list leaves the cache unchanged, and errors are ignored. The result does not change the
     * bind already in progress, which has already used pendingAccounts.
     */
    private final ServerRequest.RequestListener checkListener = new ServerRequest.RequestListener()
    {
        @Override
        public void onSuccess(List<ItemInfo> list)
        {
            if (list == null)
            {
                return;
            }

            List<ServiceCache.ServiceEntry<AccountServiceInfo>> accounts = AccountConnection.this.filterAccounts(AccountConnection.this.accountsById, list);

            AccountCache.saveAccounts(AccountConnection.this.context,
                    accounts);
        }

        @Override
        public void onError(int type, int code, String message)
        {

        }
    };
    /**
     * Passed to the remote registerCallback. Any onResult is logged and treated as an
     * authorization failure, and onData counts as success. Both outcomes are posted to
     * messageHandler, so the follow-up runs on the looper thread rather than on a binder thread.
     */
    private final NoopAuthCallback authCallback = new NoopAuthCallback()
    {

        @Override
        public void onResult(int type, int code, String json)
        {
            AccountConnection.this.reportLog("authClient", "authClient", json);
            AccountConnection.this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_AUTH_ERROR)
                    .sendToTarget();
        }

        @Override
        public void onData(Bundle bundle)
        {
            AccountConnection.this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_AUTH_DONE)
                    .sendToTarget();
        }
    };
    private final Context context;
    private final Looper looper;
    private final ConnectionCallback callback;
    private final AccountConfig config;
    private final AccountServiceStore accountStore;

    /**
     * Binder callbacks arrive on the main thread, so they are forwarded to messageHandler and all
     * connection handling stays on the supplied looper.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName component,
                IBinder nativeBinder)
        {
            AccountConnection.this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_BINDER_CONNECTED,
                            nativeBinder)
                    .sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName component)
        {
            // Cleared right away, so reports made after the drop are no longer attributed to the
            // lost service.
            AccountConnection.this.boundComponent = null;
            AccountConnection.this.messageHandler
                    .obtainMessage(
                            ConnectionHandler.MSG_SERVICE_DISCONNECTED)
                    .sendToTarget();
        }
    };
    private final AccountEventRegistry eventRegistry;
    
    /**
     * Delivers outcomes to the caller's ConnectionCallback on the supplied looper. MSG_ERROR
     * carries one of the ERR_ codes in arg1.
     */
    @SuppressLint("HandlerLeak")
	private class ActionHandler extends Handler
    {
        static final int MSG_CONNECTED = 1;
        static final int MSG_DISCONNECTED = 2;
        static final int MSG_ERROR = 3;
        static final int ERR_CONNECT_FAILED = 20013;
        static final int ERR_NO_INTERFACE = 20014;
        static final int ERR_AUTH_FAILED = 20022;

        ActionHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_CONNECTED:
                callback.onConnected();
                break;
            case MSG_DISCONNECTED:
                callback.onDisconnected();
                break;
            case MSG_ERROR:
                callback.onError(msg.arg1);
                break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Holds the service entry used by the last successful bindService. It is null when the in-app
     * fallback component was bound, and after a disconnect. reportLog attaches it to every error
     * report.
     */
    private ServiceCache.ServiceEntry<AccountServiceInfo> boundComponent = null;
    private final Intent serviceIntent;
    private final ActionHandler actionHandler;
    private final ConnectionHandler messageHandler;
    /**
     * Holds the services that passed the signature and permission checks, keyed by the
     * String.hashCode of the package name. That same key is sent to the server as appId.
     * checkAccounts rebuilds the map on each run.
     */
    private HashMap<Integer,ServiceCache.ServiceEntry<AccountServiceInfo>> accountsById;
    /**
     * Holds the entries of accountsById whose package is not on the black list. tryBindService
     * tries these candidates in cached mode. The field stays null until checkAccounts has run.
     */
    private List<ServiceCache.ServiceEntry<AccountServiceInfo>> pendingAccounts;
    /**
     * Filled from AccountCache in the constructor and keyed by package name. checkAccounts reports
     * a package found here as "black" and leaves it out of binding.
     */
    private final Map<String, SignedPackageInfo> blackList = new HashMap<String, SignedPackageInfo>();

    /**
     * 是否已经连接到服务
     */
    private boolean bound;

    /**
     * 远程服务对象
     */
    private AccountManager2 accountService;

    /**
     * 同步服务端用户信息
     */
    private UserInfoRequester syncer;

    /**
     * Runs the connection sequence in order on the looper. Load and verify comes first, then bind,
     * then binder connected, then register the auth client, then auth done or auth error. A
     * service disconnect can arrive at any point after binding.
     */
    @SuppressLint("HandlerLeak")
	private class ConnectionHandler extends Handler
    {
        static final int MSG_BINDER_CONNECTED = 11;
        static final int MSG_SERVICE_DISCONNECTED = 12;
        static final int MSG_BIND_ACCOUNT_SERVICE = 1;
        static final int MSG_LOAD_AND_SYNC_ACCOUNTS = 21;
        static final int MSG_REGISTER_AUTH_CLIENT = 22;
        static final int MSG_AUTH_ERROR = 23;
        static final int MSG_AUTH_DONE = 24;

        ConnectionHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_BINDER_CONNECTED:
                AccountConnection.this.onBinderConnected((IBinder) msg.obj);
                break;
            case MSG_SERVICE_DISCONNECTED:
                AccountConnection.this.handleDisconnect();
                break;
            case MSG_BIND_ACCOUNT_SERVICE:
                AccountConnection.this.bindSafely();
                break;
            case MSG_LOAD_AND_SYNC_ACCOUNTS:
                AccountConnection.this.loadAndSyncAccounts();
                break;
            case MSG_REGISTER_AUTH_CLIENT:
                AccountConnection.this.registerAuthClient();
                break;
            case MSG_AUTH_ERROR:
                AccountConnection.this.onAuthError();
                break;
            case MSG_AUTH_DONE:
                AccountConnection.this.onAuthDone();
                break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The application context is kept so the connection never holds on to an activity. The
     * broadcast receiver is registered at once, but the first connection step is only posted, so
     * it runs later on the looper thread.
     */
    public AccountConnection(Context context, ConnectionCallback callback,
            Looper looper)
    {
        this.context = context.getApplicationContext();

        this.looper = looper;
        this.callback = callback;
        this.config = AccountConfig.getInstance();

        this.accountStore = new AccountServiceStore(
                this.context);
        this.eventRegistry = new AccountEventRegistry(this.context,
                accountListener);
        this.serviceIntent = new Intent(
                "com.qihoo360.accounts.action.START_SERVICE");
        this.serviceIntent.putExtra("sdk_version", 2);
        this.actionHandler = new ActionHandler(looper);
        this.messageHandler = new ConnectionHandler(looper);

        // Loaded synchronously before any message is handled, so checkAccounts can already consult
        // blackList.
        AccountCache.loadAccounts(this.context, blackList);

        // isCachedMode always returns true, so the verify step always runs before binding and the
        // else branch is never taken.
        if (isCachedMode())
        {
            this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_LOAD_AND_SYNC_ACCOUNTS)
                    .sendToTarget();
        }
        else
        {
            this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_BIND_ACCOUNT_SERVICE)
                    .sendToTarget();
        }
    }

    /**
     * Builds the JSON for the server check, with one AppSignature per entry. Each carries the
     * first signature hash of the package, the map key as appId, the package name, and the service
     * version as a string. Entries whose package yields no hash are skipped, so three entries with
     * one unsigned package produce a two-element array.
     */
    private String serializeAccounts(HashMap<Integer,ServiceCache.ServiceEntry<AccountServiceInfo>> accounts)
    {
        Iterator<Integer> it = accounts.keySet().iterator();
        List<AppSignature> list = new ArrayList<AppSignature>();

        while (it.hasNext())
        {
            int hashCode = it.next();
            ServiceCache.ServiceEntry<AccountServiceInfo> info = accounts.get(hashCode);
            AppSignature data = new AppSignature();
            String[] hashes = PackageSignatures.getSignatureHashes(this.context, info.service.packageName);

            if (hashes != null && hashes.length > 0)
            {
                data.signature = hashes[0];
                data.appId = hashCode;
                data.packageName = info.service.packageName;
                data.version = Integer.toString(info.service.svcVersion);
                list.add(data);
            }
        }

        return AppSignature.toJsonArray(list);
    }

    /**
     * Keeps the entries that isBlocked does not flag against confirmList. The order follows
     * HashMap iteration, not the order in which the services were found.
     */
    private ArrayList<ServiceCache.ServiceEntry<AccountServiceInfo>> filterAccounts(HashMap<Integer,ServiceCache.ServiceEntry<AccountServiceInfo>> accounts,
    		List<ItemInfo>confirmList)
    {
        Iterator<Integer> it = accounts.keySet().iterator();
        ArrayList<ServiceCache.ServiceEntry<AccountServiceInfo>> newAccounts = new ArrayList<ServiceCache.ServiceEntry<AccountServiceInfo>> ();

        while (it.hasNext())
        {
            int hashCode = it.next();
            ServiceCache.ServiceEntry<AccountServiceInfo> account = accounts.get(hashCode);

            if (!isBlocked(account, confirmList))
            {
                newAccounts.add(account);
            }
        }

        return newAccounts;
    }

    /**
     * Wraps the binder as an AccountManager2. If the result is null, ERR_NO_INTERFACE is reported
     * and connecting stops. Because isAuthSupported always returns true, the next step is
     * registering authCallback, so onConnected is delivered only after the service answers that
     * registration.
     */
    private final void onBinderConnected(IBinder nativeBinder)
    {
        try
        {
            this.accountService = AccountManager2.Stub.asInterface(nativeBinder);
        }
        catch (Throwable t)
        {

        }

        if (this.accountService == null)
        {
            this.actionHandler
                    .obtainMessage(ActionHandler.MSG_ERROR,
                            ActionHandler.ERR_NO_INTERFACE, 0)
                    .sendToTarget();

            return;
        }

        Message message;

        if (isAuthSupported())
        {
            message = this.messageHandler
                    .obtainMessage(ConnectionHandler.MSG_REGISTER_AUTH_CLIENT);
        }
        else
        {
            message = this.actionHandler.obtainMessage(ActionHandler.MSG_CONNECTED);
        }

        message.sendToTarget();
    }

    /**
     * Sends one error report tagged with the call name, type and detail, attributed to
     * boundComponent, which may be null.
     */
    private void reportLog(String call, String type, String detail)
    {
        ErrorResult item = new ErrorResult(this.boundComponent,
                type, detail);
        ErrorReporter.reportSso(this.context, call, item);
    }

    /**
     * Sorts each candidate service into one of four outcomes. A failed signature check is recorded
     * as "sign", and a verified package lacking flag1 is recorded as "permission". The rest go
     * into accountsById, and also into pendingAccounts unless black-listed, which is recorded as
     * "black". Both collections are replaced, not merged, and all recorded failures go out in one
     * "auth" report.
     */
    private final void checkAccounts(List<ServiceCache.ServiceEntry<AccountServiceInfo>> accounts)
    {
        this.pendingAccounts = new ArrayList<ServiceCache.ServiceEntry<AccountServiceInfo>>();
        this.accountsById = new HashMap<Integer,ServiceCache.ServiceEntry<AccountServiceInfo>>();

        Iterator<ServiceCache.ServiceEntry<AccountServiceInfo>> it = accounts.iterator();
        JsonResultList list = new JsonResultList();

        while (it.hasNext())
        {
            ServiceCache.ServiceEntry<AccountServiceInfo> info = it.next();
            String packageName = info.component.getPackageName();
            SignatureVerifier verifier = new SignatureVerifier(packageName);
            RequestResult item = null;

            if (!verifier.verify(this.context))
            {
                item = new RequestResult(info, "sign");
            }
            else
            {
                ValidatorInfo sign = verifier.getInfo();

                if (!sign.hasFlag1())
                {
                    item = new RequestResult(info, "permission");
                }
                else
                {
                    // Uses the same key that serializeAccounts sends as appId and isBlocked
                    // matches against.
                    int packageHashCode = packageName.hashCode();
                    this.accountsById.put(packageHashCode, info);

                    if (!this.blackList.containsKey(packageName))
                    {
                        this.pendingAccounts.add(info);
                    }
                    else
                    {
                        item = new RequestResult(info, "black");
                    }
                }
            }

            if (item != null)
            {
                list.add(item);
            }
        }

        if (list.hasItems())
        {
            ErrorReporter.reportSso(this.context, "auth", list);
        }
    }

    /**
     * True when the server grants the service (the low bit, as in its signature file's flags):
     * filterAccounts keeps the others, which are saved and read back as the black list.
     */
    private boolean isBlocked(ServiceCache.ServiceEntry<AccountServiceInfo> account,
    		List<ItemInfo> confirmList)
    {
        // Matches a server item by the String.hashCode of the package name, the appId that
        // serializeAccounts sent.
        int packageHashCode = account.service.packageName.hashCode();

        // Only the first item with a matching id is examined. If it fails hasLowBit, the loop
        // breaks and any later item with the same id is ignored.
        for (int i = 0; i < confirmList.size(); i++)
        {
        	ItemInfo confirm = confirmList.get(i);

            if (packageHashCode != confirm.id)
            {
                continue;
            }

            if (ValidatorInfo.hasLowBit(confirm.flags))
            {
                return true;
            }

            break;
        }

        return false;
    }

    /**
     * Fetches the calling package's accounts, guarded by a one-second availability probe. It
     * returns null when there is no service or the probe fails, and a failed probe also unbinds. A
     * RemoteException is reported and rethrown as a RuntimeException. With sync true, each
     * returned account also starts a user-info refresh.
     */
    private Account2[] loadAccounts(boolean sync)
    {
        if (this.accountService == null)
        {
            return null;
        }

        if (!isServiceAvailable())
        {
            reportLog("getAccounts", "timeout", "Server\u54cd\u5e94\u8d85\u65f6");
            return null;
        }

        try
        {
            Account2[] accountArray = this.accountService
                    .getAccounts(this.context.getPackageName(), null);
            // dedupeAccounts may log accounts out on the service, so this read has side effects.
            accountArray = dedupeAccounts(accountArray);

            if (sync)
            {
                attachLoadedAccounts(accountArray);
            }

            return accountArray;
        }
        catch (RemoteException e)
        {
            reportLog("getAccounts", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 追号逻辑 去重
     */
    private Account2[] dedupeAccounts(Account2[] accounts)
    {
        // Null or empty input is returned unchanged. Otherwise only accounts on the default
        // platform can reach the result, so accounts on any other platform are always dropped.
        if (null == accounts || accounts.length < 1)
        {
            return accounts;
        }
        List <Account2> dedupeAccounts = new ArrayList<Account2>();

        for (int i = 0; i < accounts.length; i++)
        {
            if (accounts[i].getPlatform().equals("default_360"))
            {
                // Scans the later entries for the same username. On a match, the earlier account
                // is logged out on the service and dropped; reaching the end of the array keeps
                // it. For example, with A(u1), B(u2), C(u1) all on the default platform, A is
                // logged out and the result is B and C.
                for (int j = i + 1; j <= accounts.length; j++)
                {
                    if (j > accounts.length - 1)
                    {
                        dedupeAccounts.add(accounts[i]);
                        break;
                    }

                    if (accounts[j].username.equals(accounts[i].username))
                    {
                        this.removeAccount(accounts[i]);
                        break;
                    }
                }
            }
        }
        return dedupeAccounts.toArray(new Account2[dedupeAccounts
                .size()]);

    }

    /**
     * Starts one user-info request per account using its username, q and t, each with its own
     * AuthResultCallback. The syncer field keeps only the last requester created.
     */
    private final void attachLoadedAccounts(Account2[] accounts)
    {
        if (accounts == null || accounts.length <= 0)
        {
            return;
        }

        for (int i = 0; i < accounts.length; i++)
        {
            this.syncer = new UserInfoRequester(this.context,
                    this.config, new AuthResultCallback(accounts[i]));
            this.syncer.getUserInfo(accounts[i].username,
                    accounts[i].q, accounts[i].t);
        }
    }

    /**
     * Probes isAvailable on a single-thread executor, so a stalled binder call blocks the caller
     * for at most one second. A timeout, a remote exception or an interruption unbinds, posts
     * MSG_DISCONNECTED to the caller and returns false. The executor is shut down on every path.
     */
    private boolean isServiceAvailable()
    {
        if (this.accountService == null)
        {
            return false;
        }

        ExecutorService executor = Executors.newFixedThreadPool(1);
        Callable<Boolean> call = new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws RemoteException {
                return accountService.isAvailable();
            }
        };
        Future<Boolean> future = executor.submit(call);
        boolean response = false;

        try
        {
            response = future.get(1L, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            executor.shutdownNow();
            unbindService();
            actionHandler.obtainMessage(
                            ActionHandler.MSG_DISCONNECTED)
                    .sendToTarget();

            return false;
            
        }
        finally
        {

            executor.shutdownNow();
        }

        return response;
    }

    /**
     * Always returns true, so both the constructor and tryBindService take the cached-service
     * path.
     */
    private static boolean isCachedMode()
    {
        return true;
    }

    /**
     * Always returns true, so a connected binder always goes through registerAuthClient before the
     * caller hears onConnected.
     */
    private static boolean isAuthSupported()
    {
        return true;
    }

    /**
     * With no stored services, verification is skipped and the bind step is posted directly.
     * Otherwise checkAccounts runs off the looper, and on completion the server check is started
     * and binding is posted, regardless of what the check later returns.
     */
    private final void loadAndSyncAccounts()
    {
        final List<ServiceCache.ServiceEntry<AccountServiceInfo>> accounts = accountStore.loadServices();

        if (accounts == null || accounts.size() <= 0)
        {
            messageHandler
                    .obtainMessage(ConnectionHandler.MSG_BIND_ACCOUNT_SERVICE)
                    .sendToTarget();

            return;
        }

        new BackgroundTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... unusedParams)
            {
                AccountConnection.this.checkAccounts(accounts);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Assumes checkAccounts has run, since it replaced accountsById before this
                // completion step.
                if (AccountConnection.this.accountsById.size() > 0)
                {
                    new ServerRequest(
                            AccountConnection.this.context,
                            AccountConnection.this.config, checkListener)
                            .check(AccountConnection.this
                                    .serializeAccounts(AccountConnection.this.accountsById));
                }

                AccountConnection.this.messageHandler
                        .obtainMessage(
                                ConnectionHandler.MSG_BIND_ACCOUNT_SERVICE)
                        .sendToTarget();
            }
        }.execute(new Void[0]);
    }

    /**
     * Does nothing when already bound. A failed bind reports ERR_CONNECT_FAILED and leaves bound
     * false, so a later attempt can retry. bound becomes true once bindService accepts, before
     * onServiceConnected arrives.
     */
    private final void bindAccountService()
    {
        if (this.bound)
        {
            return;
        }

        boolean success = tryBindService();

        if (!success)
        {
            this.actionHandler
                    .obtainMessage(ActionHandler.MSG_ERROR,
                            ActionHandler.ERR_CONNECT_FAILED, 0)
                    .sendToTarget();

            return;
        }

        this.bound = true;
    }

    /**
     * Asks ServiceSelector for candidates one at a time until bindService succeeds or the selector
     * returns null. That null causes one last attempt on this app's own AccountService component.
     * With candidates X and Y where X fails and Y binds, one failure is reported and
     * boundComponent becomes Y. Failures are collected and sent together as one "bind" report.
     */
    private boolean tryBindService()
    {
        List<ServiceCache.ServiceEntry<AccountServiceInfo>> list = null;

        if (isCachedMode())
        {
            list = this.pendingAccounts;
        }
        else
        {
            list = accountStore.loadServices();
        }

        ServiceSelector selector = new ServiceSelector(context, list, new ArrayList<String>());
        JsonResultList failedInfoList = new JsonResultList();
        ServiceCache.ServiceEntry<AccountServiceInfo> entry = null;
        ComponentName component=null;
        boolean success = false;

        do
        {
            entry = selector.pickNext();
            component = null;

            if (entry != null)
            {
                component = entry.component;
            }
            
            // A candidate in another package is first started as user 0 through an "am
            // startservice" shell command, and any failure is ignored.
            if (component != null
                    && !context.getPackageName().equals(
                            component.getPackageName()))
            {
                String pkg = component.getPackageName();
                String[] cmd = new String[] { "am", "startservice", "--user",
                        "0", "-n", pkg + "/" + component.getClassName() };

                try
                {
                    Runtime.getRuntime().exec(cmd);
                }
                catch (Throwable ignored)
                {
                }
            }

            if (component == null)
            {
                component = new ComponentName(
                        context.getPackageName(),
                        "com.qihoo360.accounts.sso.svc.AccountService");
            }

            this.serviceIntent.setComponent(component);

            try
            {
                success = context.bindService(serviceIntent,
                        serviceConnection, Context.BIND_AUTO_CREATE);

                if (!success)
                {
                    RequestResult info = new RequestResult(entry,
                            "unknow_bind_error");
                    failedInfoList.add(info);
                }
                else
                {
                    // entry is null for the in-app fallback, so boundComponent is cleared in that
                    // case.
                    this.boundComponent = entry;
                }
            }
            catch (Exception e)
            {
                RequestResult info = new RequestResult(entry, e.getMessage());
                failedInfoList.add(info);
                success = false;
            }
        } while (entry != null && !success);

        if (failedInfoList.hasItems())
        {
            ErrorReporter.reportSso(this.context, "bind", failedInfoList);
        }

        return success;
    }

    /**
     * Does nothing unless bound. accountService and bound are cleared before unbinding, so calls
     * made from then on find no service. Unbind exceptions are ignored.
     */
    private final void unbindService()
    {
        if (!bound)
        {
            return;
        }

        this.accountService = null;
        this.bound = false;

        try
        {
            this.context.unbindService(this.serviceConnection);
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Any exception from binding is swallowed so the looper thread keeps running. In that case the
     * caller receives no callback for the attempt.
     */
    private final void bindSafely()
    {
        try
        {
            bindAccountService();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Unbinds so that bound no longer blocks a later bindAccountService, then tells the caller.
     */
    private final void handleDisconnect()
    {
        unbindService();
        this.actionHandler
                .obtainMessage(ActionHandler.MSG_DISCONNECTED)
                .sendToTarget();
    }

    /**
     * Registers authCallback under this app's package, and the answer arrives later on
     * authCallback. A RemoteException is logged and reported as ERR_AUTH_FAILED. If accountService
     * is null, nothing is sent and the caller receives no callback.
     */
    private final void registerAuthClient()
    {
        if (this.accountService == null)
        {
            return;
        }

        try
        {
            String packageName = this.context.getApplicationInfo().packageName;
            this.accountService.registerCallback(packageName,
                    this.authCallback);
        }
        catch (RemoteException e)
        {
            reportLog("authClient", "authClient", e.getMessage());

            this.actionHandler
                    .obtainMessage(ActionHandler.MSG_ERROR,
                            ActionHandler.ERR_AUTH_FAILED, 0)
                    .sendToTarget();
        }
    }

    private final void onAuthDone()
    {
        this.actionHandler.obtainMessage(ActionHandler.MSG_CONNECTED)
                .sendToTarget();
    }

    /**
     * Reported with ERR_CONNECT_FAILED, so callers see the same code as for a bind failure.
     */
    private final void onAuthError()
    {
        this.actionHandler
                .obtainMessage(ActionHandler.MSG_ERROR,
                        ActionHandler.ERR_CONNECT_FAILED, 0)
                .sendToTarget();
    }

    /**
     * Unbinds first, which clears bound. Any broadcast arriving before the receiver is
     * unregistered is then ignored by onProgress.
     */
    public final void release()
    {
        unbindService();
        this.eventRegistry.unregister();
        accountStore.close();
    }

    /**
     * 添加帐号
     * @param account 添加的帐号信息
     * @return 服务端添加结果
     * @exception IllegalArgumentException 当account=null时，抛出该异常
     */
    public boolean attachAccount(Account2 account)
    {
        if(account == null){
            throw new IllegalArgumentException("account is null");
        }
        
        // Accounts on any other platform return false without touching the mirror or the service.
        if (!account.getPlatform()
                .equals("default_360"))
        {
            return false;
        }

        
        // The mirror is updated before the service is checked. It keeps the account even when the
        // method then returns false because the service is absent or times out.
        if(ImplementHolder.implement != null){
            ImplementHolder.implement.addAccount(this.context, account);
        }

        if (this.accountService == null)
        {
            return false;
        }

        if (!isServiceAvailable())
        {
            reportLog("attachAccount", "timeOut", "\u6dfb\u52a0\u5e10\u53f7\u8d85\u65f6");
            return false;
        }

        try
        {
            // Returns the service's verifyAccount answer.
            return this.accountService.verifyAccount(account,
                    this.context.getPackageName(), null);
        }
        catch (RemoteException e)
        {
            reportLog("attachAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除帐号
     * @param account 删除的帐号信息
     * @return 服务端删除结果
     * @exception IllegalArgumentException 当account=null时，抛出该异常
     */
    public boolean detachAccount(Account2 account)
    {
        if(account == null){
            throw new IllegalArgumentException("account is null");
        }

        // The mirror removal happens first, whatever the service outcome. Unlike attachAccount,
        // accounts on any platform are accepted.
        if(ImplementHolder.implement != null){
            ImplementHolder.implement
                    .removeAccount(this.context, account);
        }

        if (this.accountService == null)
        {
            return false;
        }

        if (!isServiceAvailable())
        {
            reportLog("detachAccount", "timeOut", "\u5220\u9664\u5e10\u53f7\u8d85\u65f6");
            return false;
        }

        try
        {
            return this.accountService.removeAccount(account,
                    this.context.getPackageName(), null);
        }
        catch (RemoteException e)
        {
            reportLog("detachAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取帐号列表
     * @return 帐号列表
     */
    public Account2[] getAccounts()
    {
        // Passes sync true, so each returned account also starts a user-info refresh. That refresh
        // may later replace the account through attachAccount and detachAccount.
        return loadAccounts(true);
    }

    /**
     * Logs the account out on the service, whereas detachAccount calls removeAccount. It leaves
     * the mirror untouched and returns quietly when the service is missing or times out.
     * dedupeAccounts and retryable user-info errors use it.
     */
    public final void removeAccount(Account2 account)
    {
        if(account == null){
            throw new IllegalArgumentException("account is null");
        }
        
        if (this.accountService == null)
        {
            return;
        }

        if (!isServiceAvailable())
        {
            reportLog("removeAccount", "timeOut", "\u5220\u9664\u5e10\u53f7\u8d85\u65f6");
            return;
        }

        try
        {
            this.accountService.logout(account,
                    this.context.getPackageName(), null);
        }
        catch (RemoteException e)
        {
            reportLog("removeAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles the user-info result for the one account it was created for in attachLoadedAccounts.
     */
    private class AuthResultCallback implements TokenCallback
    {
        private Account2 account;

        public AuthResultCallback(Account2 account)
        {
            this.account = account;
        }

        /**
         * Fills a missing secMobile from the stored account and sets openId by account type. It
         * then builds a new Account2, and if isUpdatedFrom reports a change, adds the new account
         * before detaching the old one. RuntimeExceptions from remote failures are swallowed.
         */
        private final void handleAuthResult(TokenInfo token)
        {
            if (token == null)
            {
                return;
            }

            if (TextUtils.isEmpty(token.secMobile))
            {
                token.secMobile = account.getSecMobile();
            }

            adjustAccountName(token);

            Account2 newAccount = token.toLoginResult();

            if (this.account.isUpdatedFrom(newAccount))
            {
                try
                {
                    AccountConnection.this.attachAccount(newAccount);
                    AccountConnection.this.detachAccount(this.account);
                }
                catch (RuntimeException e)
                {

                }
            }
        }

        // 帐号类型 2、1、3 分别以邮箱、手机号、用户名作为帐号名
        private void adjustAccountName(TokenInfo token)
        {

            // openId is replaced only when the stored username differs from the token's value for
            // that type and the value is not empty. For example, a type 1 account named a whose
            // token has secMobile m gets openId m. If secMobile equals a or is empty, openId is
            // left unchanged.
            if (account.getAccountType() == 2
                    && !this.account.username.equals(token.loginEmail))
            {
                if (!TextUtils.isEmpty(token.loginEmail))
                {
                    token.openId = token.loginEmail;
                }
            }
            else if (account.getAccountType() == 1
                    && !this.account.username.equals(token.secMobile))
            {
                if (!TextUtils.isEmpty(token.secMobile))
                {
                    token.openId = token.secMobile;
                }
            }
            else if (account.getAccountType() == 3
                    && !this.account.username.equals(token.username)
                    && !TextUtils.isEmpty(token.username))
            {
                token.openId = token.username;
            }
        }

        @Override
        public void onSuccess(TokenInfo tokenInfo)
        {
            handleAuthResult(tokenInfo);
        }

        /**
         * A retryable failure logs the account out on the service, and any failure of that call is
         * ignored.
         */
        @Override
        public void onRetryableError(int type, int errNo, String errMsg)
        {
            try
            {
                AccountConnection.this.removeAccount(account);
            }
            catch (RuntimeException e)
            {

            }
        }

        @Override
        public void onMessage(String data)
        {

        }

        @Override
        public void onError(int type, int errNo, String errMsg)
        {
        }
    }
}
