/*
 * Hosts four stacked banner views in one centered slot, fetches ad items once adInit has run and
 * the window is attached, visible and focused, then rotates through those items on each timeup
 * call. In each round, timeup walks the list in D.c_3 from currentIndex, skips items that are
 * unusable, and hands the first usable one to showItem. showItem switches to the matching banner
 * and fills it. currentIndex always points one past the item last shown, which is how adClickEvent
 * and onEnd find the current item. The flags getDataRun and threadRun keep requestData from
 * starting while a request or rotation is already under way.
 */
package com.umeng.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.ad.b.b;
import com.umeng.common.Log;

/**
 * AdView is a view that can be included in client's layout XML file.
 * 
 */
public class AdView extends RelativeLayout implements com.umeng.ad.A,
		com.umeng.ad.a_2, com.umeng.common.net.e {
	static final String TAG = AdView.class.getName();

	// 广告容器数量
	private static int BANNER_COUNT = 4;

	/**
	 * No work is done here or in onStart; of these callbacks only onEnd reacts.
	 */
	@Override
	public void onProgressUpdate(int percentDownload) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onEnd(int result, String url) {
		// Any result other than 1 passes the item last shown (currentIndex - 1) to D.g; an
		// exception from the lookup, such as when nothing has been shown yet, is only printed.
		if (result != 1) {
			try {

				b adItem = (b) com.umeng.ad.D.c_3
						.get(currentIndex - 1);
				com.umeng.ad.D.g(appKey, adId, adItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 广告容器, 每种展示类型一个, 添加到AdView中 */
	private o banners[];

	/** 当前广告是否为gif动画 */
	protected boolean gifMode;

	/** banner是否是新到来的, 需要上报到百度 */
	boolean reportPending;

	/** 广告动作类型, 上报百度时使用 */
	private int reportType;

	/** 广告位 */
	private int slotIndex;

	/** 上报百度的内容 */
	String baiduReportUrl = null;

	/**
	 * Counts clicks since showItem last reset it; reportBaidu places it in a different argument
	 * depending on reportType.
	 */
	private int clickCount;

	/** 横幅切换效果 */
	private n bannerController;

	/** Layout params for each banner container. */
	private RelativeLayout.LayoutParams layoutParams;

	/** 轮询广告, 展示广告广告索引 */
	private int currentIndex;

	/** 当前广告容器 */
	private o currentBanner;

	/** 切换广告容器的次数 */
	private int switchCount = 0;

	/** Rotation time interval (in ms). */
	public long TIME_INTERVAL = 15 * 1000;

	/** Application status flags, for initialization. */
	private boolean initialized = false;
	/** For lifecycle, host app key. */
	String appKey;
	/** For lifecycle, ad slot id. */
	String adId;
	/** For lifecycle, that is a context. */
	Context context;

	public AdView(Context context) {
		super(context);
		// context must be set before init, because initViews builds the banners and reads the
		// package manager from it.
		this.context = context;
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}

	/**
	 * 有不同的展示机制，如图片，文字等，在这里处理
	 */
	private void showItem(b adItem) {
		com.umeng.ad.D.a(appKey, adId, adItem);
		// Only a type of exactly 3 sets gifMode, so a type of 13 gives false.
		if (adItem.a == 3) {
			gifMode = true;
		} else {
			gifMode = false;
		}
		// Action and slot are saved here because reportBaidu runs at the next timeup, after
		// currentIndex has moved on.
		if (adItem.a >= 10) {
			reportPending = true;
			reportType = adItem.p;
			slotIndex = adItem.h;
		} else {
			reportPending = false;
		}
		clickCount = 0;
		// The last digit picks the banner, so type 12 uses banners[2] just like type 2. Only slots
		// 0 and 2 get m, c and d(). Digits 4 to 9 leave currentBanner as it was.
		switch (adItem.a % 10) {
		case 0:
			switchBanner(banners[0]);
			banners[0].a(adItem.m);
			banners[0].b(adItem.c);
			banners[0].d();
			break;
		case 1:
			switchBanner(banners[1]);
			break;
		case 2:
			switchBanner(banners[2]);
			banners[2].a(adItem.m);
			banners[2].b(adItem.c);
			banners[2].d();
			break;
		case 3:
			switchBanner(banners[3]);
			break;
		default:
			break;
		}

		// Exact types 0 and 2 call c() and choose the b() value by action. Actions 0, 4 and 6 use
		// a(), 1, 5 and 7 use b(), and 2 and 3 use c().
		if (adItem.a == 0
				|| adItem.a == 2) {
			currentBanner.c();
			switch (adItem.p) {
			case 0:
			case 4:
			case 6:
					currentBanner.b(com.umeng.ad.d.a.a(context));
				break;
			case 1:
			case 5:
			case 7:
				currentBanner.b(com.umeng.ad.d.a.b(context));
				break;
			case 2:
				currentBanner.b(com.umeng.ad.d.a.c(context));
				break;
			case 3:
				currentBanner.b(com.umeng.ad.d.a.c(context));
				break;
			default:
				break;
			}
		} else if (adItem.a == 10
				|| adItem.a == 12) {
			currentBanner.b();
		}

		// The casts below hold because slot 0 was filled with a q, slot 1 with an r and slot 3
		// with a t in initViews.
		if (adItem.a % 10 == 0) {
			currentBanner.c(com.umeng.ad.d.a.d(context));
			new com.umeng.ad.a.d(((q) currentBanner).h,
					adItem, adItem.j, context).start();
		} else if (adItem.a % 10 == 1) {
			com.umeng.common.net.i.a(context,
					((r) currentBanner).f, adItem.b, true);
		} else if (adItem.a == 3) {
			if (AdConstants.TESTMODE) {
				if (adItem.u != null) {
					((t) currentBanner).a(this,
							adItem.u, adItem.u);
				}
			} else {
				new com.umeng.ad.a.f(currentBanner,
						this, adItem.b, context).start();
			}
		}
	}

	/**
	 * 切换interface -> item(0, 1, 2, 3)
	 * 
	 * @param banner
	 *            要显示的广告容器
	 */
	private void switchBanner(o banner) {
		// The old banner must be hidden before currentBanner is reassigned, or it would stay
		// visible under the new one.
		hideCurrent();
		currentBanner = banner;
		switchCount++;
		// d() runs on every second switch; for example, switches 1 to 4 call it at 2 and 4.
		if (switchCount % 2 == 0) {
			this.bannerController.d();
		}
		showCurrent();
	}

	/** 隐藏当前广告容器 */
	private void hideCurrent() {
		if (currentBanner != null) {
			if (currentBanner.a()) {
				currentBanner.a(bannerController.c());
			}
			currentBanner.a(View.GONE);
		}
	}

	/** 显示当前广告容器 */
	private void showCurrent() {
		// Assumes currentBanner is non-null, which holds because switchBanner assigns it just
		// before.
		currentBanner.a(bannerController.b());
		currentBanner.a(View.VISIBLE);
	}

	private boolean openUrlScheme(String url) {
		boolean ret = false;
		// Any failure, such as no activity for the scheme, returns false, and the callers then use
		// the package's launch intent instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			ret = true;
		} catch (Exception e) {
			Log.b("Uyun", "Can't open urlSchema: " + url);
		}
		return ret;
	}

	/**
	 * Application initialize.
	 */
	private void init() {
		initViews();
		currentIndex = 0;
	}

	/** 判断某包是否已安装 */
	private boolean isPackageInstalled(String packagename) {
		try {
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Requests ad data once initialized, unless a request or the rotation is
	 * already running.
	 */
	private void requestData() {
		// initialized is set only by adInit, so window callbacks before adInit request nothing.
		if (!initialized || threadRun || getDataRun) {
			return;
		}
		// Set before the request so overlapping lifecycle callbacks can't start a second one;
		// within this class it is cleared only by adInit's first call.
		getDataRun = true;
		new D().a(context, appKey, adId, AdConstants.UYUN_AD,
				new l(this));
	}

	/** 用于判断应用是否已安装 */
	private PackageManager packageManager;

	// 初始化view
	private void initViews() {
		// The view starts GONE, and timeup rotates only while getVisibility() is VISIBLE.
		setVisibility(View.GONE);

		com.umeng.common.b.i.a(context);
		// Slots 0 to 3 hold q, r, s and t in that order; showItem relies on this mapping.
		banners = new o[BANNER_COUNT];
		banners[0] = new q(context, this);
		banners[1] = new r(context, this);
		banners[2] = new s(context, this);
		banners[3] = new t(context, this);

		int w = com.umeng.common.b.i.a(320.0F);
		int h = com.umeng.common.b.i.a(50.0F);
		// All four banners share one centered size, so they overlap and only the one not GONE
		// shows.
		layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.addRule(CENTER_IN_PARENT);

		for (int k = 0; k < BANNER_COUNT; k++) {
			addView(banners[k].a_3, layoutParams);
			banners[k].a(View.GONE);
		}
		bannerController = new n();
		bannerController.a();
		packageManager = context.getPackageManager();
		// A null currentBanner lets the first hideCurrent skip hiding.
		currentBanner = null;
	}

	public boolean getDataRun;
	public boolean threadRun;

	private boolean attachedToWindow;
	private boolean windowFocused;
	private boolean windowVisible;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && !windowFocused) {
			if (attachedToWindow && windowVisible) {
				windowFocused = true;
				requestData();
			}
		}
		windowFocused = hasWindowFocus;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			windowVisible = true;
			// Becoming visible also counts as focused, so timeup isn't stopped while it waits for
			// a focus event.
			windowFocused = true;
			if (attachedToWindow) {
				requestData();
			}
		} else {
			windowVisible = false;
		}
	}

	/**
	 * Display the banner view when the refresh rotation timer is working.
	 */
	@Override
	public void timeup() {
		// The report for the previous item goes out at the start of the next round, so clickCount
		// covers its whole display time. This happens even when the round then stops for the
		// background.
		if (reportPending) {
			reportBaidu();
			reportPending = false;
		}

		if (!attachedToWindow || !windowFocused || !windowVisible) {// 后台不做轮询请求
			threadRun = false;
			return;
		}

		if (getWindowVisibility() == View.VISIBLE
				&& this.getVisibility() == View.VISIBLE) {
			threadRun = true;
			try {

				int showItemNum = 0;
				// With no data ready the rotation ends here, and clearing threadRun lets
				// requestData ask again.
				if (!D.a(AdConstants.UYUN_AD)) {
					threadRun = false;
					return;
				}
				// 轮询展示没安装的信息
				while (showItemNum < D.c_3.size()) {
					showItemNum++;
					currentIndex = currentIndex % D.c_3.size();
					b adItem = (b) com.umeng.ad.D.c_3
							.get(currentIndex);
					currentIndex++;

					Log.c(TAG, "index = " + (currentIndex - 1)
							+ " adItem.action = " + adItem.p);
					// Items with action 1 or 7 and d of 0 are skipped when their package n is
					// already installed.
					if ((adItem.p == 1 || adItem.p == 7)
							&& adItem.d == 0) {
						if (isPackageInstalled(adItem.n)) {
							Log.c(
									TAG,
									"index = "
											+ (currentIndex - 1)
											+ " 推下载的不推打开的广告, 如果安装了，则不展示这条广告");
							continue;
						}
					}

					if (adItem.a == 1
							&& adItem.k == null) {
						Log.c(TAG,
								"index = " + (currentIndex - 1)
										+ " drawable null, 图片广告没取到图片，则这次不展示");
					} else if (adItem.a == 3
							&& adItem.u == null) {
						Log.c(TAG,
								"index = "
										+ (currentIndex - 1)
										+ " gif 动画广告，没有取到InputStream, 则这次不展示");
					} else {
						Log.c(TAG, "index = " + (currentIndex - 1)
								+ " 广告可用，开始展示");
						showItem(adItem);
						break;
					}
				}
			} catch (Exception e) {
				Log.b(TAG, e.getMessage(), e);
			}
			Log.c(TAG, "start next round");
			// A new timer is started after every visible round with data ready, even when nothing
			// was shown or an exception was caught, so rotation keeps going at TIME_INTERVAL.
			B refreshTask = new B(this, TIME_INTERVAL);
			refreshTask.start();
		} else {
			threadRun = false;
		}

	}

	/**
	 * 设置背景颜色
	 * 
	 * @param hex
	 *            6位hex
	 */
	public void setBannerColor(String hex) {
		// Color.parseColor throws IllegalArgumentException on input it can't parse, before any
		// banner is changed.
		int c = Color.parseColor(hex);
		if (this.banners != null) {
			for (int k = 0; k < BANNER_COUNT; k++) {
				if (banners[k] != null) {
					banners[k].e(c);
				}

			}
		}
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param hex
	 *            6位hex
	 */
	public void setTextColor(String hex) {
		int c = Color.parseColor(hex);
		if (this.banners != null) {
			for (int k = 0; k < BANNER_COUNT; k++) {
				if (banners[k] != null) {
					banners[k].d(c);
				}
			}
		}

	}

	/**
	 * 设置背景
	 * 
	 * @param bgResource
	 *            background resource that defined in your resources.
	 */
	public void setBannerResource(int bgResource) {
		// Every slot gets the same setting, so each type of ad matches when it is shown.
		if (this.banners != null) {
			for (int k = 0; k < BANNER_COUNT; k++) {
				if (banners[k] != null) {
					banners[k].f(bgResource);
				}
			}
		}
	}

	/** 可以设置一个callback */
	AdListener listener;

	/**
	 * Within this class the listener is used only when adInit is called again.
	 */
	public void setUmengAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * 处理点击, 根据不同业务逻辑作出不同的变化(goto网页, goto app, call)
	 */
	@Override
	public void adClickEvent() {
		// Clicks are ignored until the object from bannerController.b(), which showCurrent hands
		// to the banner, has ended.
		if (!bannerController.b().hasEnded()) {
			return;
		}
		// currentIndex - 1 is the item showItem last displayed, because timeup advances the index
		// right after reading it.
		b adItem = (b) com.umeng.ad.D.c_3
				.get(currentIndex - 1);
		Log.a("###ClickReport", adItem.v.toString());
		clickCount++;
		// Action 0 opens l with its param; types 10 and above also call D.b. Actions 1 and 7 try
		// the scheme in g, then the launch intent. Action 2 or 3 opens the detail page with no
		// URL, and action 5 does nothing.
		switch (adItem.p) {
		case 0:
			Intent tounyun = new Intent(Intent.ACTION_VIEW, Uri
					.parse(adItem.l + "&param=" + D.i(appKey, adId, adItem)));
			context.startActivity(tounyun);
			if (adItem.a >= 10) {
				D.b(appKey, adId, adItem);
			}

			break;
		case 1:
			D.c(appKey, adId, adItem);
			if (isPackageInstalled(adItem.n)) {
				if (adItem.g == null || !openUrlScheme(adItem.g)) {
					Intent i = packageManager
							.getLaunchIntentForPackage(adItem.n);
					context.startActivity(i);
				}
				D.h(appKey, adId, adItem);
			} else {
				// An f of 0 asks for confirmation first. Otherwise a download starts at once, with
				// this view as its listener, so onEnd receives the result.
				if (adItem.f == 0) {
					new AlertDialog.Builder(context)
							.setMessage("是否下载该应用 : " + adItem.e)
							.setPositiveButton("确定",
									new j(this, adItem))
							.setNegativeButton("取消",
									new k(this, adItem)).show();
				} else {
					new com.umeng.common.net.a(context, "ad",
							adItem.e, adItem.o, this).a();
				}
			}
			break;
		case 2:
			Intent detailIntent = new Intent(context, AdDetailActivity.class);
			context.startActivity(detailIntent);
			break;
		case 3:
			Intent shopIntent = new Intent(context, AdDetailActivity.class);
			context.startActivity(shopIntent);
			break;
		case 4:
			Intent browserIntent = new Intent(context, AdDetailActivity.class);
			browserIntent.putExtra(AdConstants.URL, adItem.l + "&param="
					+ D.i(appKey, adId, adItem));
			context.startActivity(browserIntent);
			if (adItem.a >= 10) {
				D.b(appKey, adId, adItem);
			}
			break;
		case 6:
			D.c(appKey, adId, adItem);
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ adItem.g));
			context.startActivity(call);
			break;
		case 7:
			D.c(appKey, adId, adItem);

			// 判断是否有应用, 如果有则启动至前台, 否则跳至详情页
			if (isPackageInstalled(adItem.n)) {
				if (adItem.g == null || !openUrlScheme(adItem.g)) {
					Intent i = packageManager
							.getLaunchIntentForPackage(adItem.n);
					context.startActivity(i);

				}
				D.h(appKey, adId, adItem);
			} else {
				// jump to detail page
				Intent d1 = new Intent(context, AdDetailActivity.class);
				d1.putExtra(AdConstants.URL, adItem.l + "&param="
						+ D.i(appKey, adId, adItem));
				context.startActivity(d1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * host apps will call this function to display the banner.
	 * 
	 * @param appKey
	 *            host apps self-generated key, for identify various apps.
	 * @param adslotId
	 *            host apps can
	 *            generate some banners with different ad slotIds for different
	 *            position in current app.
	 */
	public void adInit(String appKey, String adslotId) {
		// Key and slot are stored on every call, but only the first call requests data; later
		// calls only notify the listener.
		this.appKey = appKey;
		this.adId = adslotId;
		Log.c(TAG, "adInit(" + appKey + ", " + adslotId + ")");
		if (!initialized) {
			// Both flags are cleared so the guard in requestData passes.
			threadRun = false;
			getDataRun = false;
			initialized = true;
			gifMode = false;
			requestData();
		} else if(listener != null){
			listener.onRequestSuccess(this);
		}
	}

	/**
	 * 只返回含有intent的view单元，用于客户定制自定义广告展示Activity
	 * 
	 * @param ctx
	 * @param appKey
	 * @param adSlotId
	 * @return 打开广告详情页的intent
	 */
	public Intent getEnterIntent(Context ctx, String appKey, String adSlotId) {
		// The URL comes from D.a with the given arguments alone and doesn't depend on this view's
		// state.
		Intent intent = new Intent(ctx, AdDetailActivity.class);
		intent.putExtra(AdConstants.URL, D.a(ctx, appKey, adSlotId));
		return intent;
	}

	/**
	 * 直接展示Activity
	 * 
	 * @param ctx
	 *            context需要继承activity可通过innerfragment的getActivity获得
	 * @param appKey
	 * @param adSlotId
	 */
	public void showEnter(Context ctx, String appKey, String adSlotId) {
		Intent intent = new Intent(ctx, AdDetailActivity.class);
		intent.putExtra(AdConstants.URL, D.a(ctx, appKey, adSlotId));
		ctx.startActivity(intent);
	}

	// timeThread use
	private void reportBaidu() {
		try {
			/* 上报给百度 */
			if (reportType == 1) {
				baiduReportUrl = com.baidu.b.a(
						D.d.get(slotIndex), 1,
						0, 0, clickCount);
			} else {
				baiduReportUrl = com.baidu.b.a(
						D.d.get(slotIndex), 1,
						clickCount, 0, 0);
			}

			// baiduReportUrl is set before m is started with this view; failures are only logged.
			new m(this).start();
		} catch (Exception e) {
			Log.b(TAG, "baidu report error3 " + e.getMessage());
		}
	}
}
