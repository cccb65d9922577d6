/*
 * Lists orders waiting for pickup as swipe rows whose left part shows cupboard number, express
 * number and recipient phone. The right panel is split into a delete button and a take button.
 * getView inflates item_order_take for new rows, then on every call looks up each child view into
 * a ViewHolder kept as the view tag, sets widths and attaches listeners. Taps go to one of two
 * IOnItemRightClickListener instances with the row position; if either is null, that button's taps
 * are ignored. The adapter never changes the list.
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
import com.dalvovan.llyz.entity.OrderEntity;

import java.util.List;

public class TakeSwipeAdapter extends BaseAdapter {

	// 上下文
	private Context mContext = null;
	// 右边控件宽度
	private int mRightWidth = 0;
	// 右边控件响应接口
	private IOnItemRightClickListener mDeleteListener = null;
	private IOnItemRightClickListener mTakeListener = null;
	/**
	 * This is the caller's list, read directly by getCount and getView.
	 */
	private List<OrderEntity> mOrderEntities = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param rightWidth
	 *            右边控件宽度
	 * @param deleteListener
	 *            删除按钮响应接口
	 * @param takeListener
	 *            取件按钮响应接口
	 */
	public TakeSwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener deleteListener, IOnItemRightClickListener takeListener, List<OrderEntity> orderEntities) {
		mContext = context;
		mRightWidth = rightWidth;
		mDeleteListener = deleteListener;
		mTakeListener = takeListener;
		mOrderEntities = orderEntities;
	}

	@Override
	public int getCount() {
		return mOrderEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder item = null;
		// Unlike SendSureSwipeAdapter, every holder field is looked up again by findViewById on
		// each call, so the tag only carries the holder object between binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_take, parent, false);
			item = new ViewHolder();
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		item.item_cupboard_no = (TextView) convertView.findViewById(R.id.order_company);
		// The layout's company view shows the cupboard number, and its price view the recipient
		// phone.
		item.item_cupboard_no.setText(mOrderEntities.get(position).getCupboardNo());
		item.item_order_number = (TextView) convertView.findViewById(R.id.order_number);
		item.item_order_number.setText(mOrderEntities.get(position).getExpressNo());
        item.item_phone = (TextView) convertView.findViewById(R.id.price);
		item.item_phone.setText(mOrderEntities.get(position).getRecipientPhone());

		item.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);

		// item_right is the container that holds both buttons and gets the full right width.
		item.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);

		item.item_delete = (TextView) convertView.findViewById(R.id.item_delte);

		item.item_take = (TextView) convertView.findViewById(R.id.item_take);
		convertView.setTag(item);
		// 左侧内容占满整行
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		item.item_left.setLayoutParams(lp1);

		// 右侧按钮区宽度固定为 mRightWidth，删除和取件各占一半
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		item.item_right.setLayoutParams(lp2);

		// Each button gets half of mRightWidth by integer division, e.g. 201 px gives 100 px each,
		// leaving 1 px of the panel unfilled.
		item.item_delete.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth / 2, LinearLayout.LayoutParams.FILL_PARENT));
		item.item_take.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth / 2, LinearLayout.LayoutParams.FILL_PARENT));
		// 为删除设置点击事件，内容随意。
		item.item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeleteListener != null)
					mDeleteListener.onRightClick(v, position);
			}
		});
		item.item_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTakeListener != null)
					mTakeListener.onRightClick(v, position);
			}
		});
		return convertView;
	}

	/**
	 * 类描述: 滑动控件 定一个接口响应，实现了该接口的类将响应item的点击操作
	 */
	public static interface IOnItemRightClickListener {
		/**
		 * Both buttons use this interface, and the instance passed in the constructor decides
		 * which action runs.
		 */
		void onRightClick(View v, int position);
	}

	private class ViewHolder {
		TextView item_cupboard_no;
		TextView item_order_number;
        TextView item_phone;
		LinearLayout item_left;
		LinearLayout item_right;
		TextView item_delete;
		TextView item_take;
	}
}
