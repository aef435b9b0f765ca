package accountx;

/**
 * Base of the plug-in's helper activities that host no pages (WeChat callback, account requests,
 * web-page starter). It shares the login activities' base.
 */
public class BaseLoginActivity extends BaseActivity3 {
}
