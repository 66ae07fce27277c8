package com.drararia.klikr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One pane fragment per device of the room, in the order of the list. A state adapter, so pages
 * beyond the off-screen limit are destroyed and made again, and each pane registers for events
 * anew when it is created.
 */
public class RoomPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> list;

    public RoomPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }
}
