/*
 * Shared, mutable static configuration for the ad SDK: service endpoints, preference and bundle
 * key names, time spans, animation codes and user-facing download texts. Every field except
 * getDataMutex is static and not final, so any class with access may reassign it and every reader
 * then sees the change. AdDetailActivity reads AnimationType, UserExit and URL at runtime. The
 * time spans are long milliseconds computed from int products, for example TIME_ONE_HOUR =
 * 60*60*1000 = 3,600,000. getDataMutex alone is final, which keeps the lock object identical for
 * all code that synchronizes on it.
 */
package com.umeng.ad;

import java.io.InputStream;

/**
 * 广告SDK所用的常量：服务器地址、缓存键、动画类型、下载提示文本等
*/
public class AdConstants {
	
	/** 
	 * 获取配置信息时同步的对象 
	 * */
	public static final Object getDataMutex = new Object(); 
	
	/** 
	 * 配置标签
	 * */
    public static String UYUN = "Uyun"; 
    
	/** 
	 * 配置标签：类型
	 * */
    public static String UYUN_TYPE = "UyunType"; 
    
	/** 
	 * 配置标签：广告位ID
	 * */
    public static String UYUN_SLOTID = "UyunSlotid"; 
    
	/** 
	 * 配置标签：客户端ID
	 * */
    public static String UYUN_CLIENTID = "UyunClientid"; 
    
    /** 
	 * 广告SDK版本号 
	 * */
    public static String UYUN_SDK_Version = "2.0.0";  
	
	/**
	 * Every endpoint string ends with '?', so callers can append query parameters directly without
	 * adding a separator.
	 */
	protected static String adLoadUrl = "http://www.uyunad.com/a/l?";
	
	protected static String adBeaconUrl = "http://www.uyunad.com/a/b?"; 
	
	protected static String adTrackUrl = "http://www.uyunad.com/a/t?";

	protected static String adDownloadUrl = "http://www.uyunad.com/a/dl?";
	
	protected static String adOpenUrl = "http://www.uyunad.com/a/op?";
	
	public static InputStream IS=null;
	
	/**
	 * 测试模式开关
	 * */
	public static boolean TESTMODE = false;
	/**
	 * Further test switches beside TESTMODE; of these, TESTMODE_3 alone defaults to true.
	 */
	public static boolean TESTMODE_2 = false;
	public static boolean TESTMODE_3 = true;
	public static boolean TESTMODE_4 = false;
	
	protected static String adRedirectUrl = "http://www.uyunad.com/r/t?url=bWVkaWFfaWQ9MTAwMTcmYWRob2xkZXJfaWQ9NzY4MDNlYzFkMWRmYWE0NyZhZGhvbGRlcl9pZHg9MCZzdHlsZV9pZD0wJmNyZWF0aXZlX2lkPTU5NyZwcmljZT0wLjImY29zdF9wZXI9MCZjbGlja191cmw9aHR0cDovL3d3dy51eXVuYWQuY29tL3Q/Yz05OTk5JnM9OTk5OQ==";
	
	protected static String adDynamicUrl = "http://www.uyunad.com/a/dy?";   
	
	protected static String adDownloadNotifyUrl = "http://www.uyunad.com/a/dn?";

	/** 
	 * 运营平台app key 
	 * */
	public static String APPKEY = "";
	
	/** 
	 * TAG：是否请求发送
	 * */
	public static String SEND = "send";
	
	/** 
	 * TAG：是否请求成功
	 * */
	public static String SUCCESS = "success";
	
	/** 
	 * TAG：跳转链接
	 * */
	public static String URL = "uyun_url";
	
	/** 
	 * 缓存TAG前缀 
	 * */
	protected static String stateKeyPrefix = "uyun_state_";
	
	/** 
	 * 缓存TAG前缀 
	 * */
	protected static String cacheKeyPrefix = "uyun_cache_";
	 
	/** 
	 * 缓存TAG
	 * */
	protected static String lastTypeKey = "last_type";
	
	/** 
	 * 缓存TAG
	 * */
	protected static String endMillisKey = "end_millis";
	
	/** 
	 * 一小时毫秒数 
	 * */
	public static long TIME_ONE_HOUR = 60 * 60 * 1000;
	
	/** 
	 * 半小时毫秒数 
	 * */
	public static long TIME_HALF_HOUR = 30 * 60 * 1000;
	
	/** 
	 * 15分钟毫秒数
	 * */
	public static long TIME_QUARTER = 15 * 60 * 1000;
	
	/** 
	 * TAG：广告类型
	 * */
	public static int UYUN_AD = 0;
	
	public static int UYUN_ENTER = 3;
	
	/** 
	 * 广告动画TAG：由下往上 
	 * */
	public static int ANIM_UP = 1;
	
	/** 
	 * 广告动画TAG：由上往下
	 * */
	public static int ANIM_DOWN = 2;
	
	/** 
	 * 广告动画TAG：无动画
	 * */
	public static int ANIM_NONE = 0;
	
	/** 
	 * 当前使用的动画类型 
	 * */
	public static int AnimationType = ANIM_UP;
	
	/**
	 * Read by AdDetailActivity.onKeyDown before the key event is passed on to Activity.
	 */
	public static boolean UserExit = false;
	/*****************************************************************下载文件定义***********************************************************/

	/**
	 * 下载广告的日志标签
	 * */
	public static String LOG_TAG = "Download";

	/**
	 * SD卡上的缓存目录
	 * */
	public static String IMAGE_ROOT="/sdcard/download/.promotion_cache/";
	
	/**
	 * 下载服务Bundle中使用的键
	 * */
	public static String DOWNLOADSERVICE_BUNDLE_KEY_ADNAME = "adName";
	/**
	 * Key names for the Bundle handed to the download service. Sender and receiver must both read
	 * these constants rather than literals, since reassigning one changes it for only those who
	 * read it afterwards.
	 */
	public static String DOWNLOADSERVICE_BUNDLE_KEY_ADURL = "adUrl";
	public static String DOWNLOADSERVICE_BUNDLE_KEY_ADINDEX = "adIndex";
	public static String DOWNLOADSERVICE_BUNDLE_KEY_AD = "adItem";
	public static String DOWNLOADSERVICE_BUNDLE_KEY_ADSLOTID = "adSolidId";
	public static String DOWNLOADSERVICE_BUNDLE_KEY_ADCLIENTID = "adClientId";
	public static String DOWNLOADSERVICE_BUNDLE_KEY_REPORT_LOG = "reportLog";
	public static String DOWNLOADSERVICE_BUNDLE_SER_KEY= "serializableBundle";
	/**
	 * User-facing download notices. MSG_TIP_DOWLOADING ends with a full-width colon, so text
	 * concatenated after it reads as the value of a label.
	 */
	public static String MSG_DOWNLOADING = "正在下载中，请稍等 ...";
	public static String MSG_DOWNLOAD_FINISH = "下载完成，请点击安装";
	public static String MSG_TIP_DOWLOADING = "正在下载应用：";
	/**
	 * Unlike the other messages, this one starts with a space, so concatenating it after another
	 * string leaves a separating blank.
	 */
	public static String MSG_DOWNLOAD_FAILED =" 下载失败，请检查网络。";
	
	/** json需要的日期Tag*/
	public static String JSON_KEY_DATE = "date";
	
	/** json需要的时间Tag*/
	public static String JSON_KEY_TIME = "time";
}
