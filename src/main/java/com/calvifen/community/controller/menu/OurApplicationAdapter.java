/*
 * Backs a pager with a fixed-size array of OurAppsFragment slots that callers fill through
 * setFragment. The page count is set once in the constructor, and each slot stays null until it is
 * filled.
 */
package com.calvifen.community.controller.menu;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class OurApplicationAdapter extends FragmentStatePagerAdapter
{
    private Context context;

    private OurAppsFragment[] fragments;

    public OurApplicationAdapter(FragmentManager fm,Context context,int fragmentCount)
    {
        super(fm);
        this.context = context;
        // The array length is the page count reported by getCount, even before any slot is filled.
        this.fragments = new OurAppsFragment[fragmentCount];
    }

    @Override
    public Fragment getItem(int i)
    {
        // Both an out-of-range index and an unfilled slot give null.
        return i>=0 && i<fragments.length ? fragments[i]:null;
    }

    @Override
    public int getCount()
    {
        return fragments.length;
    }

    public void setFragment(int index,OurAppsFragment fragment)
    {
        // An index outside the array is ignored without any error.
        if(index>=0 && index<fragments.length)
        {
            this.fragments[index] = fragment;
        }
    }
}
