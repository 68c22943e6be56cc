/*
 * Pages through a server's list of downloadable themes and lets the user queue, cancel or sign in
 * for downloads. Loading starts only after ThemeManagerService is bound, since item clicks ask
 * that service whether a theme is downloading or queued; each request goes through an HttpTask
 * whose onResponse or onError callback lands back here. pageIndex counts the last requested page,
 * and scrolling to the bottom of the list requests the next one until the server returns no
 * themes. A broadcast receiver follows download progress and theme removal, and onDestroy unbinds,
 * cancels the running request and releases the receiver and progress dialog.
 */
package com.zentalin.module.theme;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.ThemeInfo;
import com.zentalin.core.db.ThemeDatabase;
import com.zentalin.core.net.HttpTask;
import com.zentalin.core.net.ResponseListener;
import com.zentalin.core.util.ImageLoader;
import com.zentalin.core.util.LogUtils;
import com.zentalin.core.util.NetworkUtils;
import com.zentalin.core.resource.ThemeManagerBinder;
import com.zentalin.core.resource.ThemeManagerService;
import com.zentalin.core.view.MessageDialog;
import com.zentalin.module.login.LoginActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可下载的主题列表
 */
public final class ThemeDownloadActivity extends BaseActivity implements
        ServiceConnection, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResponseListener {
    ThemeListAdapter adapter;
    ThemeDatabase themeDatabase;
    ThemeManagerService themeService;
    ImageLoader imageLoader;
    ListView listView;
    private TextView refreshView;
    private Button retryButton;
    private HttpTask loadTask;
    private ProgressDialog progressDialog;
    private ThemeDownloadReceiver themeReceiver;
    private AtomicInteger pageIndex = new AtomicInteger(0);
    private List themeList;
    private AppSettings settings;

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // themeList is still null here; the adapter receives the parsed list later through
        // refreshAdapter.
        adapter = new ThemeListAdapter(this, themeList);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        refreshView = (TextView)findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(new ThemeRefreshClickListener(this));
        
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    private void downloadTheme(int themeId) {
        loadTask = new HttpTask();
        loadTask.request("http://203.0.113.1/app/bell.php/picture/download/id/" + themeId, "", this);
    }

    private void showDownloadDialog(ThemeInfo themeInfo) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.dialog_tips);
        dialog.setMessage(getString(R.string.download_theme_tips, themeInfo.name));
        dialog.setPositiveButton(R.string.btn_confirm,
                new DownloadConfirmListener(this, themeInfo, dialog));
        dialog.show();
    }

    final void startLoading() {
        // Hides the retry button and refresh text while a page is loading; updateEmptyState shows
        // them again depending on whether the list has rows.
        loadThemeList();
        showProgressDialog();
        retryButton.setVisibility(View.GONE); 
        refreshView.setVisibility(View.GONE);
    }

    private void showCancelDownloadDialog(ThemeInfo tInfo) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.dialog_tips);
        dialog.setMessage(getString(R.string.cancel_download_theme_tips, tInfo.name));
        dialog.setPositiveButton(R.string.btn_confirm,
               new CancelDownloadConfirmListener(this, tInfo, dialog));
        dialog.show();
    }

    /**
     * 解析图片列表
     */
    private boolean parseThemeList(String json) {
        boolean isResponseSuccess = false;
        // A response with no themes is treated as the end of the list: the scroll listener is
        // removed so onScroll stops requesting further pages.
        if (ThemeListParser.hasThemes(json)) {
            List page = ThemeListParser.parse(json);
            if (page != null) {
                // 新的一页追加到已加载的主题之后
                if (themeList == null) {
                    themeList = page;
                } else {
                    themeList.addAll(page);
                }
                isResponseSuccess = true;
            }
        } else {
            listView.setOnScrollListener(null);
            Toast.makeText(this, R.string.is_last_page, Toast.LENGTH_SHORT).show();
        }
        return isResponseSuccess;
    }
    
    /**
     * 更新网络失败的状态、重试按钮
     */
    final void updateEmptyState() {
        
        // With no rows only the retry button is shown; with rows the list and the refresh text are
        // shown and the retry button is hidden.
        if ( listView == null || listView.getCount() == 0 ) {
            retryButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE); 
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        }
        
    }

    private void loadThemeList() {
    	
        // The index is incremented before the request, so the first load asks for page 1; for
        // example after pages 1 and 2 the next call asks for page 3.
        pageIndex.getAndIncrement();
        loadTask = new HttpTask();
        LogUtils.log("loadThemeList","index:"+pageIndex);
        loadTask.request("http://203.0.113.1/app/bell.php/picture/theme/p/" + pageIndex, "", this);
    }

    /** 停止加载主题列表 */
	final void cancelLoading() {
		// Only a task that is still running is cancelled; a finished or never-created task is left
		// alone.
		if (loadTask != null && loadTask.isRunning()) {
			loadTask.cancel(true);
		}
	}

    private void showProgressDialog() {
        // The dialog is built once and reused; hideProgressDialog only hides it, and onDestroy
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_theme_list));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    private void registerThemeReceiver() {
        themeReceiver = new ThemeDownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_file_downloaded");
        filter.addAction("action_theme_download_started");
        filter.addAction("action_theme_download_canceled");
        filter.addAction("action_theme_download_failed");
        filter.addAction("action_theme_download_success");
        filter.addAction("action_theme_download_running");
        filter.addAction("action_theme_removed");
        registerReceiver(themeReceiver, filter);
    }

    private void unregisterThemeReceiver() {
        unregisterReceiver(themeReceiver);
    }

    private void refreshAdapter() {
        // Passes the whole accumulated list, not just the newest page, then redraws the rows.
        adapter.setThemes(themeList);
        adapter.notifyDataSetChanged();
    }

    private void showNetError() {
        Toast.makeText(this, R.string.net_error_tips, Toast.LENGTH_SHORT).show();
    }

    final void onPageLoadFailed() {
        // Rolls the page index back so the next load asks for the same page again; for example if
        // page 3 fails the index returns to 2 and the retry requests page 3.
        pageIndex.decrementAndGet();
    	updateEmptyState();
    }
	
    private void showIntegralDialog() {
    	MessageDialog dialog = new MessageDialog(this);
    	dialog.setTitle(R.string.dialog_tips);
    	dialog.setMessage(getResources().getString(R.string.downthemeIntegralHint));
    	dialog.setPositiveButton(getResources().getString(R.string.getIntegralByFree),new IntegralClickListener(this, dialog));
    	dialog.show();
    	
    }
	
    @Override
    public void onResponse(String content) {
        // A response whose parsing fails or yields no themes leaves the adapter unchanged.
        hideProgressDialog();
        LogUtils.log("ThemeDownloadActivity", "----------------body:" + content);
        if (parseThemeList(content)) {
            refreshAdapter();
        }
    }

    @Override
    public void onError() {
        hideProgressDialog();
        showNetError();
        onPageLoadFailed();
        Toast.makeText(this, this.getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_theme_listview);

        themeDatabase = ThemeDatabase.getInstance(this);
        // The service is bound on the application context and unbound on the same context in
        // onDestroy; the first page load waits for onServiceConnected.
        getApplicationContext().bindService(new Intent(this, ThemeManagerService.class), this,
                BIND_AUTO_CREATE);
        registerThemeReceiver();
        initViews();
        settings = new AppSettings(this);
        
        imageLoader = ImageLoader.getInstance(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(this);
        // Cancels any running request and dismisses the progress dialog so neither outlives the
        // activity.
        cancelLoading();
        unregisterThemeReceiver();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ThemeInfo themeInfo = (ThemeInfo) adapter.themes.get(position);
        // A theme that is downloading or waiting in the service's queue gets the cancel dialog
        // instead of a new download.
        if (themeService.isDownloading(themeInfo)) {
            showCancelDownloadDialog(themeInfo);
            
        } else if(themeService.isQueued(themeInfo)){
            showCancelDownloadDialog(themeInfo);
        }else {
        	// Only a logged-in user is offered the download; otherwise a toast asks for login and
        	// LoginActivity is opened.
        	if(settings.isLoggedIn()){
            showDownloadDialog(themeInfo);
           
        }else{
        	if(settings.isLoggedIn()){
        		showIntegralDialog();
        	}else{
        		Toast.makeText(this,this.getString(R.string.login_before_downing), Toast.LENGTH_SHORT).show();
      			Intent intent = new Intent();
      		    intent.setClass(this, LoginActivity.class);
      		    startActivity(intent); 
        	}
        	
        }
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Fires when the last visible row reaches the end of the list; for example first 5 plus 5
        // visible rows with 10 in total triggers a load. A one-row total is excluded.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount != 1) {
            // Requiring an existing, finished task means no page is requested before the first
            // load from onServiceConnected, and never two at once.
            if (loadTask != null && !loadTask.isRunning()) {
            	 System.out.println("startLoadThemeList:onScroll");
            	 if(NetworkUtils.isNetworkAvailable(this)) startLoading();
            	 else updateEmptyState();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No-op
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Loading starts here rather than in onCreate because onItemClick needs themeService;
        // without a network the retry state is shown instead.
        themeService = ((ThemeManagerBinder) iBinder).getService();
        
         // 打开下载列表正常加载
        if(NetworkUtils.isNetworkAvailable(this)) startLoading();
        else {
        	updateEmptyState();
        	Toast.makeText(this, this.getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();
            
        }
        
        LogUtils.log("", "ThemeManagerService bound");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // No-op
    }
}
