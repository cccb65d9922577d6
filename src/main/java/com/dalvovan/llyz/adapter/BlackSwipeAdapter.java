/*
 * Supplies list rows for blocked users, each showing the user's mobile beside a fixed-width "删除"
 * strip. Tapping the strip reports the row's position to the IOnItemRightClickListener given at
 * construction, and removing the entry from the list is left to the caller.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.entity.BlackUserEntity;

import java.util.List;

/**
 * 左滑删除适配器
 */
public class BlackSwipeAdapter extends BaseAdapter {

	private Context mContext = null;
	
	/**
	 * Width of the delete strip, applied as a LayoutParams width, so it is in pixels.
	 */
	private int mRightWidth = 0;
	
	/**
	 * Held as passed in, not copied; getCount reads its size on each call, so caller changes show
	 * after notifyDataSetChanged.
	 */
	private List<BlackUserEntity> mBlackUsers = null;

	private IOnItemRightClickListener mListener = null;

	/**
	 * Callback for the delete strip; position indexes mBlackUsers.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);

	}

	public BlackSwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener l,
			List<BlackUserEntity> blackUserEntities) {
		mContext = context;
		mRightWidth = rightWidth;
		mListener = l;
		mBlackUsers = blackUserEntities;
	}

	@Override
	public int getCount() {
		return mBlackUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they shift when an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The click listener is set again on every bind, so a recycled row reports its current
		// position.
		ViewHolder item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_black_user, parent, false);
			item = new ViewHolder();
			item.textView = (TextView) convertView.findViewById(R.id.text);
			item.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			item.item_right = (TextView) convertView.findViewById(R.id.item_right);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		item.textView.setText(mBlackUsers.get(position).getMobile());

		// Sizes are set on every bind: the left part matches the parent and the strip takes
		// mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		item.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item.item_right.setLayoutParams(lp2);
		item.item_right.setText("删除");

		item.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the tap is ignored.
				if (mListener != null)
					mListener.onRightClick(v, position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView textView;
		LinearLayout item_left;

		TextView item_right;

	}

}
