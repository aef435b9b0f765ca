package com.qihoo.webkit;

/** Stand-in for the host kernel's web storage types: the quota updater. */
public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
