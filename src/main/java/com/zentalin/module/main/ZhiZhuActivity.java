/*
 * Displays a fixed mobile movie page in a WebView with JavaScript enabled. onCreate binds the
 * WebView and queues a what=0 message on the handler, and loadWebPage needs that view. A static
 * progress dialog is shared through showProgress and dismissProgress, and onDestroy clears it.
 */
package com.zentalin.module.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meinv.naozhong.R;

public class ZhiZhuActivity  extends Activity {
	Handler handler=new ZhiZhuHandler(this);
	Runnable runnable=null;
	private WebView webView;
	private static ProgressDialog progressDialog;
	/**
	 * Needs webView to have been set in onCreate; the page is loaded before its WebViewClient is
	 * attached.
	 */
	final void loadWebPage() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("http://m.spider.com.cn/movie_home.html?utm_campaign=GZB_AD_kanzhun_gzxs_20140703&utm_medium=GZB_AD&utm_source=kanzhun");
		webView.setWebViewClient(new ZhiZhuWebViewClient(this));
	}
	final void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}
	/**
	 * Nulling the field lets the next showProgress create a dialog for the current activity.
	 */
	static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhizhu);
		
		runnable = new ZhiZhuInitRunnable(this);

		webView = (WebView)this.findViewById(R.id.webview);

		// The message is queued after webView is found, so its handling can rely on the view if it
		// runs after onCreate.
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态进度框不再持有已销毁的页面
		dismissProgress();
	}

}
