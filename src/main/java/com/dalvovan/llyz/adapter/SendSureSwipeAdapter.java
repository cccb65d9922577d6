/*
 * Lists orders as swipe rows whose left part shows company short name, express number and fee,
 * next to a right "删除" button of fixed width. getView inflates item_order_send only for new views
 * and caches their child views in a ViewHolder stored as the view tag, so recycled rows skip
 * findViewById. Taps on the right button are passed with the row position to the
 * IOnItemRightClickListener given at construction. The adapter itself never changes the order
 * list.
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

public class SendSureSwipeAdapter extends BaseAdapter {

	// 上下文
	private Context mContext = null;
	// 右边控件宽度
	private int mRightWidth = 0;
	// 右边控件响应接口
	private IOnItemRightClickListener mListener = null;
	/**
	 * This is the caller's list, read directly by getCount and getView, so the caller must call
	 * notifyDataSetChanged after changing it.
	 */
	private List<OrderEntity> mOrderEntities = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param rightWidth
	 *            右边控件宽度
	 * @param listener
	 *            右边控件响应接口
	 */
	public SendSureSwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener listener, List<OrderEntity> orderEntities) {
		mContext = context;
		mRightWidth = rightWidth;
		mListener = listener;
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
		// A holder is built only when inflating; a recycled view supplies its own holder from the
		// tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_send, parent, false);
			item = new ViewHolder();

			item.item_company = (TextView) convertView.findViewById(R.id.order_company);
			item.item_order_number = (TextView) convertView.findViewById(R.id.order_number);

			item.item_express_fee = (TextView) convertView.findViewById(R.id.price);

			item.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);

			item.item_right = (TextView) convertView.findViewById(R.id.item_right);

			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		item.item_company.setText(mOrderEntities.get(position).getShortName());
		item.item_order_number.setText(mOrderEntities.get(position).getExpressNo());
		// toString is called on the fee, so every order needs a non-null fee.
		item.item_express_fee.setText(mOrderEntities.get(position).getExpressFee().toString());

		// 左侧内容占满整行
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		item.item_left.setLayoutParams(lp1);

		// 右侧删除按钮宽度固定为 mRightWidth
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		// LayoutParams widths are in pixels, so a rightWidth of 200 gives a 200 px button while
		// the left part fills the row.
		item.item_right.setLayoutParams(lp2);
		item.item_right.setText("删除");
		// 为删除设置点击事件，内容随意。
		item.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, taps on the button are ignored.
				if (mListener != null)
					mListener.onRightClick(v, position);
			}
		});
		return convertView;
	}

	/**
	 * 类描述: 滑动控件 定一个接口响应，实现了该接口的类将响应item的点击操作
	 */
	public static interface IOnItemRightClickListener {
		/**
		 * Position indexes the list given to the constructor.
		 */
		void onRightClick(View v, int position);
	}

	private class ViewHolder {
		TextView item_company;
		TextView item_order_number;
		TextView item_express_fee;
		LinearLayout item_left;
		TextView item_right;
	}
}
