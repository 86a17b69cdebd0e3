// Stand-in for the chat app SDK's response base; also names the intent extras that carry a response.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    public static final String EXTRA_CODE = "wx_code";

    public int errCode;
    public String transaction;

    protected BaseResp(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
        transaction = bundle.getString(EXTRA_TRANSACTION);
    }

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }
}
