/*
 * Subclasses receive the user info on success and no detail on failure.
 */
package accountx;

/**
 * The answer of AccountApi2.checkLogin.
 */
public abstract class LoginCallbackAdapter {

    public abstract void onSuccess(UserInfo userInfo);

    public abstract void onFailure();
}
