/*
 * Fills a grid of room types with the same layout rules as the device-type grid: type 0 entries
 * show an icon and a name in a square cell about 30% of the screen width, and type 1 entries show
 * a plain cell of that size. Each icon is loaded by Picasso from a web address, a local path or a
 * drawable name and resized to 54% of the cell side. Each name is a string resource when one is
 * found for the type name, else the name itself.
 */
package com.drararia.klikr.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.squareup.picasso.Picasso;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.utils.MyHolderUtils;
import com.drararia.klikr.utils.MyResUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.ResItem;

import java.util.List;

// 用于选择 房间的适配器，可以读取对应房间的类型
public class SelectRoomAdapter extends BaseAdapter {
	private List<RoomTypeBean> list;
	private Animation in;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Cell side in pixels, set once in initWidth; tempW is the square size of the icon.
	 */
	private int width;
	private int tempW;
	private String packageName;
	private Resources resources;

	public SelectRoomAdapter(List<RoomTypeBean> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		packageName = context.getPackageName();
		initAnimation();
		initWidth();
	}

	private void initWidth() {
		int screenWidth = PreferenceUtils.getScreenWidth(context);
		// For example, a 720 px screen gives (int)216.0 - 1 = 215 px cells and (int)116.1 = 116 px
		// icons.
		width = (int) ((double) screenWidth * 0.3) - 1;
		KLog.d("width = " + width);
		tempW = (int) ((double) width * 0.54);
	}

	private void initAnimation() {
		in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// Only newly inflated cells get their size set; reused cells already have it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_room_type_item,
						parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = width;
				params.width = width;
				convertView.setLayoutParams(params);
			}
			TextView tv_name = (TextView) MyHolderUtils
					.get(convertView, R.id.tv_name);
			ImageView iv_item = (ImageView) MyHolderUtils
					.get(convertView, R.id.iv_item);
			// 读取对应的设备资源,读取对应的名字
			RoomTypeBean bean = list.get(position);
			String img = bean.img_url;
			String uri;
			if (img.contains("http") || img.contains("/")) {
				if (!img.contains("http")) {
					uri = "file:///" + img;
				} else {
					uri = img;
				}
				Picasso.with(context).load(uri).resize(tempW, tempW)
						.into(iv_item);
			} else {
				// getIdentifier returns 0 when no drawable has that name.
				Picasso.with(context)
						.load(resources.getIdentifier(img, "drawable",
								packageName)).resize(tempW, tempW)
						.into(iv_item);
			}

			// When resId is 0 the raw type name is shown in place of a resource string.
			ResItem resItem = MyResUtils
					.getResItem(bean.type_name);
			// 使用资源id 去读取对应的string 然后显示
			if (resItem.resId != 0) {
				tv_name.setText(resItem.resId);
			} else {
				tv_name.setText(bean.type_name);
			}

			break;

		case 1:
			// The plain cell has nothing to bind beyond its size.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.select_room_type_item2, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = width;
				params.width = width;
				convertView.setLayoutParams(params);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is taken from the entry; values other than 0 or 1 make getView return
		// convertView as given.
		return list.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two layouts, so recycled views are handed back only for positions of the
		// same type.
		return 2;
	}

}
