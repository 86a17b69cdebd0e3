/*
 * Holds app-wide constants: a release flag, a link into an Alipay public account, two coin-to-yuan
 * ratios, video platform codes 1 and 2, and task help page URLs. Each is a compile-time constant,
 * so code that reads one must be recompiled after it changes.
 */
package cn.aldelio.chengyu.constant;

public class ConstantMain {
	public final static boolean RELEASE = true;
	
	/**
	 * 支付宝公共账号
	 */
	public final static String ALIPAY_PUB_URL = "alipays://platformapi/startapp?appId=20000042&publicBizType=LIFE_APP&publicId=YOUR_ALIPAY_PUBLIC_ID";
	
	public static final int MONEY_TO_YUAN = 10000;		//金币和元的关系
	public static final int COIN_TO_YUAN = 10000;		//金币和元的关系
	
	
	public static final int VIDEO_PLATFORM_TT = 1;		//头条视频
	public static final int VIDEO_PLATFORM_TX = 2;		//qq视频
	
	/**
	 * 关于任务说明页面
	 */
	public static final String URL_JOB_HELP = "http://www.game-site.example//ChengYu/html/jobHelp.html";
	public static final String URL_JOB_TASK_HELP = "http://www.game-site.example//ChengYu/html/jobTaskHelp.html";
}
