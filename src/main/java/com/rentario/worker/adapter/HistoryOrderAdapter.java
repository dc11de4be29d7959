/*
 * Binds each Order to a history row showing its number, its date and an income line whose amount
 * is coloured orange. Rows are recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated. The list is held by reference, and setItems
 * swaps it without refreshing, so callers must call notifyDataSetChanged afterwards.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.model.Order;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	private List<Order> items = new ArrayList<Order>();

	public HistoryOrderAdapter(Context context, List<Order> items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public void setItems(List<Order> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null for every position, so click handlers must read the Order from their own list
	 * by position.
	 */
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
			convertView = inflater.inflate(R.layout.history_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.orderNumberView = (TextView) convertView.findViewById(R.id.history_order_item_order_number);
			viewHolder.datetimeView = (TextView) convertView
					.findViewById(R.id.history_order_item_order_datetime);
			viewHolder.benefitView = (TextView) convertView
					.findViewById(R.id.history_order_item_benefit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Order data = items.get(position);

		viewHolder.orderNumberView.setText(data.getNo());
		viewHolder.datetimeView.setText(data.getDate());
		// The amount is formatted with the default locale's grouping and decimal rules.
		String incomeText = "收入："+NumberFormat.getInstance().format(data.getAmount())+"元";
		SpannableString ss = new SpannableString(incomeText);
	    // The span runs from index 3, just past the three-character label, to length-1, which
	    // leaves the trailing currency character uncoloured. For example, amount 1234.5 in an
	    // English locale gives a text of length 11 and colours indices 3 to 9, the digits 1,234.5.
	    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9933")),3,incomeText.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.benefitView.setText(ss);

		return convertView;
	}

	class ViewHolder {
		public TextView orderNumberView;
		public TextView datetimeView;
		public TextView benefitView;
	}
}
