// Stand-in for the chat app SDK's sign-in request and response.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        /**
         * Reads only the code; the SDK's Resp also reads state.
         */
        public Resp(Bundle bundle) {
            super(bundle);
            code = bundle.getString(EXTRA_CODE);
        }
    }
}
