/*
 * Runs a three-page onboarding walkthrough in a horizontal pager, with a row of indicator dots
 * that follows the selected page. A page-change listener passes each selected position to
 * setIndicator, which lights the matching dot or hides the row on the last page. Back steps one
 * page toward the start instead of closing the screen. When a hosted fragment reports an
 * interaction, the activity starts MainActivity and finishes itself.
 */
package com.lanvizo.avclock.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvizo.avclock.R;

public class OobeActivity extends FragmentActivity implements OnFragmentInteractionListener {
    /**
     * The number of pages
     */
    private static final int NUM_PAGES = 3;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Container for the three dots; its visibility is switched per page, while the selected state
     * of each dot marks the current page.
     */
    private ViewGroup mViewGroupIndicatorContainer;
    private ImageView mImageViewIndicator0;
    private ImageView mImageViewIndicator1;
    private ImageView mImageViewIndicator2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oobe);

        mViewGroupIndicatorContainer = (ViewGroup) findViewById(R.id.oobe_indicator_container);
        mImageViewIndicator0 = (ImageView) findViewById(R.id.oobe_indicator_0);
        // The pager starts at position 0, so the first dot is marked here, before any page change
        // reaches the listener.
        mImageViewIndicator0.setSelected(true);
        mImageViewIndicator1 = (ImageView) findViewById(R.id.oobe_indicator_1);
        mImageViewIndicator2 = (ImageView) findViewById(R.id.oobe_indicator_2);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.oobe_pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is acted on; scroll progress and scroll state changes are
                // ignored.
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On page 0 nothing happens, and super.onBackPressed is never called, so the back key
        // never closes this activity by itself.
        if (mPager.getCurrentItem() != 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Finishing after the start removes the walkthrough from the back stack, so back from
        // MainActivity does not return here.
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * A simple pager adapter that represents NUM_PAGES OobeFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may drop off-screen fragments and ask for them again, so
            // each page is rebuilt from its position alone.
            return OobeFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    private void setIndicator(int position) {
        // Position 2 only hides the dots and leaves their selected states unchanged; swiping back
        // to page 1 shows the row again and resets all three dots. Any position outside 0 to 2
        // changes nothing.
        switch (position) {
            case 0:
                mViewGroupIndicatorContainer.setVisibility(View.VISIBLE);
                mImageViewIndicator0.setSelected(true);
                mImageViewIndicator1.setSelected(false);
                mImageViewIndicator2.setSelected(false);
                break;

            case 1:
                mViewGroupIndicatorContainer.setVisibility(View.VISIBLE);
                mImageViewIndicator0.setSelected(false);
                mImageViewIndicator1.setSelected(true);
                mImageViewIndicator2.setSelected(false);
                break;

            case 2:
                mViewGroupIndicatorContainer.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
