/*
 * Sets up an agreement box made of a checkbox and a text whose HTML links open terms pages. The
 * constructor picks the page addresses, parses the text with a LinkTagHandler and registers this
 * object to receive its span clicks. onSpanClick uses the link index to choose an address from
 * urls and asks the host fragment to show a WebViewFragment. setCheckboxEnabled and isAgreed
 * decide whether the user still has to tick the box.
 */
package com.qihoo360.accounts.ui.widget;

import accountx.AccountResources;
import accountx.BaseLoginViewFragment;
import accountx.DimenUtil;
import accountx.LinkTagHandler;
import accountx.ThemeAttrs;
import accountx.WebBrowserLauncher;
import accountx.WebViewFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 协议框展示
 *
 */

public class ProtocolAgreementView implements LinkTagHandler.OnSpanClickListener {

    private BaseLoginViewFragment host;
    private View rootView;
    private CheckBox checkBox;
    private TextView contentView;
    /**
     * Default page addresses, indexed by link order in the text; the constructor may replace the
     * whole array.
     */
    private String[] urls = {"http://terms.example/cl_xieyi.html",
                             "http://terms.example/cl_zhengce.html"};

    public ProtocolAgreementView(
            BaseLoginViewFragment _host,
            String content, final View _rootView,
            String... termsUrl) {
        host = _host;
        rootView = _rootView;

        // 用户指定时用指定，其它情况使用默认的网址
        if (termsUrl != null && termsUrl.length > 0 && TextUtils.isEmpty(termsUrl[0])) {
            termsUrl[0] = urls[0];
        }
        if (termsUrl != null && termsUrl.length > 1 && TextUtils.isEmpty(termsUrl[1])) {
            termsUrl[1] = urls[1];
        }
        // Any non-empty termsUrl replaces both defaults. With a single address, urls has length 1,
        // and a click on a second link fails the index check in onSpanClick and is ignored.
        urls = termsUrl != null && termsUrl.length > 0 ? termsUrl : urls;

        // 初始化协议框
        checkBox = (CheckBox) rootView.findViewById(AccountResources.IdRes.protocol_checkbox);
        setCheckboxEnabled(true);
        contentView = (TextView) rootView.findViewById(AccountResources.IdRes.protocol_content);
        int topMargin = DimenUtil.dpToPx(host.getContext(), 14.0F);
        contentView.setPadding(0, topMargin, 0, topMargin);

        // If content is empty, the text already set in the layout becomes the HTML source below.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        // 设置富本文显示
        LinkTagHandler linkHandler = new LinkTagHandler();
        linkHandler.setOnSpanClickListener(this);
        linkHandler.setLinkColor(ThemeAttrs.getThemeColor(host.getActivity().getTheme(),
                AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_main));
        contentView.setText(Html.fromHtml(contentView.getText().toString(), null, linkHandler));
        // LinkMovementMethod is what makes the spans clickable; the transparent highlight hides
        // the press tint.
        contentView.setMovementMethod(new LinkMovementMethod());
        contentView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onSpanClick(View widget, int index, String url) {
        // Strips one pair of ASCII or curly quotes, so "\"Terms\"" becomes Terms. The length check
        // stops a lone quote character, which both starts and ends with it, from reaching
        // substring(1, 0).
        if (index < urls.length) {
            if ((url.startsWith("\"") && url.endsWith("\"")
                    || (url.startsWith("“") && url.endsWith("”")))
                    && url.length() >= 2) {
                // 去除引号
                url = url.substring(1, url.length() - 1);
            }
            // Starts from a copy of the host's arguments, then adds the entries
            // WebBrowserLauncher.createBundle builds from the link text and the address for that
            // index.
            Bundle bundle = new Bundle(host.getArguments());
            bundle.putAll(WebBrowserLauncher.createBundle(url, urls[index]));
            host.showFragment(WebViewFragment.class, bundle,
                    Integer.MIN_VALUE, false);
        }
    }

    /**
     * Enabled shows an unchecked, clickable box that the user must tick. Disabled hides the box
     * and checks it, so isAgreed returns true. The constructor enables it, so the box starts
     * unchecked.
     */
    public void setCheckboxEnabled(boolean enabled) {
        checkBox.setVisibility(enabled ? View.VISIBLE : View.GONE);
        checkBox.setText(null);
        checkBox.setClickable(enabled);
        checkBox.setChecked(!enabled);
    }

    public boolean isAgreed() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return true;
    }
}
