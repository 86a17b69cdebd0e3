/*
 * Receives WeChat SDK callbacks and offers static helpers that start WeChat share and login
 * requests. The helpers build a WXMediaMessage or SendAuth request, attach a PNG thumbnail where
 * needed, and tag the request with a transaction string that comes back in the response. onCreate
 * hands the launching intent to SplashActivity.weixinAPI, which calls onResp. onResp routes on the
 * transaction prefix. Share results show a toast, log a MobclickAgent event and finish. A login
 * result sends the auth code to the server through DataLoaderUser.bindWeixin in a TaskUtil task,
 * and finishes once the reply is handled.
 */
package cn.aldelio.chengyu.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;

import com.torderia.common.utils.ToastUtil;
import com.torderia.common.utils.dataloader.DataLoaderUser;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	public static final String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";
	
	/**
     * 非UI线程消息
     */
	private final Handler msgHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        }
    };
    
    protected final static int LOGIN_SUCCESS = 1;
    protected final static int LOGIN_FAIL = 0;
    
	
	LinearLayout mLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_activity_wx);
        // The SDK parses the launching intent and calls onReq or onResp on this activity.
        SplashActivity.weixinAPI.handleIntent(getIntent(), this);
        
        mLinearLayout = findViewById(R.id.fullscreen_loading_indicator);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Rebuilds the response as a SendAuth.Resp from the intent extras instead of using
		// baseResp. Both share and login replies are therefore read here through transaction,
		// errCode and code.
		final SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
		
		// Logs only whether a code arrived, never the code itself.
		Log.i("moneyshake", "t:"+resp.transaction);
		Log.i("moneyshake", "code:"+(resp.code != null));
		
		// Routes on the transaction string the request carried. Share transactions start with
		// share, and shareF or shareC picks the friend or timeline label for the event.
		// weixinLogin sets login.
		if(resp.transaction.startsWith("share")) {
			findViewById(R.id.fullscreen_loading_indicator).setVisibility(View.GONE);
			switch (resp.errCode) {
		     	case BaseResp.ErrCode.ERR_OK:
		     		ToastUtil.show("分享成功！");
			     	if(resp.transaction.startsWith("shareF")) {
						MobclickAgent.onEvent(this,"shareSuccess","微信好友");
					} else if(resp.transaction.startsWith("shareC")) {
						MobclickAgent.onEvent(this,"shareSuccess","微信朋友圈");
					}
		         	
		     		break;
		     	case BaseResp.ErrCode.ERR_USER_CANCEL:
		     		if(resp.transaction.startsWith("shareF")) {
						MobclickAgent.onEvent(this,"shareCancel","微信好友");
					} else if(resp.transaction.startsWith("shareC")) {
						MobclickAgent.onEvent(this,"shareCancel","微信朋友圈");
					}
		        	 ToastUtil.show("分享取消！");
		             break;
		     	case BaseResp.ErrCode.ERR_AUTH_DENIED:
		     		if(resp.transaction.startsWith("shareF")) {
						MobclickAgent.onEvent(this,"shareFail","微信好友");
					} else if(resp.transaction.startsWith("shareC")) {
						MobclickAgent.onEvent(this,"shareFail","微信朋友圈");
					}
		     		ToastUtil.show("授权失败！");
		            break;
		    	// Any other error code counts as a failed share.
		    	default:
		    		ToastUtil.show("分享失败！");
			     	if(resp.transaction.startsWith("shareF")) {
						MobclickAgent.onEvent(this,"shareFail","微信好友");
					} else if(resp.transaction.startsWith("shareC")) {
						MobclickAgent.onEvent(this,"shareFail","微信朋友圈");
					}
		    		break;
			}
			// Every share outcome ends the activity once its toast and event have been sent.
			this.finish();
		} else if(resp.transaction.startsWith("login")) {
			if(resp.errCode != BaseResp.ErrCode.ERR_OK) {
				//登录失败。需要返回提示用户
				ToastUtil.show("登录失败！请重试！");
				this.finish();
				return;
			}
			
	        // A successful login reply still needs a non-empty code, which is the only value sent
	        // on to the server.
	        if (resp.code != null && resp.code.length() > 0) {
	        	//给服务器提交登录验证
	        	TaskUtil.loadingTask(WXEntryActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						try {
							//开始通信
							JSONObject ret = new DataLoaderUser().bindWeixin(WXEntryActivity.this, resp.code);
							if(ret == null) {
								ToastUtil.show("绑定微信失败");
								WXEntryActivity.this.finish();
								return;
							}
							// A reply that carries a message shows that message and finishes
							// without the success toast. Only a non-null reply with no message
							// counts as bound.
							if(ret.has("message")) {
								ToastUtil.show(ret.getString("message"));
								WXEntryActivity.this.finish();
								return;
							}
							
							//绑定成功
							ToastUtil.show("微信绑定成功");
							WXEntryActivity.this.finish();
						} catch (JSONException e) {
							// A JSONException here is only logged, and this path does not finish
							// the activity.
							e.printStackTrace();
						}
					}
				});
	        } else {
	        	ToastUtil.show("绑定异常");
	        	this.finish();
			}
		} else {
			// A transaction that starts with neither share nor login gets a generic error toast.
			ToastUtil.show("发生错误，请重试！");
			this.finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * 分享链接到微信
	 */
	public static boolean shareWeb(IWXAPI wxAPI, Context ctx, int drawableID, String webPageUrl, String title, String content, boolean timeline, String message_transaction, Bitmap userBitmap) {
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = webPageUrl;
		
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = content;
		
		Bitmap bitmap = null;
		// A bitmap passed in by the caller takes priority over the drawable resource. Either one
		// is scaled to 99 by 99 before use.
		if(userBitmap == null) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawableID);
		} else {
			bitmap = userBitmap;
		}
		bitmap = createBitmapThumbnail(bitmap);

		// The quality argument of 100 has no effect, because PNG output is lossless.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		//设置压缩格式，质量为100%，并放入到Output中
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		
		//设置图片
		msg.thumbData = output.toByteArray();
		msg.setThumbImage(bitmap);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = message_transaction;
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;		//表示发送给朋友圈 WXSceneTimeline  或者发送给好友 WXSceneSession

		// The result comes back later through onResp with this transaction.
		wxAPI.sendReq(req);
		
		return true;
	}
	
	/***
	 * 分享文字到微信
	 */
	public static boolean shareText(IWXAPI wxAPI, Context ctx, int drawableID, String text, String title, String content, boolean timeline, String message_transaction) {
		// 初始化一个WXTextObject
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = title;
		msg.description = content;
		
		// Unlike shareWeb, the thumbnail here is the drawable at full size, not scaled.
		Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(), drawableID);
		ByteArrayOutputStream output = new ByteArrayOutputStream(); 
		//设置压缩格式，质量为100%，并放入到Output中
		thumb.compress(Bitmap.CompressFormat.PNG, 100, output); 
		msg.thumbData = output.toByteArray(); 

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = message_transaction;
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;		//表示发送给朋友圈 WXSceneTimeline  或者发送给好友 WXSceneSession

		wxAPI.sendReq(req);
		
		return true;
	}
	
	/***
	 * 分享图片到微信
	 */
	public static boolean shareImage(IWXAPI wxAPI, Context ctx, int drawableID, byte[] imgBytes, String title, String content, boolean timeline, String message_transaction) {
		// 初始化WXImageObject和WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject();
		// The image is sent as the given bytes. The drawable only supplies the thumbnail, again
		// unscaled.
		imgObj.imageData = imgBytes;

		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
		msg.description = content;
		
		Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(), drawableID);
		ByteArrayOutputStream output = new ByteArrayOutputStream(); 
		//设置压缩格式，质量为100%，并放入到Output中
		thumb.compress(Bitmap.CompressFormat.PNG, 100, output); 
		msg.thumbData = output.toByteArray(); 
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = message_transaction;
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;		//表示发送给朋友圈 WXSceneTimeline  或者发送给好友 WXSceneSession

		wxAPI.sendReq(req);
		
		return true;
	}
	
	/**
	 * 微信登陆
	 */
	public static void weixinLogin(IWXAPI wxAPI) {
		final SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. The login transaction is what onResp matches to take the
        // binding path.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        req.transaction = "login";
        wxAPI.sendReq(req);
	}
	
	/**
	 * 生成微信分享的图片缩略图
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitmap) { 
		  int bitmap_width = bitmap.getWidth();
		  int bitmap_height = bitmap.getHeight();
		  // 设置想要的大小
		  int newWidth = 99;
		  int newHeight = 99;
		  // 计算缩放比例
		  float scaleWidth = ((float) newWidth) / bitmap_width;
		  // Width and height are scaled separately, so the aspect ratio is not kept. For example,
		  // a 198 by 396 bitmap gets factors 0.5 and 0.25 and still ends at 99 by 99.
		  float scaleHeight = ((float) newHeight) / bitmap_height;
		  // 取得想要缩放的matrix参数
		  Matrix matrix = new Matrix();
		  matrix.postScale(scaleWidth, scaleHeight);
		  // 得到新的图片
		  bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width,
		    bitmap_height, matrix, true);
		  
		  // Returns a new filtered bitmap; the bitmap passed in is not recycled here.
		  return bitmap;
	}
}
