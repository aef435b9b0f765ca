package com.qihoo.webkit;

import android.app.Application;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import accountx.CoreLocator;
import accountx.WebViewAdapter;

/**
 * Stand-in for the host kernel's entry to its bundled WebView core. It looks for the core with
 * CoreLocator; with none there is no provider (null), and a core that is there can't be loaded
 * by this stand-in, which only runs in system mode (AndroidRuntimeException).
 */
public abstract class CoreProvider {

    public static CoreProvider getInstance() {
        Application application = WebViewAdapter.getApplication();
        if (application == null || application.getApplicationInfo().nativeLibraryDir == null
                || CoreLocator.findCore(application) == null) {
            return null;
        }
        throw new AndroidRuntimeException("this kernel can't load a bundled core");
    }

    public abstract Object invoke(int callId, Bundle args);
}
