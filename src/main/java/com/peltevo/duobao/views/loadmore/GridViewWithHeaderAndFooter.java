package com.peltevo.duobao.views.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above its items and footer rows below them. Each such
 * row is one cell holding the view across the whole width and empty cells after it; the last row
 * of items is filled up with empty cells before a footer. Item clicks report the position in the
 * given adapter, headers aside.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	final ArrayList<View> mHeaders = new ArrayList<View>(), mFooters = new ArrayList<View>();
	ListAdapter mAdapter;
	int mColumns;
	/** The view given for the first cell of the row being laid out; empty cells take its height. */
	View mRowStart;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mColumns = numColumns;
	}

	int columns() {
		return mColumns > 0 ? mColumns : Math.max(1, getNumColumns());
	}

	int headerCells() {
		return mHeaders.size() * columns();
	}

	public void addHeaderView(View v) {
		mHeaders.add(new FullRow(v));
		if (mAdapter != null) setAdapter(mAdapter);
	}

	public void addFooterView(View v) {
		mFooters.add(new FullRow(v));
		if (mAdapter != null) setAdapter(mAdapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter == null ? null : new RowsAdapter(adapter));
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - headerCells(), id);
			}
		});
	}

	/** Holds a header or footer view across the grid's whole width. */
	class FullRow extends FrameLayout {
		FullRow(View v) {
			super(v.getContext());
			addView(v);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int c = columns();
			int width = MeasureSpec.getSize(widthMeasureSpec) * c + getHorizontalSpacing() * (c - 1);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell, as high as the first cell of its row. */
	class Filler extends View {
		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowStart == null ? 0 : mRowStart.getMeasuredHeight());
		}
	}

	class RowsAdapter extends BaseAdapter {
		final ListAdapter mInner;

		RowsAdapter(ListAdapter inner) {
			mInner = inner;
		}

		int dataCells() {
			int n = mInner.getCount(), c = columns();
			return mFooters.isEmpty() ? n : (n + c - 1) / c * c;
		}

		/** The position in the given adapter, or -1 for a cell that is not an item. */
		int dataPosition(int position) {
			int p = position - headerCells();
			return p >= 0 && p < mInner.getCount() ? p : -1;
		}

		/** The header or footer row that starts at this position, or null. */
		View fullRow(int position) {
			int c = columns(), footerCell = position - headerCells() - dataCells();
			if (position % c != 0) return null;
			if (position < headerCells()) return mHeaders.get(position / c);
			return footerCell >= 0 ? mFooters.get(footerCell / c) : null;
		}

		@Override
		public int getCount() {
			return (mHeaders.size() + mFooters.size()) * columns() + dataCells();
		}

		@Override
		public Object getItem(int position) {
			int p = dataPosition(position);
			return p < 0 ? null : mInner.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = dataPosition(position);
			return p < 0 ? -1 : mInner.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = dataPosition(position);
			return p >= 0 && mInner.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int p = dataPosition(position);
			if (p >= 0) return mInner.getItemViewType(p);
			return fullRow(position) != null ? IGNORE_ITEM_VIEW_TYPE : mInner.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = dataPosition(position);
			View v = p >= 0 ? mInner.getView(p, convertView, parent) : fullRow(position);
			if (v == null) {
				v = convertView != null ? convertView : new Filler(getContext());
				// measured again, as the row's first cell may have changed its height
				v.forceLayout();
			}
			if (position % columns() == 0) mRowStart = v;
			return v;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
