/*
 * Feeds a RecyclerView of square device tiles from a shared list, where each entry's type picks a
 * full tile (0) or a plain tile (1), both sized from the RecyclerView's height. A flag set through
 * setVisbility switches type 0 tiles into an edit mode that shows a delete icon, fades it in once
 * per entry and drops the selected look. Tapping that icon moves the entry from the list into the
 * second list passed in, after a confirmation dialog the first time and directly on later taps.
 * Click and long-click listeners must be set before holders are created, because each holder
 * copies them when it is built.
 */
package com.drararia.klikr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.utils.PreferenceUtils;

import java.util.List;

public class RoomDetailAdapter extends RecyclerView.Adapter<RoomDetailAdapter.MyViewHolder> {

	/**
	 * Side in pixels of every square tile, recomputed when position 0 is bound as 90% of the
	 * RecyclerView height, e.g. a 500 px tall RecyclerView gives 450; it stays 0 until position 0
	 * is bound.
	 */
	private int width;
	/**
	 * Index 0 is the gray text color used for unselected and edit-mode tiles, index 1 the white
	 * used for selected ones.
	 */
	private int[] colors;
	/**
	 * Fade-in played on the delete icon the first time edit mode shows it for an entry.
	 */
	private Animation in;
	private Animation shake;

	private Context context;
	/**
	 * Only its height is read, to size the tiles.
	 */
	private RecyclerView rv_devices;
	/**
	 * Shared with the caller and changed in place by deleteItem, so the caller sees removals.
	 */
	private List<DeviceListBean> list;
	// 他记录着需要删除的对象
	private List<DeviceListBean> deleleList;

	private String packageName;

	private Resources resources;
	private MyItemClickListener mItemClickListener;
	private MyItemLongClickListener mItemLongClickListener;

	// 判断图标是否要显示
	private boolean isShow = false;
	// 判断删除对话框是否显示
	private boolean showhint = false;
	/**
	 * Built on the first delete request and reused afterwards; its confirm button deletes the
	 * position that was passed when it was built.
	 */
	private Dialog dialog1;

	/**
	 * The context must be the hosting Activity, because showDialog casts it to Activity.
	 */
	public RoomDetailAdapter(Context context, List<DeviceListBean> list,
			List<DeviceListBean> deleleList, RecyclerView rv_devices) {
		super();
		this.list = list;
		this.context = context;
		this.deleleList = deleleList;
		this.rv_devices = rv_devices;
		resources = context.getResources();
		packageName = context.getPackageName();
		initColors();
		initAnimation();
	}

	private void initAnimation() {
		in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		shake = AnimationUtils.loadAnimation(context, R.anim.shake);
	}

