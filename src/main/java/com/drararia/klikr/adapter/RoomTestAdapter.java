/*
 * Supplies pager fragments for a list of devices, repeating the list so that paging seems to wrap
 * around. Each page index maps back to a list entry by modulo, and that entry's type_id picks
 * which fragment is built and which of its fields the fragment receives.
 */
package com.drararia.klikr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.fragment.AirConFragment;
import com.drararia.klikr.fragment.AmazonFireFragment;
import com.drararia.klikr.fragment.AppleTvFragment;
import com.drararia.klikr.fragment.OtherFragment;
import com.drararia.klikr.fragment.RokuFragment;
import com.drararia.klikr.fragment.SwitchFragment;

import java.util.List;

public class RoomTestAdapter extends FragmentStatePagerAdapter {
	private List<DeviceListBean> list;
	/**
	 * With more than one entry the page count is the list size times this, e.g. 3 entries give
	 * 30000 pages, while a single entry gives exactly one page.
	 */
	public final int LOOPS_COUNT = 10000;

	public RoomTestAdapter(FragmentManager fm, List<DeviceListBean> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A null or empty list yields no fragment.
		if (list != null && list.size() > 0) {
			// Page 7 of a 3-entry list, for example, shows entry 1.
			int real_position = position % list.size();
			DeviceListBean bean = list.get(real_position);
			// type_id chooses the fragment kind and local_id is passed on as its id.
			fragment = getFragment(bean.type_id, bean.local_id, real_position);
		}
		return fragment;
	}

	private Fragment getFragment(int room_type, String room_id, int list_position) {
		String mac = list.get(list_position).dev_mac;
		String dev_name = list.get(list_position).dev_name;
		int dev_type_id = list.get(list_position).type_id;
		Fragment fragment = null;
		// Types 0x01 and 0x03 to 0x0b share the switch fragment; a type outside 0x01 to 0x0f
		// leaves the fragment null.
		switch (room_type) {
			case 0x01:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
			case 0x08:
			case 0x09:
			case 0x0a:
			case 0x0b:
                fragment = SwitchFragment.newInstance(room_type, room_id, dev_type_id, mac, dev_name);
				break;

			case 0x02:
				fragment = AirConFragment.createFragment(list.get(list_position));
				break;

			case 0x0c:
				fragment = OtherFragment.createFragment(room_id, mac, dev_name);
				break;

			case 0x0d:
				fragment = AppleTvFragment.createFragment(room_id, mac, dev_name);
				break;

			case 0x0e:
				fragment = AmazonFireFragment.createFragment(room_id, mac, dev_name);
				break;

			case 0x0f:
				fragment = RokuFragment.createFragment(room_id, mac, dev_name);
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no pages.
		return (list != null && list.size() > 0) ? (list.size() == 1 ? list.size() : list.size() * LOOPS_COUNT) : 0;
	}
}
