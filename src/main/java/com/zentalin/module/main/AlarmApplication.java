/*
 * Application object that sets up process-wide state when the app starts. It sends a request for
 * the day's visit count, fills the static theme path fields, starts the theme, lock-screen and
 * alarm-handling services, registers a minute-tick receiver and listens for call-state changes.
 * onTerminate stops the same three services and unregisters the receivers this object holds.
 * Static members such as hideProgress let other classes in the package act without an instance.
 */
package com.zentalin.module.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zentalin.common.AppSettings;
import com.zentalin.core.alarm.service.AlarmHandleService;
import com.zentalin.core.base.BaseApplication;
import com.zentalin.core.base.PhoneListener;
import com.zentalin.core.config.ThemePaths;
import com.zentalin.core.net.HttpTask;
import com.zentalin.core.resource.ExternalStorageReceiver;
import com.zentalin.core.resource.ThemeManagerService;
import com.zentalin.core.util.LogUtils;
import com.zentalin.module.beeptimer.StrikeReceiver;
import com.zentalin.module.lockscreen.LockScreenService;
import com.zentalin.module.main.task.LoadingTask;

import java.io.File;

public final class AlarmApplication extends BaseApplication {
	/**
	 * Assigned by initVisitCounter; the response goes to a VisitCallback that is given this
	 * application.
	 */
	private static HttpTask visitRequest;
	AppSettings visitSettings;
	AppSettings extraSettings;

    /**
     * 暴走闹钟广播接收者
     */
    private StrikeReceiver strikeReceiver;

    /**
     * 电话状态监听
     */
    private PhoneListener phoneListener;

    /**
     * 扩展内存广播接收者
     */
    private ExternalStorageReceiver externalStorageReceiver;

    static HttpTask requestHelper;

	/**
	 * visitSettings is assigned before the request is sent; the request is a GET with an empty
	 * body.
	 */
	private void initVisitCounter() {
		visitSettings = new AppSettings(this);
    	visitRequest = new HttpTask();
    	visitRequest.request("http://www.visits.example/Wxcs?action=getTodayVisits", 
    			"", "GET", new VisitCallback(this));
	}
	
    // 等待框
    private static ProgressDialog progressDialog;

    private static LoadingTask loadingTask = null;

    /**
     * 初始化主题路径变量
     */
    private void initPaths() {
        String packageName = getPackageName();
        // 程序路径根目录
        ThemePaths.rootDir =
                Environment.getDataDirectory() + File.separator + "data" + File.separator + packageName;
        // 闹钟根目录
        ThemePaths.alarmDir = ThemePaths.rootDir + File.separator + "xx_alarm";
        // 主题根目录
        ThemePaths.themeDir = ThemePaths.alarmDir + File.separator + "theme";

    }

    /**
     * 注册暴走闹钟接收器
     */
    private void registerStrikeReceiver() {
        strikeReceiver = new StrikeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so the
        // receiver is registered here at startup.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(strikeReceiver, intentFilter);
    }

    /**
     * 监听电话状态
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 隐藏等待框
     */
    static void hideProgress() {
    	// Does nothing until progressDialog has been assigned; hide keeps the dialog object
    	// instead of dismissing it.
    	if(null != progressDialog) progressDialog.hide();
    }

    // 数据更新观察者
    private ContentObserver contentObserver = new ContentChangeObserver(this, new Handler());

    public boolean isPhoneListening() {
        // Requires onCreate to have run listenPhoneState first; before that phoneListener is null.
        return phoneListener.isListening();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("", getClass().getSimpleName() + " onCreate");
        // initPaths runs before the services are started, so the ThemePaths fields are already
        // filled when they start.
        initVisitCounter();
        // 初始化主题路径变量
        initPaths();


        // 启动主题管理服务
        startService(new Intent(this, ThemeManagerService.class));
        // 启动锁屏服务
        startService(new Intent(this, LockScreenService.class));
        // 启动闹钟处理服务
        startService(new Intent(this, AlarmHandleService.class));

        // 注册暴走闹钟接收器
        registerStrikeReceiver();
        // 监听电话状态
        listenPhoneState();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.d("", getClass().getSimpleName() + " onTerminate");
        stopService(new Intent(this, ThemeManagerService.class));
        stopService(new Intent(this, LockScreenService.class));
        stopService(new Intent(this, AlarmHandleService.class));
        // strikeReceiver is registered in onCreate, so it is unregistered without a check;
        // externalStorageReceiver is only unregistered once it has been assigned.
        unregisterReceiver(strikeReceiver);
        if (externalStorageReceiver != null) {
            unregisterReceiver(externalStorageReceiver);
        }
    }
}
