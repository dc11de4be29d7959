/*
 * Fills the item_price layout with each Product's name, price and trademark, reusing rows through
 * a ViewHolder in the view tag. PriceDetailAdapter and ServicePriceAdapter use the same layout and
 * relabel its captions. This adapter leaves the captions as the layout defines them. setItems only
 * swaps the list reference, so notifyDataSetChanged must follow.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.model.Product;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;

	private List<Product> items = new ArrayList<Product>();

	public PriceAdapter(Context context, List<Product> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	public void setItems(List<Product> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers read products from their own list by position.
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
			convertView = inflater.inflate(R.layout.item_price, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.price_name);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.price_price);
			viewHolder.referenceView = (TextView) convertView
					.findViewById(R.id.price_reference);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Product data = items.get(position);

		viewHolder.nameView.setText(data.getName());
		// Concatenating with an empty string hands setText the price's String form, whatever type
		// the getter returns.
		viewHolder.priceView.setText("" + data.getPrice());
		viewHolder.referenceView.setText(data.getTrademark());

		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView priceView;
		public TextView referenceView;
	}
}
