/*
 * Lists orders by number and date and marks one row, selectedPosition, with the selected colour;
 * -1 means no row is marked. The constructor marks the first order when the list is non-empty.
 * setSelectedPosition and setItems only store their argument, so the caller must call
 * notifyDataSetChanged to repaint. setItems leaves the selection index unchanged, so the index
 * then applies to the new list.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;

	private List<Order> items = new ArrayList<Order>();

	private int selectedPosition = -1;// 选中项
	
	public OrderItemAdapter(Context context, List<Order> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		// items must be non-null here, since size() is called on it.
		if (items.size() > 0) {
			selectedPosition = 0;
		}else{
			selectedPosition = -1;
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * A value outside 0..getCount()-1, such as -1, matches no position, so no row is highlighted.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public void setItems(List<Order> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.numberView = (TextView) convertView
					.findViewById(R.id.order_item_number);
			viewHolder.datetimeView = (TextView) convertView
					.findViewById(R.id.order_item_datetime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For example, with selectedPosition 2 only the row at position 2 gets the selected
		// colour, and every other row is cleared to transparent.
		Order data = items.get(position);

		viewHolder.numberView.setText(data.getNo());
		viewHolder.datetimeView.setText(data.getDate());

		// Both branches set the background because a recycled row keeps its old colour.
		if (position == selectedPosition) {
			convertView
					.setBackgroundColor(context.getResources().getColor(R.color.color_order_item_selected));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView numberView;
		public TextView datetimeView;
	}
}
