/*
 * Drives number authentication over the cellular network: it fetches a signed config, pre-fetches
 * an access code over a requested cellular network, and exchanges that code for a login or a
 * number-verification result. All state lives in static fields shared by every thread: the config,
 * appId, access codes, trace ids, credentials and one-shot callbacks. The public entry points
 * init, startPreLogin and startVerify start the work. dispatchNetworkRequest checks the SIM,
 * mobile data and connectivity, then requests a cellular network and routes by request type once
 * that network is available. Results travel as Message objects whose what code ResultHandler maps
 * to the matching callback, so init must run first to set the credentials, the handler and the app
 * context.
 */
package accountx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证处理类：获取配置、预取号、登录及号码验证
 */
public class VerifyManager {
    /**
     * Written only inside the synchronized block; volatile lets the unsynchronized first null
     * check in getInstance see a fully built instance.
     */
    public static volatile VerifyManager instance = null; // 实例
    /**
     * Starts as an empty string, not null, because buildLoginHeaders calls equals on it; preLogin
     * overwrites it with the server's Trace-Id, and the login headers then carry it.
     */
    public static String loginTraceId = ""; // logintraceId
    public static Context appContext;
    /**
     * Created in init; every result is posted through it, so it must exist before any request
     * runs.
     */
    public static ResultHandler handler;
    /**
     * Empty until getAuthUrl copies the config's appId; buildCodeQuery reads it only after
     * getAuthUrl has run.
     */
    public static String appId = "";
    /**
     * The callbacks are one-shot: ResultHandler calls each at most once and then sets it to null,
     * so a later result without a new registration is dropped.
     */
    public static ResultCallback preLoginCallback;
    public static ResultCallback initCallback;
    public static ResultCallback loginCallback;
    /**
     * Raw body of the last login call, which is also posted unchanged as the message object.
     */
    public static String loginResponse = "";
    public static String verifyResponse = "";
    /**
     * The content object of the last config answer; it is null until fetchConfig parses one, and
     * getAuthUrl fetches it on demand while it is null.
     */
    public static JSONObject configContent;
    /**
     * Null means no usable pre-login code: preLogin clears it before each attempt and the handler
     * clears it on login failure, which makes buildLoginQuery run a new pre-login.
     */
    public static String loginAccessCode;
    /**
     * Set by preVerify and cleared by the handler on verify failure (what 5).
     */
    public static String verifyAccessCode;
    /**
     * Empty until preVerify stores the Trace-Id; buildVerifyHeaders adds the header only when it
     * is non-empty.
     */
    public static String preTraceId = "";
    /**
     * Eleven characters cut from the server's maskMobile value; cleared together with
     * loginAccessCode on login failure.
     */
    public static String maskMobile;
    /**
     * Package name resolved in init; it is part of every header signature.
     */
    public static String callerPackage;
    public static String clientSecret;
    public static String clientId;
    public static ResultCallback mobileLoginCallback;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static VerifyManager getInstance() {
        if (instance == null) {
            synchronized (VerifyManager.class) {
                if (instance == null) {
                    instance = new VerifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拼接请求网络认证时的url参数
     */
    public static String buildCodeQuery(Network network) {
        // Stays null when the auth URL is missing or the portal call fails; the getString below
        // then throws, the error is printed and the method returns an empty string, which callers
        // treat as failure.
        JSONObject getProvinceObj = null;
        try {
            StringBuffer result = new StringBuffer();
            try {
                // getAuthUrl must run first: besides returning the URL it refreshes appId, which
                // is appended to the province lookup below.
                String authurl = getAuthUrl(network);
                if (authurl != null) {
                    try {
                        getProvinceObj = new JSONObject(HttpClient.request(authurl + "/api?appid=" + appId, null, network));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
            }

            try {

                String code = getProvinceObj.getString("code");
                String province = getProvinceObj.getString("province");
                String deviceInfo = "{\"device-id\":\"1213213-12321321321-3213\"}";
                // 生成签名字符串
                StringBuilder stringBuilder = new StringBuilder();
                // The sign is the MD5 of the three query parameters plus clientSecret, in the
                // fixed order code, deviceInfo, province, clientSecret; the secret itself is never
                // put into the query.
                stringBuilder.append("code=").append(code).append("&")
                        .append("deviceInfo=").append(deviceInfo).append("&")
                        .append("province=").append(province).append("&")
                        .append("clientSecret=").append(clientSecret);
                String token = md5(stringBuilder.toString());
                // The result has the form ?code=C&deviceInfo=D&province=P&sign=S and begins with
                // '?', so callers append it directly to an endpoint path.
                result.append("?").append("code=").append(code).append("&")
                        .append("deviceInfo=").append(deviceInfo);
                result.append("&").append("province=").append(province).append("&")
                        .append("sign=").append(token);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even after a failure in the block above, so an empty string, not null,
            // signals that code or province was unavailable.
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 号码验证预取号后，用accessCode拼接请求参数
     */
    public static String buildAccessCodeQuery(Network network, int timeout) {
        try {
            StringBuffer result = new StringBuffer();
            // Always runs a fresh verify pre-fetch, so every call costs a network round trip and
            // refreshes verifyAccessCode and preTraceId before the code is read.
            VerifyManager.preVerify(network, timeout);
            String code = VerifyManager.verifyAccessCode;
            // 生成签名字符串
            StringBuilder stringBuilder = new StringBuilder();
            // Sign = MD5 of accessCode=<code>&clientSecret=<secret>; the query carries only the
            // code and the sign.
            stringBuilder.append("accessCode=").append(code).append("&")
                    .append("clientSecret=").append(clientSecret);
            String token = md5(stringBuilder.toString());
            result.append("?").append("accessCode=").append(code)
                    .append("&sign=").append(token);
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5
     *
     * @param clearString md5串
     * @return md5
     */
    public static String md5(String clearString) {
        try {
            StringBuilder hexValue = new StringBuilder();
            byte[] md5Bytes = null;
            try {
                // An MD5 digest is always 16 bytes, so the result is 32 lowercase hex characters.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The UTF-8 bytes are hashed, so non-ASCII input gives the same digest whatever
                // the device's default charset.
                md5Bytes = md5.digest(clearString.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("NoSuchAlgorithmException", e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException", e);
            }
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xff turns the signed byte into 0..255; for example, byte -1
                // becomes 255 and prints as ff instead of ffffffff.
                int val = md5Byte & 0xff;
                // Pads single-digit values: byte 0x0a gives val 10, toHexString gives a, and the
                // added zero makes it 0a, so every byte takes two characters.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            // A null clearString ends here as null, because its NullPointerException is not caught
            // by the inner catches.
            return null;
        }
    }

    /**
     * 登录预取号，成功时保存accessCode和掩码手机号
     *
     * @param network
     * @param timeout 请求超时时间
     */
    public static JSONObject preLogin(Network network, int timeout, int requestType) {
        // Returns the server's content object on success and null otherwise; only requestType 1001
        // reports to preLoginCallback, while 1000 runs silently and just fills loginAccessCode.
        JSONObject resultObj = null;
        try {
            Message message = new Message();
            // Cleared first so that a failed attempt never leaves an older code behind.
            loginAccessCode = null;
            String query = buildCodeQuery(network);
            // If buildCodeQuery returned null, equals throws and the outer catch returns null
            // without posting any message.
            if (query.equals("")) {
                LogWrapper.warn("loginPre", "登录预取号失败");
                if (requestType == 1001) {
                    message.obj = "{\"result\":1}";
                    message.what = 7;
                    handler.sendMessage(message);
                }
            } else {
                String urlString = "https://sdk.numberauth.example/api-net-id/app/v1/pre-net-id" + query;
                // This request is bound to the cellular network handed over by the network
                // callback.
                String response = HttpClient.request(urlString, buildLoginHeaders(), network, timeout);
                if (response != null) {
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        // The string "0" marks success; any other result value is a failure.
                        String result = resultObject.getString("result");
                        if (result.equals("0")) {
                            resultObj = resultObject.getJSONObject("content");
                            loginTraceId = resultObj.getString("Trace-Id");
                            // Keeps 11 characters starting at index 2; a value shorter than 13
                            // characters throws StringIndexOutOfBoundsException, which the outer
                            // catch turns into a null return before loginAccessCode is set.
                            maskMobile = resultObj.getString("maskMobile").substring(2, 13);
                            loginAccessCode = resultObj.getString("accessCode");

                            if (requestType == 1001) {
                                // what 6 reaches preLoginCallback with result 0 and the masked
                                // number.
                                message.obj = "{\"result\":0, \"maskMobile\":\"" + maskMobile + "\"}";
                                message.what = 6;
                                handler.sendMessage(message);
                            }
                        } else {
                            // what 7 reaches preLoginCallback with result 1.
                            if (requestType == 1001) {
                                message.obj = "{\"result\":1}";
                                message.what = 7;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or missing fields are only printed here; no message is
                        // posted, so a 1001 caller's callback is not called on this path.
                        e.printStackTrace();
                    }
                } else {
                    if (requestType == 1001) {
                        message.obj = "{\"result\":1}";
                        message.what = 7;
                        handler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return resultObj;
    }

    /**
     * 根据不同的请求类型进行不同的网络请求
     */
    public static void dispatchNetworkRequest(Context context, int timeout, int requestType) {
        try {
            // Three checks run in order before any request: a SIM must be present, mobile data
            // must be enabled, and there must be a connected active network.
            if (!hasSimCard(context)) {
                LogWrapper.warn("NETWORK", "NO NETWORK");
                Message message = new Message();
                // The message codes follow ResultHandler: 7 is pre-login failure, 3 login failure,
                // 5 verify failure and 9 config failure. Types 1000 and 1003 have no case, so what
                // stays 0 and the handler ignores the message.
                message.obj = "{\"result\":100002}";
                // Calls AuthSession.finish before the failure is reported.
                notifyFailure();
                switch (requestType) {
                    case 1001:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                        message.what = 7;
                        break;
                    case 1002:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN");
                        message.what = 3;
                        break;
                    case 1004:
                        message.what = 5;
                        break;
                    case 1005:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_PRE");
                        message.what = 9;
                        break;
                }
                handler.sendMessage(message);
                return;
            }

            boolean dataEnabled = false;
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getMobileDataEnabled is not public API, so it is read by reflection; any failure
                // leaves dataEnabled false and takes the no-data branch below.
                Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);     // Make the method callable
                // get the setting for "mobile data"
                dataEnabled = (Boolean) method.invoke(cm);
            } catch (Exception e) {
                // Some problem accessible private API
                e.printStackTrace();
            }
            if (!dataEnabled) {
                LogWrapper.warn("NETWORK", "NO NETWORK");
                Message message = new Message();
                message.obj = "{\"result\":100002}";
                notifyFailure();
                switch (requestType) {
                    case 1001:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                        message.what = 7;
                        break;
                    case 1002:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN");
                        message.what = 3;
                        break;
                    case 1004:
                        message.what = 5;
                        break;
                    case 1005:
                        LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_PRE");
                        message.what = 9;
                        break;
                }
                handler.sendMessage(message);
            }
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                // A null or disconnected active network ends the request with result 1. Here type
                // 1000 maps to 7 and 1001 to 6, and both reach preLoginCallback.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    LogWrapper.warn("NETWORK", "NO NETWORK");
                    Message message = new Message();
                    message.obj = "{\"result\":1}";
                    notifyFailure();
                    switch (requestType) {
                        case 1000:
                            LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_PRE");
                            message.what = 7;
                            break;
                        case 1001:
                            LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                            message.what = 6;
                            break;
                        case 1002:
                            LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_LOGIN");
                            message.what = 3;
                            break;
                        case 1004:
                            message.what = 5;
                            break;
                        case 1005:
                            LogWrapper.warn("NETWORK", "NO NETWORK-TYPE_PRE");
                            message.what = 9;
                            break;
                    }
                    handler.sendMessage(message);
                    return;
                }
                NetworkRequest mNetworkRequest = null;
                // Asks for a cellular transport with internet capability; onAvailable receives
                // that Network and passes it to the calls that bind to it.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                mNetworkRequest = builder.build();
                // Routes by request type: 1000 is a silent pre-login, 1001 a pre-login with
                // callback, 1002 login, 1003 verify pre-fetch, 1004 verify and 1005 config.
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    @TargetApi(21)
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        LogWrapper.info("WuVerification", "onAvailable");
                        // _phoneTypeCode doubles as the failure what code for the login and verify
                        // branches, 3 and 5.
                        int _phoneTypeCode = 100;
                        switch (requestType) {
                            case 1000:
                                _phoneTypeCode = 1000;
                                VerifyManager.preLogin(network, timeout, _phoneTypeCode);
                                break;
                            case 1001:
                                _phoneTypeCode = 1001;
                                VerifyManager.preLogin(network, timeout, _phoneTypeCode);
                                break;
                            case 1002:
                                _phoneTypeCode = 3;
                                try {
                                    // May run a pre-login first when no access code is cached;
                                    // that pre-login also posts to preLoginCallback because it
                                    // uses type 1001.
                                    String query = VerifyManager.buildLoginQuery(network, timeout);
                                    Message messageNew = new Message();
                                    // An empty query means there is no access code or no
                                    // clientSecret, and it is reported as login failure (what 3).
                                    if (query.equals("")) {
                                        LogWrapper.warn("goLogin", "登录失败");
                                        messageNew.what = 3;
                                        messageNew.obj = "{\"result\":1}";

                                    } else {
                                        String urlString = "https://sdk.numberauth.example/api-net-id/app/v1/login" + query;
                                        // Unlike the pre-fetch calls, this request is not given
                                        // the cellular network.
                                        loginResponse = HttpClient.request(urlString, buildLoginHeaders(), timeout);
                                        if (loginResponse != null) {
                                            try {
                                                JSONObject loginResult = new JSONObject(loginResponse);
                                                if (!loginResult.getString("result").equals("0")) {
                                                    if (loginCallback != null) {
                                                        messageNew.what = 3;
                                                        messageNew.obj = "{\"result\":1}";
                                                    }
                                                } else {
                                                    messageNew.what = 1;
                                                }
                                                // obj is always replaced by the raw response, so the
                                                // callback sees the server's JSON on both success
                                                // (what 1) and failure. When result is not "0" and
                                                // loginCallback is null, what stays 0 and nothing is
                                                // delivered.
                                                messageNew.obj = loginResponse;
                                            } catch (JSONException e) {
                                                messageNew.what = _phoneTypeCode;
                                                messageNew.obj = "{\"result\":1}";
                                                e.printStackTrace();
                                            }
                                        } else {
                                            messageNew.what = _phoneTypeCode;
                                            messageNew.obj = "{\"result\":1}";
                                        }
                                    }
                                    handler.sendMessage(messageNew);
                                } catch (Exception e) {
                                    Message messageNew = new Message();
                                    messageNew.what = _phoneTypeCode;
                                    messageNew.obj = "{\"result\":1}";
                                    handler.sendMessage(messageNew);
                                }
                                break;
                            case 1003:
                                VerifyManager.preVerify(network, timeout);
                                break;
                            case 1004:
                                _phoneTypeCode = 5;
                                try {
                                    // buildAccessCodeQuery runs preVerify itself, so this case
                                    // needs no separate pre-fetch step.
                                    String urlString = "https://sdk.numberauth.example/api-verify-mobile/app/v1/login" + VerifyManager.buildAccessCodeQuery(network, timeout);
                                    VerifyManager.verifyResponse = HttpClient.request(urlString, buildVerifyHeaders(), timeout);
                                    Message messageNew = new Message();
                                    if (verifyResponse != null) {
                                        try {
                                            JSONObject verifyResult = new JSONObject(verifyResponse);
                                            String result = verifyResult.getString("result");
                                            if (result.equals("0")) {
                                                messageNew.what = 4;
                                            } else if (VerifyManager.mobileLoginCallback != null) {
                                                messageNew.what = 5;
                                                messageNew.obj = "{\"result\":1}";
                                            }
                                            // As with login, the raw response replaces obj: what
                                            // is 4 on success, 5 on failure when
                                            // mobileLoginCallback is set, and otherwise 0, which
                                            // the handler ignores.
                                            messageNew.obj = verifyResponse;
                                        } catch (JSONException e) {
                                            // On a JSON error what stays 0, so mobileLoginCallback
                                            // is not called.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        messageNew.what = 5;
                                        messageNew.obj = "{\"result\":1}";
                                    }
                                    handler.sendMessage(messageNew);
                                    break;
                                } catch (Exception e) {
                                    Message messageNew = new Message();
                                    messageNew.what = _phoneTypeCode;
                                    messageNew.obj = "{\"result\":1}";
                                    handler.sendMessage(messageNew);
                                }
                                break;
                            case 1005:
                                VerifyManager.fetchConfig(network);
                                break;
                            default:
                                break;
                        }
                        // Unregistered after the first onAvailable, so each dispatch does its work
                        // once even if the network becomes available again later.
                        mConnectivityManager.unregisterNetworkCallback(this);
                    }
                };
                try {
                    // The callback stays registered until it unregisters itself in onAvailable; if
                    // no cellular network appears, nothing is reported.
                    mConnectivityManager.requestNetwork(mNetworkRequest, networkCallback);
                } catch (SecurityException e) {
                    // On SecurityException the app's write-settings screen is opened through
                    // appContext and the request is retried once; a second SecurityException goes
                    // to the outer catch, which posts what 9.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                    appContext.startActivity(intent);
                    mConnectivityManager.requestNetwork(mNetworkRequest, networkCallback);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a ConnectivityManager the failure always goes to preLoginCallback (what
                // 7), whatever the request type.
                Message message = new Message();
                message.obj = "{\"code\":1}";
                message.what = 7;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any other exception is reported as a config failure, what 9, to initCallback.
            e.printStackTrace();
            Message messageNew = new Message();
            messageNew.obj = "{\"code\":1}";
            messageNew.what = 9;
            handler.sendMessage(messageNew);
        }
    }

    /**
     * 判断是否插入了SIM卡
     */
    @SuppressLint("MissingPermission")
    public static boolean hasSimCard(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            boolean result = true;
            // Only ABSENT and UNKNOWN count as no SIM; every other state, such as a locked or
            // not-ready card, returns true. A missing TelephonyManager or any exception returns
            // false.
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    result = false; // 没有SIM卡
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    result = false;
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getAuthUrl(Network network) {
        try {
            // The config is fetched lazily on the same network; if it is still null afterwards,
            // the getString below throws and the method returns null.
            if (configContent == null) {
                // fetchConfig keeps the config's content itself; it returns the whole answer
                fetchConfig(network);
            }
            JSONObject portalResult = null;
            String nisPortalAddress = configContent.getString("nisPortalAddress");
            // Side effect: appId is refreshed here, and buildCodeQuery uses it right after this
            // call returns.
            appId = configContent.getString("appId");
            // The portal answer must carry authurl; an answer whose first key is code is treated
            // as an error and yields null.
            portalResult = new JSONObject(HttpClient.request(nisPortalAddress + "?appid=" + appId, null, network));
            boolean firstKeyIsCode;
            try {
                // 只检查第一个键是否为code
                Iterator<String> it = portalResult.keys();
                // An empty object counts as not-code, so it falls through to getString, which
                // throws and yields null.
                if (it.hasNext()) {
                    firstKeyIsCode = it.next().toString().equals("code");
                } else {
                    firstKeyIsCode = false;
                }
            } catch (Exception e) {
                firstKeyIsCode = false;
            }
            if (firstKeyIsCode) {
                return null;
            }
            return portalResult.getString("authurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 号码验证预取号，成功时保存accessCode
     */
    public static JSONObject preVerify(Network network, int timeout) {
        JSONObject resultObj = null;
        try {
            // Uses the same buildCodeQuery as preLogin, so each verify pre-fetch also repeats the
            // auth URL and province lookups.
            String query = VerifyManager.buildCodeQuery(network);
            if (query.equals("")) {
                LogWrapper.warn("verifyPre", "号码验证预取号失败");
            } else {
                String urlString = "https://sdk.numberauth.example/api-verify-mobile/app/v1/pre-net-id" + query;
                // Signed with the login headers, so the login trace id is sent if one exists.
                String response = HttpClient.request(urlString, buildLoginHeaders(), network, timeout);
                if (response != null) {
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        // result is read only to require that the field exists; unlike preLogin
                        // its value is not compared, so any answer with content and accessCode is
                        // kept.
                        resultObject.getString("result");
                        resultObj = resultObject.getJSONObject("content");
                        preTraceId = resultObj.getString("Trace-Id");
                        // Trace-Id is stored before accessCode, so a content object without
                        // accessCode still updates preTraceId.
                        verifyAccessCode = resultObj.getString("accessCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return resultObj;
    }

    public static void notifyFailure() {
        // Only ends the AuthSession; callers post their own failure message afterwards.
        AuthSession.finish();

    }

    public static String buildLoginQuery(Network network, int timeout) {
        try {
            StringBuffer result = new StringBuffer();
            // Reuses the code from an earlier pre-login; only when none is cached does it
            // pre-fetch now, with type 1001, so preLoginCallback is also told.
            if (loginAccessCode == null) {
                VerifyManager.preLogin(network, timeout, 1001);
            }
            // Returns an empty string when the code or clientSecret is still missing, and callers
            // read that as failure.
            if (loginAccessCode != null && clientSecret != null) {
                try {
                    String code = loginAccessCode;
                    //生成签名字符串
                    StringBuilder signStringBuilder = new StringBuilder();
                    signStringBuilder.append("accessCode=").append(code).append("&")
                            .append("clientSecret=").append(clientSecret);
                    String token = md5(signStringBuilder.toString());
                    result.append("?").append("accessCode=").append(code)
                            .append("&sign=").append(token);
                } catch (Exception e) {
                }
            }
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, String> buildVerifyHeaders() {
        try {
            // The timestamp has 17 digits, from year down to milliseconds, in the device's default
            // time zone; the same value goes into both the signature and Req-Timestamp.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

            StringBuilder signStringBuilder = new StringBuilder();
            // The signature text is $secret$clientId$timestamp$package$secret$, hashed with MD5; a
            // null field is appended as the text null.
            signStringBuilder.append("$").append(clientSecret).append("$")
                    .append(clientId).append("$")
                    .append(timeStamp).append("$")
                    .append(callerPackage).append("$")
                    .append(clientSecret).append("$");
            String signString = signStringBuilder.toString();
            String sign = md5(signString);
            // Authorization carries only the digest; the secret itself never appears in the
            // headers.
            String authorization = "Digest " + sign;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Client-Type", "Android");
            headers.put("Client-Id", clientId);
            headers.put("Req-Timestamp", timeStamp);
            headers.put("Authorization", authorization);
            // Only the verify trace id is added here, which keeps the login and verify trace ids
            // apart.
            if (!preTraceId.equals("")) {
                headers.put("Trace-Id", preTraceId);
            }
            return headers;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取配置
     */
    public static JSONObject fetchConfig(Network network) {
        JSONObject resultObject = null;
        try {
            Message message = new Message();
            String url = "https://sdk.numberauth.example/api-config/app/v1/get-config";
            String response = HttpClient.request(url, buildConfigHeaders(), network);
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                    String result = resultObject.getString("result");
                    // A result of "0" posts what 8 to initCallback; any other value posts what 9.
                    if (result.equals("0")) {
                        message.obj = "{\"result\":000000}";
                        message.what = 8;
                    } else {
                        message.obj = "{\"result\":100001}";
                        message.what = 9;
                    }
                    // content is stored even for a non-zero result. If it is missing,
                    // getJSONObject throws before sendMessage, so initCallback hears nothing while
                    // the whole answer is still returned.
                    configContent = resultObject.getJSONObject("content");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No response at all is reported to initCallback as what 9.
                message.obj = "{\"code\":100002}";
                message.what = 9;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            return null;
        }
        return resultObject;
    }

    /**
     * Same signing as buildVerifyHeaders; it differs only in adding the login trace id that
     * preLogin stored.
     */
    public static HashMap<String, String> buildLoginHeaders() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

            StringBuilder signStringBuilder = new StringBuilder();
            signStringBuilder.append("$").append(clientSecret).append("$")
                    .append(clientId).append("$")
                    .append(timeStamp).append("$")
                    .append(callerPackage).append("$")
                    .append(clientSecret).append("$");
            String signString = signStringBuilder.toString();
            String sign = md5(signString);
            String authorization = "Digest " + sign;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Client-Type", "Android");
            headers.put("Client-Id", clientId);
            headers.put("Req-Timestamp", timeStamp);
            headers.put("Authorization", authorization);
            if (!loginTraceId.equals("")) {
                headers.put("Trace-Id", loginTraceId);
            }
            return headers;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same signing with no Trace-Id header; this is the only builder that logs its headers.
     */
    public static HashMap<String, String> buildConfigHeaders() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

            StringBuilder signStringBuilder = new StringBuilder();
            signStringBuilder.append("$").append(clientSecret).append("$")
                    .append(clientId).append("$")
                    .append(timeStamp).append("$")
                    .append(callerPackage).append("$")
                    .append(clientSecret).append("$");
            String signString = signStringBuilder.toString();
            String sign = md5(signString);
            String authorization = "Digest " + sign;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Client-Type", "Android");
            headers.put("Client-Id", clientId);
            headers.put("Req-Timestamp", timeStamp);
            headers.put("Authorization", authorization);
            // 日志中不输出Authorization
            HashMap<String, String> loggedHeaders = new HashMap<>(headers);
            loggedHeaders.remove("Authorization");
            LogWrapper.info("header", loggedHeaders.toString());
            return headers;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs callbacks on the thread whose Looper the handler was built with, which is the thread
     * that called init. Codes: 1 login success, 3 login failure, 4 verify success, 5 verify
     * failure, 6 and 7 pre-login, 8 and 9 init.
     */
    public static class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loginCallback != null) {
                        loginCallback.onResult((String) msg.obj);
                        loginCallback = null;
                    }
                    // Only a successful login ends the AuthSession here.
                    AuthSession.finish();
                    break;
                case 3:
                    LogWrapper.debug("WuVerification", "handler-3");
                    // Clearing the code and number forces the next login to run a fresh pre-login
                    // instead of reusing a rejected code.
                    loginAccessCode = null;
                    maskMobile = null;
                    if (loginCallback != null) {
                        loginCallback.onResult((String) msg.obj);
                        loginCallback = null;
                    }
                    break;
                case 4:
                    if (mobileLoginCallback != null) {
                        mobileLoginCallback.onResult((String) msg.obj);
                        mobileLoginCallback = null;
                    }
                    break;
                case 5:
                    // Cleared so a failed code is not reused; buildAccessCodeQuery fetches a new
                    // one anyway.
                    verifyAccessCode = null;
                    if (mobileLoginCallback != null) {
                        mobileLoginCallback.onResult((String) msg.obj);
                        mobileLoginCallback = null;
                    }
                    break;
                case 6:
                    LogWrapper.debug("WuVerification", "handler-6");
                    if (preLoginCallback != null) {
                        preLoginCallback.onResult((String) msg.obj);
                        preLoginCallback = null;
                    }
                    break;
                case 7:
                    LogWrapper.debug("WuVerification", "handler-7");
                    if (preLoginCallback != null) {
                        preLoginCallback.onResult((String) msg.obj);
                        preLoginCallback = null;
                    }
                    break;
                case 8:
                    LogWrapper.debug("WuVerification", "handler-8");
                    if (initCallback != null) {
                        initCallback.onResult((String) msg.obj);
                        initCallback = null;
                    }
                    break;
                case 9:
                    LogWrapper.debug("WuVerification", "handler-9");
                    if (initCallback != null) {
                        initCallback.onResult((String) msg.obj);
                        initCallback = null;
                    }
                    break;
            }
        }
    }

    // 公开方法
    public void startPreLogin(Context context, int timeout, ResultCallback callback) {
        // Without init the credentials are null, so the call returns silently and the callback is
        // never called.
        if (clientSecret == null || clientId == null || callerPackage == null) {
            return;
        }
        if (instance == null) {
            return;
        }
        // A static field written through the instance; a second call before the first result
        // replaces the callback, so only the newer caller is notified.
        this.preLoginCallback = callback;
        // Type 1001 is the pre-login that reports through preLoginCallback.
        new Thread(new StartRunnable(context, timeout, 1001)).start();

    }

    public void init(Context context, String clientSecret,String clientId, ResultCallback callback) {
        LogWrapper.info("WuVerification", "init");
        // Stored statically, so every later call uses this context, including the settings screen
        // started on SecurityException.
        this.appContext = context;
        this.clientSecret = clientSecret;
        this.clientId = clientId;
        // Outside a Binder transaction getCallingUid returns this process's own uid, so this
        // normally resolves the app's own package name.
        callerPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // Handler() binds to the current thread's Looper, so init must be called on a thread that
        // has one, such as the main thread; otherwise this throws.
        handler = new ResultHandler();
        instance = getInstance();
        // Set before the dispatch so that the what 8 or 9 from fetchConfig finds it.
        this.initCallback = callback;
        // Only registers a cellular-network request for the config fetch; the config itself
        // arrives later, in onAvailable.
        VerifyManager.dispatchNetworkRequest(context, 5000, 1005);
        // 开启线程预取号
        new Thread(new StartRunnable(context, 5000, 1000)).start();
    }

    /**
     * 无感知认证
     */
    public void startVerify(Context context, int timeout, ResultCallback callback) {
        // Only checks that an instance exists; unlike startPreLogin, it does not check the
        // credentials.
        if (instance == null) {
            return;
        }
        // Replaces any earlier loginCallback; ResultHandler clears it after the first login
        // result.
        this.loginCallback = callback;
        new Thread(new StartRunnable(context, timeout)).start(); // 多线程耗时操作
    }

}
