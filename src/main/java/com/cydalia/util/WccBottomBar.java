/*
 * A row of image tabs in which at most one tab is selected. addTab appends an image view tagged
 * with its name and records its child position in mapTabs. Clicks go through
 * TabClickListener.onClick, which asks couldSelect, marks only the matching tab as selected, calls
 * unSelected for the previously current tab, stores curTag and calls showContent. setFillTabDone
 * selects a starting tab by simulating a click on it.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class WccBottomBar extends LinearLayout {
	String curTag;
	Context mcontext;
	int tabs;
	Map<String, Integer> mapTabs;
	ViewGroup contentLayout; //存放各个Tab的layout

	public WccBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		tabs = 0;
		mapTabs = new HashMap<String, Integer>();
		contentLayout = this;
		setGravity(Gravity.CENTER);
	}

	/**
	 * 添加tab按钮
	 * @param resID 显示的图片ID
	 * @param tab   对应的tag
	 * @param listener 对应的监听器
	 * @param lheight  底部每行菜单的高度
	 */
	public void addTab(final int resID, final String tab,
			TabClickListener listener, int lheight) { 
		// The insert position equals the current tab count, so tabs are appended in order and
		// mapTabs maps each tag to its child index; a duplicate tag overwrites the earlier map
		// entry.
		int i = tabs;
		WccImageView iv = new WccImageView(mcontext);
		iv.setBackgroundResource(resID);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnClickListener(listener);
		iv.setTag(tab);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, lheight);
		// Equal weights split the row width evenly between the tabs.
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		iv.setLayoutParams(params);
		contentLayout.addView(iv, i);
		mapTabs.put(tab, i);
		tabs++;
	}
	/**
	 * 默认按第一个tabbutton click
	 */
	public void setFillTabDone() {
		if (tabs > 0) {
			getChildAt(0).performClick();
		}

	}
    /**
     * click指定的tabbutton
     * @param TAG
     */
	public void setFillTabDone(String TAG) {
        performClick(TAG);
	}

	/**
	 * Clicks every tab whose tag matches; a null or unknown tag does nothing.
	 */
	public void performClick(String TAG) {
		if (TAG != null) {
			for (int i = 0; i < tabs; i++) {
				View item = contentLayout.getChildAt(i);
				String tmpTag = (String) item.getTag();
				if (TAG.equals(tmpTag)) {
					contentLayout.getChildAt(i).performClick();
				}
			}
		}
	}

	public String getCurTabTag() {
		return curTag;
	}

	public WccImageView getCurTabView() {
		WccImageView curTabView = null;
		if (curTag != null) {
			try {
				// An unknown tag makes the map return null; the exception this causes is caught,
				// and null is returned.
				curTabView = (WccImageView) contentLayout.getChildAt(mapTabs.get(curTag));
			} catch (Exception e) {
			}
		}
		return curTabView;
	}

	/**
	 * A null tag is replaced by an empty string so the equals checks in onClick cannot fail on it.
	 */
	public abstract class TabClickListener implements OnClickListener {
		String tag;

		protected TabClickListener(String TAG) {
			this.tag = TAG;
			if (tag == null) {
				tag = "";
			}
		}

		// 屏蔽掉 子类的 onclick方法
		public final void onClick(View v) {
			// The clicked view is ignored; selection is driven by the listener's own tag, and
			// nothing changes when couldSelect returns false.
			if (couldSelect(tag)) {
				for (int i = 0; i < tabs; i++) {
					View item = contentLayout.getChildAt(i);
					String tmpTag = (String) item.getTag();
					if (tag.equals(tmpTag)) {
						item.setSelected(true);
					} else {
						if (tmpTag.equals(curTag)) {
							unSelected(tmpTag);
						}
						item.setSelected(false);
					}
				}

				curTag = tag;
				showContent(tag);
			}
		}

		public abstract boolean couldSelect(String tag);

		//对应子类实现
		public abstract boolean showContent(String tag);

		//对应子类实现
		public abstract boolean unSelected(String tag);

	}
}
