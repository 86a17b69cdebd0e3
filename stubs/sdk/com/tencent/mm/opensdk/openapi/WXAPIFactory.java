// Stand-in for the chat app SDK's factory: its API answers each request with success, as the app would,
// carrying a shared message's title back so that what was shared can be seen.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    /**
     * Ignores appId and checkSignature, which the SDK uses.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            // The SDK hands the request to the chat app and can return false; here WXEntryActivity
            // starts at once with ERR_OK and true comes back.
            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = app.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(BaseResp.EXTRA_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(BaseResp.EXTRA_CODE, UUID.randomUUID().toString());
                } else if (req instanceof SendMessageToWX.Req) {
                    intent.putExtra("title", ((SendMessageToWX.Req) req).message.title);
                }
                app.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.EXTRA_ERR_CODE)) {
                    return false;
                }
                handler.onResp(extras.containsKey(BaseResp.EXTRA_CODE) ? new SendAuth.Resp(extras) : new SendMessageToWX.Resp(extras));
                return true;
            }
        };
    }
}
