/*
 * Fills the container of the given content view with one entry per login method listed by
 * LoginViewRegistry for a login type. setItems inflates and adds each entry, and bindItem then
 * fills in its icon and title from the LoginProvider that LoginProviderRegistry creates for that
 * name. A click passes the provider's name to the current LoginItemListener. The listener is read
 * only when a click happens, so setListener works whether it is called before or after setItems.
 */
package com.qihoo360.accounts.ui.widget;

import accountx.AccountResources;
import accountx.AuthApiProxy;
import accountx.LogWrapper;
import accountx.LoginProvider;
import accountx.LoginProviderRegistry;
import accountx.LoginViewRegistry;

import com.qihoo360.accounts.ui.LoginItemListener;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 登录方式入口列表
 *
 */
public class AuthLoginInputView {

    /**
     * Stays null until setListener is called; while it is null, clicks on entries do nothing.
     */
    private LoginItemListener listener = null;
    private ViewGroup container;
    private LayoutInflater inflater;

    public AuthLoginInputView(View contentView, LayoutInflater _inflater) {
        container = (ViewGroup) contentView.findViewById(AccountResources.IdRes.auth_login_input_layout);
        inflater = _inflater;
    }

    /**
     * Creates a fresh provider for the name each time. If no provider exists, the entry keeps its
     * inflated layout unchanged, with no icon, title or click handling.
     */
    private void bindItem(View item, String name) {

        final LoginProvider provider = LoginProviderRegistry.getInstance().create(name);
        LogWrapper.debug("AuthLoginInputView", "item:" + name);
        if (provider == null) {
            LogWrapper.debug("AuthLoginInputView", "null item:" + name);
            return;
        }

        // Registration is checked under the provider's own name, but the SMS exception is matched
        // on the raw registry name. An entry that fails both checks stays in the container as GONE
        // rather than being removed.
        if (AuthApiProxy.getInstance().isRegistered(provider.getName())
                || "sms_login".equals(name)) {
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
            return;
        }

        View icon = item.findViewById(AccountResources.IdRes.auth_login_icon);
        Drawable drawable = provider.getIcon(container.getContext());
        icon.setBackgroundDrawable(drawable);

        TextView text = (TextView) item.findViewById(AccountResources.IdRes.auth_login_text);
        text.setText(provider.getTitle(container.getContext()));

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(provider.getName());
                }
            }
        });
    }

    public void setListener(LoginItemListener listener) {
        this.listener = listener;
    }

    public void setItems(String loginType) {
        // Clearing first means a repeated call replaces the list instead of appending to it; a
        // null list from the registry leaves the container empty.
        container.removeAllViews();
        ArrayList<String> loginViews = LoginViewRegistry.getInstance().getViews(loginType);
        if (loginViews != null) {
            for (String item : loginViews) {
                View itemView = inflater.inflate(AccountResources.LayoutRes.auth_login_input_item,
                        container, false);
                container.addView(itemView);
                bindItem(itemView, item);
            }
        }
    }
}
