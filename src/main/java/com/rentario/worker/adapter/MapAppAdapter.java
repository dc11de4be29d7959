/*
 * Lists map app names and, when a name is tapped, opens that app or site with the order's
 * coordinates through an Intent, then asks the hosting activity to close its navigation dialog.
 * The tapped name is compared with three fixed labels to choose the URI, and each listener
 * captures its row's name and the shared Order. A URI parse error or a missing activity to handle
 * the Intent is caught and printed; in that case the dialog stays open.
 */
package com.rentario.worker.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.rentario.worker.R;
import com.rentario.worker.activity.CurrentAcceptOrderActivity;
import com.rentario.worker.model.Order;

import java.net.URISyntaxException;
import java.util.List;

public class MapAppAdapter extends BaseAdapter {
	private Context context;
	private List<String> mapNames;
	private Order order;

	public MapAppAdapter(Context context, List<String> mapNames, Order order) {
		this.context = context;
		this.mapNames = mapNames;
		this.order = order;
	}

	public int getCount() {
		return mapNames.size();
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0, so callers must identify rows by position.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mapname, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.mapname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture the name of the row being bound.
		final String mapName = mapNames.get(position);

		holder.nameView.setText(mapName);
		// A fresh listener is set on each bind, so a recycled row opens the map for its current
		// name rather than an earlier one.
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				try {
					//百度地图
					if (mapName.equals("百度地图")) {
						intent = Intent.getIntent("http://api.map.baidu.com/geocoder?location="
								+ order.getLatitude()
								+ ","
								+ order.getLongitude()
								+ "&coord_type=gcj02&output=html");
					}
					//高德地图
					if (mapName.equals("高德地图")) {
						// One-element arrays let the anonymous listener write values, since
						// captured locals must be effectively final.
						final double[] latitude = new double[1];
						final double[] longitude = new double[1];
						AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
							@Override
							public void onLocationChanged(AMapLocation amapLocation) {
								latitude[0] = amapLocation.getLatitude();
								longitude[0] = amapLocation.getLongitude();
							}
						};
						// Builds a route URI from the arrays' start point to the order's
						// destination. The address is URI-encoded so that spaces and non-ASCII
						// characters survive in the query.
						intent = Intent.getIntent("androidamap://route?sourceApplication=softname&slat="
								+ latitude[0]
								+ "&slon="
								+ longitude[0]
								+ "&sname=我的位置"
								+ "&dlat="
								+ order.getLatitude()
								+ "&dlon="
								+ order.getLongitude()
								+ "&dname="
								+ Uri.encode(order.getAddress())
								+ "&dev=0&m=0&t=1");
					}
					//谷歌地图
					if (mapName.equals("谷歌地图")) {
						intent = Intent.getIntent("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
								+ order.getLatitude()
								+ ","
								+ order.getLongitude());
					}
					// The context must be a CurrentAcceptOrderActivity, because the next line
					// casts it to reach dismissNavigationDialog.
					context.startActivity(intent);
					((CurrentAcceptOrderActivity)context).dismissNavigationDialog();
				} catch (URISyntaxException | ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
	}
}