	private void initColors() {
		colors = new int[2];
		colors[0] = context.getResources()
				.getColor(R.color.home_text_gray);
		colors[1] = context.getResources().getColor(R.color.white);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		MyViewHolder holder = null;
		switch (viewType) {
		case 0:
			v = inflater.inflate(R.layout.room_detail_list_item, viewGroup,
					false);
			holder = new MyViewHolder(v, mItemClickListener,
					mItemLongClickListener);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.iv_cycle = (ImageView) v.findViewById(R.id.iv_cycle);
			holder.iv_item = (SimpleDraweeView) v.findViewById(R.id.iv_item);
			holder.ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
			break;

		case 1:
			v = inflater.inflate(R.layout.room_detail_list_item2, viewGroup,
					false);
			holder = new MyViewHolder(v, null,
					mItemLongClickListener);
			break;

		default:
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder,
			final int position) {
		// Tile size is refreshed only when position 0 is bound, using the RecyclerView's current
		// height.
		if (position == 0) {
			width = (int) ((double) rv_devices.getHeight() * 0.9);
		}
		ViewGroup.LayoutParams params;
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			// Forces a square tile whose side is width.
			params = holder.itemView.getLayoutParams();
			params.height = width;
			params.width = width;
			holder.itemView.setLayoutParams(params);
			// Stored so that click callbacks report the position from the latest bind.
			holder.position = position;
			holder.tv_name.setText(list.get(position).dev_name);

			// 加载图片
			String img = list.get(position).dev_icon;
			Uri uri;
			// A value with "/" but no "http" loads as a local file and a bare name as a drawable
			// resource. A value containing "http" loads as a web address.
			if (img.contains("http") || img.contains("/")) {
				if (!img.contains("http")) {
					uri = Uri.parse("file://" + img);
					holder.iv_item.setImageURI(uri);
				} else {
					uri = Uri.parse(img);
					holder.iv_item.setImageURI(uri);
				}
			} else {
				// The drawable id comes from getIdentifier, which returns 0 when no drawable has
				// that name.
				uri = Uri
						.parse("res://"
								+ packageName
								+ "/"
								+ resources.getIdentifier(img, "drawable",
										packageName));
				holder.iv_item.setImageURI(uri);
			}
			// The entry's selected state, applied only outside edit mode.
			boolean isClick = list.get(position).isClick;
			if (isShow) {
				// The entry's own isShow flag records that the fade has already run, so rebinding
				// the same entry does not replay it until edit mode ends and the flag is reset
				// below.
				if (!list.get(position).isShow) {
					holder.iv_cycle.startAnimation(in);
					list.get(position).isShow = true;
				}
				holder.iv_cycle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a tap made before any dialog has been shown opens the confirmation;
						// after that, each tap deletes at once.
						if (!showhint) {
							showDialog(position);
						} else {
							deleteItem(position);
						}
					}
				});
				// In edit mode every tile is drawn unselected, whatever isClick says.
				enableEditorIcon(isShow, holder);
				enableClickState(false, holder);
			} else {
				enableEditorIcon(isShow, holder);
				enableClickState(isClick, holder);
				// Reset so the icon fades in again the next time edit mode starts.
				list.get(position).isShow = false;
			}
			break;

		case 1:
			// Type 1 tiles get only their size and position, because their holder has no child
			// views bound.
			params = holder.itemView.getLayoutParams();
			params.height = width;
			params.width = width;
			holder.itemView.setLayoutParams(params);
			holder.position = position;
			break;

		default:
			break;
		}
	}

	/**
	 * Switches the background and text color between the selected look (true) and the plain gray
	 * look (false).
	 */
	private void enableClickState(boolean isClick, MyViewHolder holder) {
		if (isClick) {
			holder.ll_content.setBackgroundResource(R.drawable.room_detail_bg);
			holder.tv_name.setTextColor(colors[1]);
			holder.tv_name
					.setBackgroundResource(R.drawable.room_detail_selected);
		} else {
			holder.ll_content.setBackgroundResource(R.drawable.home_list_bg);
			holder.tv_name.setTextColor(colors[0]);
			holder.tv_name.setBackgroundDrawable(null);
		}
	}

	/**
	 * Showing the icon also forces the plain unselected look, the same one enableClickState(false)
	 * sets.
	 */
	private void enableEditorIcon(boolean isShow, MyViewHolder holder) {
		if (isShow) {
			holder.iv_cycle.setVisibility(View.VISIBLE);
			holder.ll_content.setBackgroundResource(R.drawable.home_list_bg);
			holder.tv_name.setTextColor(colors[0]);
			holder.tv_name.setBackgroundDrawable(null);
		} else {
			holder.iv_cycle.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		// A null list reports no items.
		return list != null ? list.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Each entry's type field is its view type; only 0 and 1 get holders in
		// onCreateViewHolder.
		return list.get(position).type;
	}

	// ----reyclerView当中的 两个item的点击和长按事件---------
	public interface MyItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface MyItemLongClickListener {
		boolean onItemLongClick(View view, int position);
	}

	/**
	 * Registers itself as the click or long-click handler only for a listener that is non-null, so
	 * onClick and onLongClick run only when their listener exists.
	 */
	protected class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener {
		TextView tv_name;
		SimpleDraweeView iv_item;
		ImageView iv_cycle;
		LinearLayout ll_content;
		/**
		 * Set on each bind and passed to the listeners.
		 */
		public int position = 0;

		private MyItemClickListener mItemClickListener;
		private MyItemLongClickListener mItemLongClickListener;

		public MyViewHolder(View itemView,
				MyItemClickListener itemClickListener,
				MyItemLongClickListener itemLongClickListener) {
			super(itemView);
			this.mItemClickListener = itemClickListener;
			this.mItemLongClickListener = itemLongClickListener;

			if (itemClickListener != null) {
				itemView.setOnClickListener(this);
			}

			if (itemLongClickListener != null) {
				itemView.setOnLongClickListener(this);
			}
		}

		public MyViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onClick(View v) {
			mItemClickListener.onItemClick(v, position);
		}

		@Override
		public boolean onLongClick(View v) {
			return mItemLongClickListener.onItemLongClick(v, position);
		}
	}

	/**
	 * Reaches only holders created after this call, since each holder keeps its own copy of the
	 * listener.
	 */
	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(MyItemLongClickListener listener) {
		this.mItemLongClickListener = listener;
	}

	/**
	 * Calls the item click listener directly, without going through a view holder.
	 */
	public void performanClick(int position, View v) {
		mItemClickListener.onItemClick(v, position);
	}

	/**
	 * Only stores the flag and does not rebind; tiles change when the adapter is next refreshed.
	 */
	public void setVisbility(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Moves the entry into deleleList and removes it from list, then redraws every tile because
	 * all later positions shift down by one.
	 */
	private void deleteItem(int position) {
		deleleList.add(list.get(position));
		list.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Shows the dialog only while the hosting Activity is not finishing, sizes it to 85% of the
	 * screen width (1080 px gives 918), then sets showhint so later icon taps skip the dialog.
	 */
	private void showDialog(final int position) {
		if (dialog1 == null) {
			createForgetDialog(position);
		}
		Activity activity = (Activity) context;
		if (activity != null && !activity.isFinishing()) {
			dialog1.show();
			WindowManager.LayoutParams params = dialog1.getWindow()
					.getAttributes();
			params.width = (int) ((double) PreferenceUtils
					.getScreenWidth(context) * 0.85);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog1.getWindow().setAttributes(params);
			showhint = true;
		}

	}

	/**
	 * Cancel only dismisses the dialog; confirm dismisses it and then deletes the position
	 * captured here.
	 */
	private void createForgetDialog(final int position) {
		View view = View.inflate(context, R.layout.delete_device_dialog, null);
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						deleteItem(position);
					}
				});
		dialog1 = new Dialog(context, R.style.mydialog);
		dialog1.setContentView(view);
	}

}
