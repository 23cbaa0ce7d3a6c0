/*
 * Shows the shared wallpaper list as a thumbnail grid and fetches more pages with GetPicList when
 * the user flings past either end or selects an item near the edge of the visible range. Each
 * scroll queues the visible items still waiting into tasks. loadImg then starts at most
 * threadCount thumbnail loads at a time, and every load that finishes or fails calls loadImg again
 * to use the freed slot. A page fetch shows a loading label and blocks flings until its callback
 * adds the items, redraws the grid and posts to handler, which sets the selected item on the UI
 * thread.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.AsyncImageLoad;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;
import com.quasarel.localPic.LocalPic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class PicList extends Activity {

	private ImageAdapter adapter;
	private GridView gv;
	private Cache cache;// 缓存区
	/**
	 * Upper bound on thumbnail loads in flight, compared against threadingCount in loadImg.
	 */
	private int threadCount = 2; // 线程数
	/**
	 * Incremented when a load starts and decremented in its finish or alert callback.
	 */
	private volatile int threadingCount = 0;
	/**
	 * First visible position and visible count from the last onScroll. Selection paging and
	 * progress labels use them to map list indexes to grid child views.
	 */
	private int gvCurIndex = 0;
	private int gvCurCount = 0;
	/**
	 * Position passed in by the caller, applied with setSelection only when the list already holds
	 * items.
	 */
	private int curIndex = 0; // 图片浏览后的位置
	/**
	 * Set to true when a fetch toward that end returns no items, and reset once a fetch in the
	 * other direction returns items.
	 */
	private boolean isFirst = true;// 判断到第一张图片了么
	private boolean isLast = false;// 判断到最后一张图片了么
	private boolean isLoadingList = false;// 是否正在下载图片列表
	/**
	 * Tells handler case 0 to select item 0 after the very first fetch instead of a page boundary.
	 */
	private boolean isFirstLoad = true;// 是否第一次载入图片
	private PicListTouchListener gestureListener; // 手势监听
	private TextView txtLoading;// Fling等待信息

	/**
	 * Only grows. A visible item can be queued again on each scroll while it is still waiting, and
	 * loadImg skips entries whose status has moved on.
	 */
	private ArrayList<WPObject> tasks = new ArrayList<WPObject>();

	private WPs wps = WPs.getInstance();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netpiclist);

		Global.getInstance(this);
		Global.ActivityList.add(PicList.this);
		cache = Cache.getInstance();
		curIndex = getIntent().getIntExtra("curIndex", 0); // 取得选定图片的位置

		SharedPreferences s = getSharedPreferences("", MODE_PRIVATE);
		// Defaults to 1 when no size type has been saved.
		wps.SizeType = s.getInt("sizeType", 1);

		try {
			adapter = new ImageAdapter(this, PicList.this, wps.WPs);
			gv = (GridView) findViewById(R.id.gvNetPic);
			gv.setAdapter(adapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("firstVisibleItem", String.valueOf(firstVisibleItem));
				gvCurIndex = firstVisibleItem;
				gvCurCount = visibleItemCount;

				WPObject wp = null;
				// Queues only items in the visible range that have not started loading, then tries
				// to start a load.
				for (int i = firstVisibleItem; i < firstVisibleItem
						+ visibleItemCount; i++) {
					wp = wps.WPs.get(i);
					if (wp.ThumbStatus == WPObject.STATUS.watting) {
						tasks.add(wp);
					}
				}
				loadImg();
			}
		});

		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("", "" + position);

				// Selecting within two items of the visible edges triggers paging. For example,
				// with gvCurIndex 10 and gvCurCount 12, position 20 or higher goes to the next
				// page and position 11 or lower goes to the previous one.
				if (position >= (gvCurIndex + gvCurCount - 2))
					nextPage();
				else if (position < (gvCurIndex + 2))
					prevPage();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goFullScreen(wps.WPs.get(position));
			}
		});

		// An empty shared list means nothing was fetched yet, so the first page is requested;
		// otherwise the grid is put back at curIndex.
		if (!isLast && wps.WPs.size() == 0)
			getXML();
		else {
			gv.setSelection(curIndex);
			isFirstLoad = false;
		}

		gestureListener = new PicListTouchListener(PicList.this,
				new PicListTouchListener.FlingCallback() {
					@Override
					public void fling(boolean up) {
						// Ignores flings while a page fetch is running, so only one fetch is
						// started at a time.
						if (!isLoadingList) {
							if (!up)
								nextPage();
							else
								prevPage();
						}
					}
				});

		gestureDetector = new GestureDetector(gestureListener);

		// Touches go to the gesture detector through touchListener, which reads gestureDetector
		// only when a touch arrives.
		gv.setOnTouchListener(touchListener);

		bindBottomMenu();

		AdManager.init(PicList.this, "YOUR_APP_ID", "YOUR_APP_SECRET",
				30, false);
		AdView adView = new AdView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		addContentView(adView, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hideLoading();
		}
		return super.onKeyDown(keyCode, event);
	}

	private GestureDetector gestureDetector;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	private final Handler handler = new Handler() {// 0：列表载入后定位选中项；1：显示载入错误
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a later page, selects index size − PageSize − 1 when going forward, e.g.
				// 40 items with PageSize 20 selects 19, and PageSize − 1 when going back.
				if (!isFirstLoad) {
					if (wps.IsToNext)
						gv.setSelection(wps.WPs.size() - wps.PageSize - 1);
					else
						gv.setSelection(wps.PageSize - 1);
				} else {
					gv.setSelection(0);
					isFirstLoad = false;
				}
				break;
			case 1:
				hideLoading();
				String err = msg.getData().getString("err");
				Tool.Toast(PicList.this, err, Toast.LENGTH_LONG);
				// Closes the screen on a load error only when there is nothing to show.
				if (err.indexOf("加载错误") > -1 && wps.WPs.size() == 0)
					finish();
				break;
			}
		}
	};

	private void Fill() {
		// Redraws the grid, then tries to start another thumbnail load.
		adapter.notifyDataSetChanged();
		loadImg();
	}

	private void showLoading() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llNetPicListTop);
		txtLoading = new TextView(this);
		txtLoading.setText("加载中...");
		// Puts the label near the bottom for forward paging and near the top otherwise. A layout
		// height under 60 gives a y below 10, which falls back to 50.
		int y = wps.IsToNext ? ll.getHeight() - 50 : 10;
		if (y < 10)
			y = 50;
		Tool.ShowLoading(PicList.this, txtLoading, y);
		// While true, fling callbacks do not start another fetch.
		isLoadingList = true;
	}

	private void hideLoading() {
		Tool.HideLoading(PicList.this, txtLoading);
		isLoadingList = false;
	}

	private void nextPage() {
		if (isLast)
			Tool.Toast(PicList.this, "已经到最后一张了");
		else {
			wps.IsToNext = true;
			getXML();
		}
	}

	private void prevPage() {
		if (!isFirst) {
			wps.IsToNext = false;
			getXML();
		} else
			Tool.Toast(PicList.this, "已经是第一张了");
	}

	private void getXML() {
		showLoading();
		GetPicList downTask = new GetPicList(wps.ClassID, wps.SizeType,
				wps.Tags, wps.getStartID(), wps.PageSize, 1, wps.IsToNext, this,
				new GetPicList.FinishCallback() {
					@Override
					public void finished(ArrayList<WPObject> _wps, int _total) {
						// A non-empty page means the list is no longer at the end it moved away
						// from. An empty page marks the end that was reached.
						if (_wps.size() > 0) {
							wps.Add(_wps);
							if (wps.IsToNext)
								isFirst = false;
							else
								isLast = false;

							Fill();

							Message message = handler.obtainMessage(0);
							handler.sendMessage(message);
						} else if (wps.IsToNext) {
							isLast = true;
							Tool.Toast(PicList.this, "已经到最后一张了");
						} else {
							isFirst = true;
							Tool.Toast(PicList.this, "已经到第一张了");
						}
						// Runs in every branch, so the loading label never outlives the fetch.
						hideLoading();
					}
				}, new GetPicList.AlertCallBack() {
					@Override
					public void alertCallBack(String err) {
						// Passes the error text to handler case 1, which hides the loading label
						// and shows the text.
						Message message = handler.obtainMessage(1);
						Bundle b = new Bundle();
						b.putString("err", err);
						message.setData(b);
						handler.sendMessage(message);
					}

				});

		downTask.startGet();
	}

	/**
	 * Each call starts at most one network load and stops at the first waiting task. Concurrency
	 * reaches threadCount only through repeated calls from scrolls, Fill and the load callbacks.
	 */
	private void loadImg() {
		if (threadingCount < threadCount) {
			for (final WPObject t : tasks) {
				if (t.ThumbStatus == WPObject.STATUS.watting) {
					wps.wpsGetCache(t);
					// A cache hit completes the task without a load and moves on to the next
					// waiting task.
					if (t.Db != null) {
						t.ThumbStatus = WPObject.STATUS.finish;
						Fill();
						loadImg();
						return;
					}

					final AsyncImageLoad asyncImageLoad = new AsyncImageLoad();

					// Counted before the load starts, so a callback's decrement always follows
					// this increment.
					threadingCount++;
					t.Async = asyncImageLoad;
					asyncImageLoad.loadDrawable(t.Thumb,
							new AsyncImageLoad.ProgressCallback() {

								@Override
								public void progress(int percent) {
									int _index = wps.WPs.indexOf(t);
									// Progress text is written only while the item lies in the
									// last scrolled visible range.
									if (gvCurIndex <= _index
											&& _index <= gvCurIndex
													+ gvCurCount) {
										LinearLayout ll = (LinearLayout) gv
												.getChildAt(_index - gvCurIndex);
										if (ll != null) {
											TextView lbl = (TextView) ll
													.findViewById(R.id.lblNetPicStatus);
											lbl.setText(String
													.valueOf(percent) + "%");
										} else {
											Log.w("a", _index + " " + gvCurIndex + " "
													+ gvCurCount + " "
													+ gv.getChildCount());
										}
									}
								}

							}, new AsyncImageLoad.FinishCallback() {
								public void finished(Drawable img) {
									if (img != null) {// 读取到图片后存入缓存并刷新列表
										t.ThumbStatus = WPObject.STATUS.finish;
										t.Db = img;
										// Caches the drawable under the file name from the
										// thumbnail URL.
										cache.Append(
												Tool.GetFileNameInUrl(t.Thumb),
												img);

										threadingCount--;
										Fill();
									} else {
										// A null image marks the item as timed out. Nothing resets
										// that status, so loadImg never picks it again.
										t.ThumbStatus = WPObject.STATUS.timeout;
										threadingCount--;
									}
									loadImg();
								}
							}, new AsyncImageLoad.AlertCallBack() {
								public void alertCallBack() {
									int _index = wps.WPs.indexOf(t);
									if (gvCurIndex <= _index
											&& _index <= gvCurIndex
													+ gvCurCount) {
										LinearLayout ll = (LinearLayout) gv
												.getChildAt(_index - gvCurIndex);
										if (ll != null) {
											TextView lbl = (TextView) ll
													.findViewById(R.id.lblNetPicStatus);
											lbl.setText("连接超时");
										}
									}
									// On or off screen, the failure frees its slot for the
									// next waiting thumbnail.
									t.ThumbStatus = WPObject.STATUS.timeout;
									threadingCount--;
									loadImg();
								}
							});
					// Marks the task as taken so that later loadImg calls skip it.
					t.ThumbStatus = WPObject.STATUS.loading;
					break;
				}
			}
		}
	}

	private void goFullScreen(WPObject o) {
		hideLoading();
		Intent intent;
		intent = new Intent(this, FullScreen.class);
		// FullScreen receives the item's index in the shared list, not the item itself.
		intent.putExtra("curIndex", wps.WPs.indexOf(o));
		wps.ClearDb();
		finish();
		startActivity(intent);
	}

	private void bindBottomMenu() {
		// Every bottom button hides the loading label and finishes this screen before opening its
		// target. Only the back button clears the cached drawables.
		LinearLayout btnBack = (LinearLayout) this
				.findViewById(R.id.llBack_netList);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideLoading();
				wps.ClearDb();
				Intent intent = new Intent(PicList.this, PicClass.class);
				finish();
				startActivity(intent);
			}
		});

		LinearLayout btnLocal = (LinearLayout) this
				.findViewById(R.id.llLocal_netList);
		btnLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideLoading();
				finish();
				Intent intent = new Intent(PicList.this, LocalPic.class);
				startActivity(intent);
			}
		});

		LinearLayout btnMain = (LinearLayout) this
				.findViewById(R.id.llMenu_netList);
		btnMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideLoading();
				finish();
				Intent intent = new Intent(PicList.this, WallPaperActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps Global's activity list limited to live screens.
		Global.ActivityList.remove(this);
	}
}
