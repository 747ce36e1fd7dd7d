/*
 * A ListView with a clickable refresh header and a load-more footer, both of which call the one
 * ListViewListener. The footer switches to its loading state on click and stays there until the
 * caller calls stopLoadMore. The listener must be set before either is clicked.
 */
package com.lanritia.zzbusydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;

/**
 * 带刷新头和“查看更多”尾的 ListView。头部总是第 0 行，所以调用方用 position - 1 取数据。
 */
public class CustomListView extends ListView {

	private ListViewListener listViewListener;
	private View headerContent;
	private View footerContent;
	private View footerProgress;
	private TextView footerText;

	public interface ListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 刷新头：开启刷新时点击即刷新
		View header = inflater.inflate(R.layout.customlistview_header, null);
		headerContent = header.findViewById(R.id.customlistview_header_content);
		headerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewListener.onRefresh();
			}
		});
		// The header is added as not selectable. Its row stays at position 0 even when
		// setPullRefreshEnable hides its content, so the position - 1 rule holds either way.
		addHeaderView(header, null, false);

		// 查看更多：点击后显示加载中，直到 stopLoadMore
		View footer = inflater.inflate(R.layout.customlistview_footer, null);
		footerContent = footer.findViewById(R.id.customlistview_footer_content);
		footerProgress = footer.findViewById(R.id.customlistview_footer_progress);
		footerText = (TextView) footer.findViewById(R.id.customlistview_footer_text);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress and text switch before the callback runs, so the user sees loading at
				// once.
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText("正在加载...");
				listViewListener.onLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setListViewListener(ListViewListener listViewListener) {
		this.listViewListener = listViewListener;
	}

	public void setPullRefreshEnable(boolean enable) {
		headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		// Only the inner content is hidden; the footer row itself remains in the list.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		footerProgress.setVisibility(View.GONE);
		footerText.setText("查看更多");
	}
}
