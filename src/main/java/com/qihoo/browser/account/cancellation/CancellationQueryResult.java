/*
 * Models a cancellation query reply. Its @FieldOptions fields are read through getters, and data
 * nests a dialog description made of a title, a style, a message and two button labels.
 */
package com.qihoo.browser.account.cancellation;

import accountx.FieldOptions;

public class CancellationQueryResult {
    @FieldOptions
    private int cancel = -1;
    @FieldOptions
    private String errmsg;
    @FieldOptions
    private int errno;
    @FieldOptions
    private CancellationDialog data;

    public int getCancel() {
        return cancel;
    }

    public CancellationDialog getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public static class CancellationDialog {
        @FieldOptions
        private String title;
        @FieldOptions
        private int style;
        @FieldOptions
        private String msg;
        @FieldOptions
        private String ok;
        @FieldOptions
        private String cancel;
    }
}
