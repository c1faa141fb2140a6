/*
 * Fills a grid of home services, each cell showing a name and an icon loaded from the service's
 * logo URL or a local fallback drawable. The layout holds a normal and a small image view;
 * setMinWidth picks which one is shown and used, but only for cells inflated after the call, since
 * recycled cells keep the image view chosen when they were created.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.HomeService;

import java.util.List;

public class CommonServiceGridAdapter extends BaseAdapter {
	private List<HomeService> data;
	private LayoutInflater mInflater;
	private boolean isMin;

	public CommonServiceGridAdapter(Context context, List<HomeService> data) {

		this.data = data;
		this.mInflater = LayoutInflater.from(context);
	}
	//判断网格项宽度是否最小
	public void setMinWidth(boolean isMin){
		this.isMin =isMin;
	}

	@Override
	public int getCount() {
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return this.data != null ? this.data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Item ids come from each service's order number rather than from its position.
		return this.data.get(position).getOrderNo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.fragment_service_gridview_item, null);
			holder =  new Holder();
			if(isMin){
				convertView.findViewById(R.id.img_grid_item).setVisibility(View.GONE);
				convertView.findViewById(R.id.img_grid_item_min).setVisibility(View.VISIBLE);
				holder.imgGridItem = convertView.findViewById(R.id.img_grid_item_min);
			}else{
				convertView.findViewById(R.id.img_grid_item_min).setVisibility(View.GONE);
				convertView.findViewById(R.id.img_grid_item).setVisibility(View.VISIBLE);
				holder.imgGridItem = convertView.findViewById(R.id.img_grid_item);
			}
			
			holder.tvGridItem = convertView
					.findViewById(R.id.tv_grid_item);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeService hs = data.get(position);
		holder.tvGridItem.setText(hs.getItemName());
		// Services without a logo URL get the bundled drawable; others are loaded through the
		// shared ImageLoader into the same view, replacing whatever a recycled cell showed.
		if (TextUtils.isEmpty(hs.getLogoUrl())) {
			holder.imgGridItem.setImageResource(R.drawable.gengduo);
		} else {
			ImageLoader.getInstance().displayImage(data.get(position).getLogoUrl(),holder.imgGridItem);
		}
		return convertView;
	}

	class Holder {
		ImageView imgGridItem;
		TextView tvGridItem;
	}

}
