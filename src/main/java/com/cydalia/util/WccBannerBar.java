/*
 * Shows advert banners as a swipeable flipper, with an optional page indicator, an optional close
 * button and optional timed auto-advance. The host calls init first, which sets the mode flags and
 * builds myHandler. setAdverts then gets a MediaSheetInfo from AdvertisementManager, and
 * fillBanner builds one page for each item that has a bitmap. Touches on the flipper go to the
 * GestureDetector: a fling moves the shared index, and a tap opens the current item's website.
 * Auto-advance is a loop: doFlip arms a Timer, the timer posts MSG_RUN_PROC to myHandler, and the
 * handler flips a page and calls doFlip again.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.MediaSheetInfo;

import java.util.Timer;
import java.util.TimerTask;

public class WccBannerBar extends LinearLayout implements View.OnTouchListener,
GestureDetector.OnGestureListener {

	String TAG = "WccBannerBar";

	protected static final int kCycleMode = 0;
	protected static final int kNonCycleMode = 1;
	/**
	 * Minimum horizontal travel in pixels between the down point and the up point before onMyFling
	 * counts a gesture as a swipe.
	 */
	protected static final int DISTANCE = 100;
	/**
	 * Message code that the timer task posts to myHandler; the handler flips a page only for this
	 * code.
	 */
	private static final int MSG_RUN_PROC = 0xff000f;
	/**
	 * Starts at -1, so the first setAdverts call with any other type is treated as a type change.
	 */
	private int lastType = -1;
	protected GestureDetector detector;
	protected FlipperHolder holder;
	protected boolean isClickable, isAdded;
	protected Handler handler;
	/**
	 * Checked both when doFlip arms the timer and when the timer fires, so setting it ends the
	 * auto-advance loop at its next step.
	 */
	private boolean stopFlip = false;
	private Timer timer = null;
	Handler callbackHandler;
	protected MediaSheetInfo advert;

	private Handler myHandler;

	public WccBannerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(this);
		holder = new FlipperHolder();

		// 加载 xml 布局
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.wccbannerbar, this, true);
		holder.indicator = (IndicatorBar) v.findViewById(R.id.banner_indicator);
		holder.flipper = (ViewFlipper) v.findViewById(R.id.banner_flipper);
		holder.flipper.setOnTouchListener(this);
		// Because the flipper is clickable it consumes ACTION_DOWN even though onDown returns
		// false, so the later move and up events still reach this touch listener and the detector
		// can recognise flings.
		holder.flipper.setClickable(true);

	}

	public void init(boolean loopAble, boolean closeAble, boolean hasIndicator,
			boolean autoFlip) {
		isClickable = true;
		isAdded = false;

		holder.index = 0;

		if (loopAble) {
			holder.mode = kCycleMode;
		} else {
			holder.mode = kNonCycleMode;
		}
		holder.needClose = closeAble;
		holder.needSelector = hasIndicator;
		holder.autoflip = autoFlip;

		// The no-argument Handler binds to the looper of the thread that calls init, so call init
		// on the UI thread; the flip then runs there even though the timer fires on a background
		// thread.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_RUN_PROC:
						// 设置 flipper 的 view
						holder.flipper.showNext();
						// Keeps index in step with the page just shown. With MAX 3 in cycle mode,
						// index 2 becomes 3 and wraps to 0; in non-cycle mode it is clamped at 2.
						holder.index++;
						if (holder.mode == kCycleMode) {
							if (holder.index == holder.MAX) {
								holder.index = 0;
							}
						} else if (holder.index == holder.MAX) {
							holder.index = holder.MAX - 1;
						}

						if (holder.needSelector) {
							holder.indicator.updateViews(holder.index);
						}
						// loop
						doFlip();
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void destroy() {
		try {
			detector = null;
			holder = null;
		} catch (Exception e) {
		}

	}

	/**
	 * When the type changes, the old sheet is dropped and isAdded is cleared. The banner is hidden
	 * if the manager reports the type as not loaded or the sheet is empty; otherwise the pages are
	 * rebuilt.
	 */
	public void setAdverts(int advertType) {
		if (advertType != lastType) { // type have change
			if (advert != null) {
				advert = null;
			}

			isAdded = false;
			lastType = advertType;
		}

		if (!AdvertisementManager.isAdvertLoaded(getContext(), advertType)) {
			hideAdvert();
		} else {
			advert = AdvertisementManager.getInstance(getContext()).getAdverts(advertType);
			if (advert == null || advert.getSize() <= 0) {
				hideAdvert();
			} else {
				fillBanner();
				isAdded = true;
			}
		}
	}
	
	public void removeAdvert(int advertType) {
		AdvertisementManager.getInstance(getContext()).removeAdverts(advertType);
	}

	public void hideAdvert() {
		holder.flipper.setVisibility(View.GONE);
		holder.indicator.setVisibility(View.GONE);
		stopFlip();
	}
	
	public void showAdvert() {
		holder.flipper.setVisibility(View.VISIBLE);
		if (holder.needSelector) {
			holder.indicator.setVisibility(View.VISIBLE);
		}
	}

	protected void fillBanner() {
		// 设置 flipper 控件的高度
		ViewGroup.LayoutParams lp0 = holder.flipper.getLayoutParams();
		// Integer arithmetic: on a 1280-pixel-high screen the flipper gets 1280*9/80 = 144 pixels.
		lp0.height = HardWare.getScreenHeight(getContext()) * 9 / 80;

		// Removing the old pages lets setAdverts rebuild the banner on every call without piling
		// up pages.
		holder.flipper.removeAllViews();
		// MAX counts only items that have a bitmap; each page keeps its item's index as its tag.
		holder.MAX = 0;

		int size = advert.getSize();
		for (int i = 0; i < size; i++) {
			MediaInfo mediaInfo = advert.getItem(i);
			Bitmap bmp = mediaInfo.getBitmap();
			if (bmp != null) {
				View view = addMyView(bmp);
				// Items without a bitmap are skipped, so a page's position can differ from its
				// item's position. With bitmaps only on items 0 and 2, the pages are tagged 0 and
				// 2, and taps and hold times look the item up through this tag.
				view.setTag(i);
				holder.flipper.addView(view);
				holder.MAX++;
			}
		}

		if (holder.MAX > 0) {
			holder.flipper.setOnTouchListener(this);
			holder.flipper.setClickable(true);
			holder.flipper.setVisibility(View.VISIBLE);
			if (holder.needSelector) {
				holder.indicator.setSize(holder.MAX);
				holder.indicator.updateViews(holder.index);
				holder.indicator.setVisibility(View.VISIBLE);
			} else
				holder.indicator.setVisibility(View.GONE);
			// Auto-advance runs only with two or more pages; a single page stops it.
			if (holder.autoflip) {
				if(holder.MAX>1)
					startFlip();
				else
					stopFlip();
			}
		} else {
			holder.flipper.setVisibility(View.GONE);

		}

	}

	/**
	 * Wraps the bitmap in a FrameLayout. When needClose is set, a close icon is laid over the
	 * top-right corner. Clicking it hides the banner, tells AdvertisementManager not to show this
	 * advert type, and stops flipping.
	 */
	private View addMyView(Bitmap bmp) {

		FrameLayout fl = new FrameLayout(getContext());

		WccImageView iv = new WccImageView(getContext());
		iv.setImageBitmap(bmp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		fl.addView(iv);

		if (holder.needClose == true) {
			WccImageView iv0 = new WccImageView(getContext());
			iv0.setBackgroundResource(R.drawable.close);
			FrameLayout.LayoutParams fl0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			fl0.gravity = Gravity.TOP | Gravity.RIGHT;
			iv0.setLayoutParams(fl0);
			iv0.setClickable(true);
			iv0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 关闭
					holder.flipper.setVisibility(View.GONE);
					holder.indicator.setVisibility(View.GONE);

					AdvertisementManager.setShowAdvert(getContext(), advert.getType(),
							false);
					stopFlip();
				}
			});
			fl.addView(iv0);
		}
		return fl;
	}

	/**
	 * Returns false when there are fewer than two pages. If the start point is more than DISTANCE
	 * to the right of the end point, the banner moves to the next page; for example x 400 to 250
	 * is 150 > 100. A swipe the other way moves to the previous page. In non-cycle mode at either
	 * end, the index is restored and true is returned without moving the flipper, so the gesture
	 * is still consumed.
	 */
	protected boolean onMyFling(FlipperHolder aholder, MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		boolean isFlip = false;
		if (aholder.MAX <= 1) {
			return isFlip;
		}
		// 向左滑动
		if (e1.getX() - e2.getX() > DISTANCE) {
			// 设置 flipper 的 view
			aholder.index++;
			if (aholder.mode == kCycleMode) {
				if (aholder.index == aholder.MAX) {
					aholder.index = 0;
				}
			} else if (aholder.index == aholder.MAX) {
				aholder.index = aholder.MAX - 1;
				return true;
			}

			aholder.flipper.setInAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.left_in));
			aholder.flipper.setOutAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.left_out));
			aholder.flipper.showNext();
			if (aholder.needSelector) {
				aholder.indicator.updateViews(aholder.index);
			}
			isFlip = true;

		} else if (e1.getX() - e2.getX() < -DISTANCE) {

			// 设置 flipper 的 view
			aholder.index--;
			if (aholder.mode == kCycleMode) {
				if (aholder.index < 0) {
					aholder.index = aholder.MAX - 1;
				}
			} else if (aholder.index < 0) {
				aholder.index = 0;
				return true;
			}

			aholder.flipper.setInAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.right_in));
			aholder.flipper.setOutAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.right_out));
			aholder.flipper.showPrevious();
			if (aholder.needSelector) {
				aholder.indicator.updateViews(aholder.index);
			}
			isFlip = true;
		}
		return isFlip;
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Every fling works on the single shared holder.
		return onMyFling(holder, e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Website of the last tapped item; it is also passed on to startWeb or downloadConfirm.
	 */
	private String openurl;// 广告的网址

	/**
	 * Finds the tapped item through the displayed page's tag. It returns false only when
	 * isClickable is cleared; true is returned even when the item has no usable URL or an
	 * exception is caught.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		boolean isInvoke = true;

		try {
			if (!isClickable) {
				return false;
			}
			int index = holder.flipper.getDisplayedChild();// 此为内容的 index
			index = index % holder.MAX;

			MediaInfo item = advert.getItem((Integer) holder.flipper.getChildAt(index).getTag());
			if (item == null) {
				return isInvoke;
			}
			openurl = item.getWebSite();
			String openType = item.getType();// 公告类型
			String openTips = item.getDescription();
			item.getActionId();
			item.getBnid();

			// Nothing opens unless Validator accepts the URL.
			if (Validator.isEffective(openurl)) {
				try {
					if (openType != null) {
						// An item of type "2" first shows a confirm dialog with its description;
						// the page opens only on the positive button.
						if ("2".equals(openType)) {// 下载的，弹出确认框
							downloadConfirm(openTips, openurl);
							return isInvoke;
						}

					}
				} catch (Exception e2) {
				}

				startWeb(openurl);
				

			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return isInvoke;
	}

	/**
	 * Opens the URL in WccWebView, passing the URL and a shouldClose flag as intent extras.
	 */
	private void startWeb(final String strWebUrl) {
		Intent intentWebView = new Intent(getContext(), WccWebView.class);
		intentWebView.putExtra("webview_url", strWebUrl);
		intentWebView.putExtra("shouldClose", true);
		getContext().startActivity(intentWebView);
	}

	private void downloadConfirm(String tips, final String openurl) {
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startWeb(openurl);
			}
		};
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// The positive button opens the page and the negative button only dismisses the dialog.
		HardWare.showDialog(getContext(), null, tips, "确定", "取消", positive, negative);

	}

	/**
	 * Parses the displayed item's hold time as seconds, falling back to 5 when the value does not
	 * parse; for example "8" gives an 8000 ms delay. Any pending timer is cancelled first, so at
	 * most one of these timers is pending. The task only posts a message, because it runs off the
	 * UI thread and must not touch views.
	 */
	private void doFlip() {
		try {
			if (!stopFlip && holder.MAX >= 2) {
				int index = holder.flipper.getDisplayedChild();// 此为内容的index
				index = index % holder.MAX;
				final MediaInfo item = advert.getItem((Integer) holder.flipper.getChildAt(index).getTag());
				if (item != null) {
					int times = 5;// 默认 5 秒
					try {
						times = Integer.parseInt(item.getHoldTime());
					} catch (Exception e2) {
					}

					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								if (!stopFlip) {
									HardWare.sendMessage(myHandler, MSG_RUN_PROC);

								}

							} catch (Exception e2) {
							}
						}
					}, times * 1000);// 延时毫秒
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Clears the stop flag but arms a timer only when autoflip was enabled in init.
	 */
	public void startFlip() {

		stopFlip = false;
		if (holder.autoflip) {
			doFlip();
		}
	}

	/**
	 * Does not cancel the pending timer; its task sees the flag and posts nothing, which ends the
	 * loop.
	 */
	public void stopFlip() {
		stopFlip = true;

	}

	/**
	 * State shared by fillBanner, the fling and tap handlers and myHandler. index follows the
	 * current page separately from the flipper's displayed child, and MAX is the number of pages
	 * built.
	 */
	public class FlipperHolder {
		public ViewFlipper flipper;
		public IndicatorBar indicator;
		public int mode;  //显示模式  循环、不循环
		public int index;  //当前显示图片
		public int MAX;      //广告总数
		public boolean needSelector;
		public boolean needClose;
		public boolean autoflip;
	}
}
