/*
 * Shows each ServicePackage's name, service price and reference time in the shared item_price
 * layout. On every bind it writes its own captions into textView, textView2 and textView3, so the
 * same layout reads as a service-package row. Rows are recycled through a ViewHolder kept in the
 * tag, which also holds the three caption views. setItems only replaces the list reference, so
 * notifyDataSetChanged must follow for the change to show.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.model.ServicePackage;

import java.util.ArrayList;
import java.util.List;

public class ServicePriceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;

	private List<ServicePackage> items = new ArrayList<ServicePackage>();

	public ServicePriceAdapter(Context context, List<ServicePackage> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	public void setItems(List<ServicePackage> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers read packages from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever the list order does.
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
			viewHolder.projectNameLabel = (TextView) convertView.findViewById(R.id.textView);
			viewHolder.referenceTimeLabel = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.servicePriceLabel = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ServicePackage data = items.get(position);

		viewHolder.nameView.setText(data.getName());
		viewHolder.priceView.setText("" + data.getPrice());
		// Appending an empty string turns the reference time into its String form, so a null value
		// would show as the text null.
		viewHolder.referenceView.setText(data.getRefTime()+"");

		viewHolder.projectNameLabel.setText("项目名称：");
		viewHolder.referenceTimeLabel.setText("参考用时：");
		viewHolder.servicePriceLabel.setText("服务价格：");
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView priceView;
		public TextView referenceView;
		private TextView projectNameLabel;
		private TextView referenceTimeLabel;
		private TextView servicePriceLabel;
	}
}
