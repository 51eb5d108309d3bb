/*
 * Alternate home screen with four tabs, each a WebViewFragment in a ViewPager, and four tab views
 * kept in step with the pager. Tab clicks move the pager, and page changes move the selected state
 * between the tab views. It also checks for an app update on create and installs a pending APK on
 * the matching activity result.
 */
package com.mi.crazygame.home;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.mi.crazygame.base.BaseActivity;
import com.mi.xgame.R;
import com.lanmera.webview.WebViewFragment;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.statistic.event.PageViewEvent;
import com.xiaomi.statistic.event.StockEvent;
import com.xiaomi.update.ApkDownloader;
import com.xiaomi.update.AppUpdateHelper;
import com.xiaomi.upgrade.ui.UpgradeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeWithTabsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener{

    private ViewPager viewPager;
    private TabsPagerAdapter tabsAdapter;
    private View[] tabViews;
    /**
     * Index of the tab view currently marked selected; it starts at 0, which matches the first tab
     * that setupViews selects.
     */
    private int selectedTabIndex;

    /**
     * The field initializers below use this counter in declaration order, so tab1 to tab4 get 0 to
     * 3 and it ends at 4, the size of the tab view array.
     */
    private int nextTabIndex = 0;

    private final int tab1Index = nextTabIndex++;
    private final int tab2Index = nextTabIndex++;
    private final int tab3Index = nextTabIndex++;
    private final int tab4Index = nextTabIndex++;

    /**
     * Reports the upgrade dialog's cancel and confirm clicks, and a page view when it shows,
     * carrying the force flag under the key isForce and the new version.
     */
    static class TabsUpgradeCallback implements UpgradeDialog.UpgradeCallback {
        private Application application;

        TabsUpgradeCallback(Application application) {
            this.application = application;
        }

        @Override
        public void onCancel(boolean exitApp) {
            new StockEvent.Builder()
                    .setStockId(null)
                    .setStockName(exitApp ? "退出应用" : "取消")
                    .setStockType("btn")
                    .setPage("升级弹窗")
                    .setSection("升级弹窗")
                    .setType("CLICK")
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onConfirm(boolean forceUpgrade) {
            new StockEvent.Builder()
                    .setStockId(null)
                    .setStockName("升级")
                    .setStockType("btn")
                    .setPage("升级弹窗")
                    .setSection("升级弹窗")
                    .setType("CLICK")
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onShown(boolean forceUpgrade, String newVersion) {
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("isForce", String.valueOf(forceUpgrade ? 1 : 0));
            params.put("new_version", newVersion);
            new PageViewEvent.Builder()
                    .setUrlTitle("升级弹窗")
                    .setExtra(params)
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onError(String message) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tab_activity);
        // setupViews looks up views in the inflated layout, so it must follow setContentView.
        setupViews();
        checkUpdate();
    }

    private void checkUpdate(){
        String channel = AppInfo.getChannel();
        // Same tag format as the home screen: xgame- followed by the channel.
        String updateTag = String.format(Locale.getDefault(), "xgame-%s", channel);
        AppUpdateHelper.checkUpdate(this, new TabsUpgradeCallback(getApplication()), updateTag, true);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Each pager position maps to the fragment at the same index in the list.
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager(), createFragments());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(tabsAdapter);

        //这里要注意顺序
        tabViews = new View[nextTabIndex];
        // Each view is stored at its own tab index so that onPageSelected can map a pager position
        // straight to its view; a missing id would leave a null, and the listener loop below would
        // throw.
        tabViews[tab1Index] = findViewById(R.id.tab1);
        tabViews[tab2Index] = findViewById(R.id.tab2);
        tabViews[tab3Index] = findViewById(R.id.tab3);
        tabViews[tab4Index] = findViewById(R.id.tab4);
        for(int i = 0; i < tabViews.length; i++){
            tabViews[i].setOnClickListener(this);
        }

        // The pager starts at position 0, and since selectedTabIndex is also 0, the first tab view
        // is marked selected.
        selectTab(tab1Index);
    }

    private void selectTab(int tabIndex){
        viewPager.setCurrentItem(tabIndex);
        tabViews[tabIndex].setSelected(true);
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>(3);
        // Four fragments, one per tab, in tab order.
        fragments.add(WebViewFragment.newInstance());
        fragments.add(WebViewFragment.newInstance());
        fragments.add(WebViewFragment.newInstance());
        fragments.add(WebViewFragment.newInstance());
        return fragments;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPageSelected(int tabIndex) {
        // Clears the old tab's selected state before setting the new one, then records the new
        // index; for example, moving from 0 to 2 unselects tab1 and selects tab3.
        tabViews[selectedTabIndex].setSelected(false);
        tabViews[tabIndex].setSelected(true);
        selectedTabIndex = tabIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves fragments from the fixed list built once in setupViews; the count is 0 for a null
     * list.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks only move the pager; the selected state changes in onPageSelected when the page
        // actually changes.
        switch (v.getId()){
            case R.id.tab1:
                viewPager.setCurrentItem(tab1Index);
                break;
            case R.id.tab2:
                viewPager.setCurrentItem(tab2Index);
                break;
            case R.id.tab3:
                viewPager.setCurrentItem(tab3Index);
                break;
            case R.id.tab4:
                viewPager.setCurrentItem(tab4Index);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same install step as the home screen: for request code 101012, installs the pending APK
        // when installs are permitted and a path is pending.
        if(requestCode == 101012){
            if(AppUpdateHelper.canInstallPackages(getApplicationContext())){
                if(!TextUtils.isEmpty(AppUpdateHelper.getPendingApkPath())){
                    ApkDownloader.installApk(getApplicationContext() , AppUpdateHelper.getPendingApkPath());
                }
            }
        }
    }
}
