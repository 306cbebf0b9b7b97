/*
 * Pages four fixed home fragments and lets a caller swap the fragment at one position. setItem
 * stores the replacement, marks its slot in fragmentsUpdateFlag and calls notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, the pager instantiates the pages again. For a
 * marked slot, instantiateItem removes the fragment the FragmentManager already holds, adds the
 * new one under the old tag and clears the mark. The flag array has four entries, which matches
 * the four fragments the constructor adds.
 */
package com.telvalix.shapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.telvalix.shapp.fragment.SBZW_HomePage_Fragment;
import com.telvalix.shapp.fragment.YYGC_HomePage_Fragment;
import com.telvalix.shapp.fragment.ZJHD_HomePage_Fragment;
import com.telvalix.shapp.fragment.ZSFW_HomePage_Fragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    //用于记录要更新的fragment
    boolean[] fragmentsUpdateFlag = {false, false, false,false};

    List<Fragment> fragments = new ArrayList<Fragment>();

    FragmentManager fm;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new ZSFW_HomePage_Fragment());
        fragments.add(new ZJHD_HomePage_Fragment());
        fragments.add(new SBZW_HomePage_Fragment());
        fragments.add(new YYGC_HomePage_Fragment());
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    /**
     * index must be 0 to 3, because fragmentsUpdateFlag is indexed before the list is changed.
     */
    public void setItem(int index, Fragment fragment) {
        if (fragments != null) {
            fragmentsUpdateFlag[index] = true;
            fragments.set(index, fragment);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this position, or
        // calls getItem when it holds none.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        FragmentTransaction ft = null;
        String fragmentTag;
        try {
            fragmentTag = fragment.getTag();
            // Unmarked pages are returned unchanged.
            if (fragmentsUpdateFlag[position] == false)
                return fragment;
            ft = fm.beginTransaction();
            ft.detach(fragment);
            ft.remove(fragment);
            // getItem now returns the replacement that setItem stored.
            fragment = getItem(position);
        } catch (Exception e) {
            return fragment;
        }
        try {
            // Reusing the old tag lets the superclass find this fragment on later calls.
            ft.add(container.getId(), fragment, fragmentTag);
            ft.attach(fragment);
            ft.commit();
            fragmentsUpdateFlag[position] = false;
        } catch (Exception e) {
        }

        return fragment;
    }

    /**
     * Replaces the page list without calling notifyDataSetChanged; getCount follows the new size,
     * while fragmentsUpdateFlag stays four entries long.
     */
    public void initFragments(List<Fragment> lists) {
        this.fragments = lists;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes each notifyDataSetChanged rebuild all
        // pages, so a swapped fragment is shown.
        return POSITION_NONE;
    }
}
