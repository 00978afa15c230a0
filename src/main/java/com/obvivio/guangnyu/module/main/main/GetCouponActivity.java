/*
 * Hosts the coupon screen: a toolbar, a tab bar, and a ViewPager with one CouponMainFragment per
 * coupon category plus a leading all-categories tab. onCreate fetches the categories. The reply
 * creates the fragments, prepends an entry with id -1, and wires up the pager and tabs. After
 * that, selecting a page makes its fragment reload its first coupon page for that page's category
 * id, while the first fragment loads itself through CouponMainFragment.isViewAll.
 */
package com.obvivio.guangnyu.module.main.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GetCouponActivity extends AppCompatActivity {
    private GetCouponActivity context;//上下文
    private Toolbar toolbar;
    private TextView tvTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabFragmentPagerAdapter adapter;
    /**
     * Index i here matches index i of list and the tab at position i.
     */
    private List<CouponMainFragment> fragments = new ArrayList<>();
    private List<FenLei1> list;//分类列表
    private Disposable disposable;

    /**
     * Toolbar height in pixels, measured in onCreate after the status bar padding is added; public
     * so other classes can read it.
     */
    public int toolbarHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_get_coupon);
        initView();
        initFenLei();
        // measure(0, 0) passes an unspecified measure spec, so the toolbar reports its natural
        // height before it has been laid out.
        toolbar.measure(0, 0);
        toolbarHeight = toolbar.getMeasuredHeight();
    }

    private void initFenLei() {
        MainHttpMethods.getInstance().getCouponList(new Observer<Data<FenLei1>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can cancel this request.
                disposable = d;
            }

            @Override
            public void onNext(Data<FenLei1> data) {
                //需要的Fragment数量：分类数量+1，因为最前面还有一个“全部”分类
                List<FenLei1> list = data.getList(FenLei1.class);
                // Runs one more time than the category count, e.g. 3 categories give 4 fragments,
                // matching the 4 tabs once the all entry is inserted.
                for (int i = 0; i < list.size() + 1; i++) {
                    fragments.add(new CouponMainFragment());
                }
                FenLei1 fenLei1 = new FenLei1();
                fenLei1.setCatName("全部");
                fenLei1.setCatId(-1);
                // Inserting at index 0 shifts every category one place right, so category k sits
                // at tab k+1 and fragment k+1.
                list.add(0, fenLei1);
                //viewPager加载fragment
                adapter = new TabFragmentPagerAdapter(context.getSupportFragmentManager(), list);
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Tab 0 is the all entry with id -1, and the other tabs pass their
                        // category id. Each selection reloads that fragment from page 1.
                        if (position == 0) {
                            ((CouponMainFragment) adapter.getItem(position)).initCoupon(-1);
                        } else {
                            ((CouponMainFragment) adapter.getItem(position)).initCoupon(list.get(position).getCatId());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A category reply that comes after the screen is gone no longer reaches it.
        if (disposable != null) disposable.dispose();
    }

    /**
     * 返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item falls through to the default handling.
        return true;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tabLayout = findViewById(R.id.tl_main);
        viewPager = findViewById(R.id.vp_content);
        //toolbar设置
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("领取优惠券");
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);//增加的距离为状态栏的高度
    }

    /**
     * Lets other classes replace the toolbar title text.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }

    //viewPager适配器
    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private TabFragmentPagerAdapter(FragmentManager fm, List<FenLei1> list) {
            super(fm);
            GetCouponActivity.this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).getCatName();
        }

        /**
         * Left empty so pages scrolled away from are never detached, which keeps each fragment's
         * view and its loaded coupons.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
