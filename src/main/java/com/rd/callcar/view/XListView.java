/*
 * ListView with a pull-down refresh header and a tap-to-load footer. While the list is at its top,
 * onTouchEvent grows the header as the finger moves down. On release it either snaps the header
 * back to zero or, if pulled past the content's height, holds it at that height, sets
 * mPullRefreshing and calls onRefresh. Tapping the footer, when loading is enabled and not already
 * running, sets mPullLoading and calls onLoadMore. Callers end each phase with stopRefresh or
 * stopLoadMore, the only places those flags are cleared.
 */
package com.rd.callcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.bobo.R;

/**
 * 下拉刷新、点击底部加载更多的列表；第一行是下拉头，所以数据行的位置要减一
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this before it becomes header height: a 90 px drag grows the
	 * header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * -1 means no touch position is known yet.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private View mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Taken from the layout params, so the header content needs a fixed height in XML;
		// match_parent or wrap_content would give -1 or -2. Pulling past this height arms a
		// refresh.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		setVisibleHeight(0);
		// The header is not selectable and is added first, so data rows start at position 1.
		addHeaderView(mHeaderView, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer content stays hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	private void setVisibleHeight(int height) {
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Math.max(height, 0)));
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.findViewById(R.id.xlistview_footer_content).setVisibility(
				enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a gesture ends, the position resets to -1, so tracking restarts from whichever
		// event arrives first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header opens only when the list is at its top. Once the header is open, upward
			// moves with a negative delta still shrink it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move keeps the list from scrolling while the header is being
				// dragged.
				return true;
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > 0) {
				// A release beyond full height starts a refresh and holds the header at exactly
				// full height until stopRefresh. A shorter pull just closes it.
				if (getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					setVisibleHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
