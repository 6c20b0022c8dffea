/*
 * Splits the chat actions into ViewPager pages of up to eight, each shown as a four-column
 * GridView over a slice of the full list. Each grid stores its page number as its tag, so a tap
 * can be mapped back to the action's index in the full list.
 */
package com.jaltalin.linkus.message.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cloud.aioc.defaultdialer.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.action.ChatAction;
import app.message.ui.ActionsAdapter;

public class ActionsPagerAdapter extends PagerAdapter {
	private final Context context;

	/**
	 * 分页显示每页的数量
	 */
	private final int pageSize = 8;
	/**
	 * 总的actions列表
	 */
	private final List<ChatAction> items;
	/**
	 * 总页数
	 */
	private final int pageCount;

	/**
	 * 将内容弹出的view添加到整体布局中
	 */
	private final ViewPager viewPager;

	public ActionsPagerAdapter(ViewPager viewPager, List<ChatAction> items) {
		super();
		context = viewPager.getContext();
		// The copy fixes the pages to the actions given at construction, and pageCount is computed
		// from that same size.
		this.items = new ArrayList<>(items);
		this.viewPager = viewPager;
		// Rounds up: 9 actions give (9 + 7) / 8 = 2 pages, 8 give 1, and 0 give 0.
		this.pageCount = (items.size() + pageSize - 1) / pageSize;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		int start = position * pageSize;
		int end = (position + 1) * pageSize;
		// The last page is clamped to the list size; with 9 actions, page 1 covers index 8 only.
		end = end > items.size() ? items.size() : end;

		// 截取从total的数组中，截取需要显示内容的起始位置（position*8）和结束位置((position + 1) * 8)
		List<ChatAction> itemsList = items.subList(start, end);
		// 创建一个GridView控件
		GridView gridView = new GridView(context);
		gridView.setPadding(40, 0, 40, 0);
		gridView.setGravity(Gravity.START);
		gridView.setAdapter(new ActionsAdapter(context, itemsList));
		gridView.setNumColumns(4);
		// Posted so that it runs after the current layout pass; every page instantiation sets the
		// ViewPager height to dim_220.
		container.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.dim_220);
				viewPager.setLayoutParams(layoutParams);
			}
		});
		gridView.setSelector(R.color.transparent);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		// This later call overrides the START gravity set above.
		gridView.setGravity(Gravity.CENTER);
		// 创建的每一个GridView都是不同的，而GridView的点击事件中，只有arg2是不固定的变量，所以需要将这个变量传进去
		gridView.setTag(position);
		// 为GridView绑定事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取启用GridView的position
				int gid = (Integer) parent.getTag();
				// Turns a position within the page into a full-list index: a tap on item 2 of page
				// 1 gives 2 + 1 * 8 = 10.
				gid = position + gid * pageSize;

				// 触发不同的item对应的行为
				items.get(gid).onClick();
			}
		});
		container.addView(gridView);
		return gridView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page.
		return POSITION_NONE;
	}

}
