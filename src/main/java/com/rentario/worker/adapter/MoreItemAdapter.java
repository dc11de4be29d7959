/*
 * Shows a list of plain strings, one per row in the more_item layout, and reuses recycled rows
 * through a tag-held ViewHolder. The list is kept by reference, so changes the caller makes to it
 * appear after notifyDataSetChanged.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;

import java.util.ArrayList;
import java.util.List;

public class MoreItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	private List<String> items = new ArrayList<String>();

	public MoreItemAdapter(Context context, List<String> items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null, so callers index their own list by position.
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
			// With a null root, the row's root layout_ attributes are not resolved against a
			// parent.
			convertView = inflater.inflate(R.layout.more_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.more_item_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String data = items.get(position);

		viewHolder.textView.setText(data);

		return convertView;
	}

	class ViewHolder {
		public TextView textView;
	}
}
