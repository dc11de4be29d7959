/*
 * Lists DisplayItem names as search-history rows, recycling row views through a ViewHolder stored
 * as the tag. setItems replaces the list and calls notifyDataSetChanged itself, so the view
 * redraws as soon as new items are set.
 */
package com.rentario.worker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.event.DisplayItem;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private List<DisplayItem> items;
    private Context context;

    public SearchHistoryAdapter(List<DisplayItem> items, Context context) {
        this.context = context;
        this.items = items;

    }

    public void setItems(List<DisplayItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must not be null, since the constructor accepts whatever it is given and size() is
        // called on it here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and callers must use the position
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_history_lv_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.search_history_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayItem item = items.get(position);
        holder.textView.setText(item.getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
