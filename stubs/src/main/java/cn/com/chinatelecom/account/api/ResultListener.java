// Stand-in for the China Telecom sign-in SDK's result listener (cn.com.chinatelecom.account.api).
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String json);
}
