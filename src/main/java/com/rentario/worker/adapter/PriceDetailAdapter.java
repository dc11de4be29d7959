/*
 * Shows each ServiceItem's name, unit price and remark in the shared item_price layout. On every
 * bind it writes its own captions into the three label views textView, textView2 and textView3.
 * The captions come from code rather than the layout, so each adapter that shares item_price shows
 * its own wording. setItems swaps the list reference without refreshing, so the caller must call
 * notifyDataSetChanged.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class PriceDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;

	private List<ServiceItem> items = new ArrayList<ServiceItem>();

	public PriceDetailAdapter(Context context, List<ServiceItem> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	public void setItems(List<ServiceItem> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so items are read from the caller's list by position.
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
			// These three views hold captions rather than data. The ViewHolder keeps them so that
			// rebinding does not search the view tree again.
			viewHolder.projectLabel = (TextView) convertView.findViewById(R.id.textView);
			viewHolder.noteLabel = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.priceLabel = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ServiceItem data = items.get(position);

		viewHolder.nameView.setText(data.getName());
		viewHolder.priceView.setText("" + data.getPrice());
		// Empty-string concatenation turns the remark into text, so a null remark appears as the
		// four letters null.
		viewHolder.referenceView.setText("" + data.getRemark());
		viewHolder.projectLabel.setText("项目：");
		viewHolder.noteLabel.setText("备注：");
		viewHolder.priceLabel.setText("单价：");

		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView priceView;
		public TextView referenceView;
		private TextView projectLabel;
		private TextView noteLabel;
		private TextView priceLabel;
	}
}
