/*
 * Shows a four-page welcome pager that leads into WebViewActivity. initView attaches a page
 * listener that shows the mtv_toWeb button only on the last page. initData, which BaseActivity
 * calls after initView, inflates four copies of index_item, gives each its own welcome image, and
 * installs the adapter over that list. Tapping the button starts WebViewActivity, stores false
 * under SHARE_KEY_ISFIRST and finishes this activity. Pressing back posts EventExitApp on
 * EventBus.
 */
package com.brarator.heavy.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarator.heavy.Constants;
import com.brarator.heavy.R;
import com.brarator.heavy.broadcast.EventExitApp;
import com.brarator.heavy.broadcast.EventJPushNotify;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prirazo.utils.PreferencesUtils;

public class IndexAxtivity extends BaseActivity {

    @BindView(R.id.mvp_viewpager)
    ViewPager mvpViewpager;
    @BindView(R.id.mtv_toWeb)
    TextView mtv_toWeb;
    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Holds the page views in display order; the adapter reads this list and is created only after
     * the list is filled.
     */
    ArrayList<View> views;

    @Override
    protected int getLayout() {
        return R.layout.activity_index;
    }

    @Override
    protected void initData() {
        views = new ArrayList<>();
        // Each view is inflated with a null parent, so instantiateItem can add it to the pager's
        // container.
        View index_one = LayoutInflater.from(this).inflate(R.layout.index_item, null);
        View index_two = LayoutInflater.from(this).inflate(R.layout.index_item, null);
        View index_three = LayoutInflater.from(this).inflate(R.layout.index_item, null);
        View index_four = LayoutInflater.from(this).inflate(R.layout.index_item, null);
        ImageView img_one = index_one.findViewById(R.id.mimg_img);
        ImageView img_two = index_two.findViewById(R.id.mimg_img);
        ImageView img_three = index_three.findViewById(R.id.mimg_img);
        ImageView img_four = index_four.findViewById(R.id.mimg_img);
        img_one.setImageResource(R.drawable.welcome_index_one);
        img_two.setImageResource(R.drawable.welcome_index_two);
        img_three.setImageResource(R.drawable.welcome_index_three);
        img_four.setImageResource(R.drawable.welcome_index_four);
        views.add(index_one);
        views.add(index_two);
        views.add(index_three);
        views.add(index_four);
        myViewPagerAdapter = new MyViewPagerAdapter();
        mvpViewpager.setAdapter(myViewPagerAdapter);
    }

    @Override
    protected void initView() {
        // The listener is attached while no adapter is set yet, since initView runs before
        // initData.
        mvpViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the fourth and last page; on pages 0 to 2 the button is INVISIBLE,
                // which keeps its layout space.
                if (position == 3) {
                    mtv_toWeb.setVisibility(View.VISIBLE);
                } else {
                    mtv_toWeb.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJPushReceive(EventJPushNotify eventJPushEvent) {
    }

    @OnClick(R.id.mtv_toWeb)
    public void onViewClicked() {
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
        PreferencesUtils.putBoolean(this,Constants.SHARE_KEY_ISFIRST,false);
        // Finishing removes the welcome screen from the back stack, so going back from
        // WebViewActivity does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and then EventExitApp goes to the other
        // subscribers.
        super.onBackPressed();
        EventBus.getDefault().post(new EventExitApp());
    }

    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 until initData has built the list.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check matches a
            // page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in the list, so it can be added again when its page comes back into
            // range.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same stored view instance is added on each call, which depends on destroyItem
            // having removed it first.
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
