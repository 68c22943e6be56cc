/*
 * Main screen that lists alarms and lets the user add, open, toggle, edit or delete them. onResume
 * reloads alarms from the repository into the shared alarms list, switches the ViewFlipper between
 * its empty page (child 0) and the next-alarm header (child 1), refreshes the adapter and starts a
 * periodic refresh that onPause stops. The sliding drawer holds the full list, and its open, close
 * and scroll callbacks adjust the drawer margin, flipper visibility and header page. Tapping a row
 * fills one reused dialog whose buttons carry the chosen AlarmItem as their tag.
 */
package com.zentalin.module.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meinv.naozhong.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.zentalin.common.AppSettings;
import com.zentalin.core.alarm.AlarmItem;
import com.zentalin.core.alarm.AlarmUtils;
import com.zentalin.core.alarm.data.AlarmRepository;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.resource.ThemeManagerService;
import com.zentalin.core.stats.StatsManager;
import com.zentalin.core.theme.ThemeInfo;
import com.zentalin.module.setting.Setting;

import java.util.ArrayList;
import java.util.List;

public final class AlarmManageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerScrollListener {
    // 背景图
    ImageView background;
    // 闹钟控制仓库
    private AlarmRepository alarmManager;
    // 设置助手类
    private AppSettings settingsHelper;

    // 星期几的文字提示集合
    private String[] weekdayNames;

    private ViewFlipper viewFlipper;

    private Button settingButton;

    private Button gameButton;

    private Button filmButton;

    SlidingDrawer slidingDrawer;

    private ListView alarmList;

    private ImageButton drawerHandle;

    private AlarmAdapter alarmAdapter;

    // 闹钟显示列表数据源
    /* package */List alarms = new ArrayList();

    Dialog alarmDialog;

    int selectedIndex = 0;

    DisplayMetrics metric;

    // 主题数组
    /* package */String[] themeNames;
    // 刷新间隔
    /* package */int refreshInterval;
    
    private void setDialogWidth(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams =
                window.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AlarmManageActivity.this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Multiplies before dividing so integer division keeps precision: a 1080-pixel-wide screen
        // gives 95 * 1080 / 100 = 1026 pixels.
        layoutParams.width = (95 * displayMetrics.widthPixels / 100);
        window.setAttributes(layoutParams);
    }

    /**
     * 绑定数据
     */
    /* package */final void bindAlarmItem(View view, AlarmItem alarmItem) {
        // The switch view's enabled flag mirrors the alarm; its background and the three text
        // colors are chosen further down from the same flag.
        view.findViewById(R.id.tv_mainscreen_listitem_switch).setEnabled(
                alarmItem.isEnabled());
        // 开关图片
        TextView tvSwitch =
                ((TextView) view.findViewById(R.id.tv_mainscreen_listitem_switch));

        // 闹钟名
        TextView tvName =
                ((TextView) view.findViewById(R.id.tv_mainscreen_listitem_alarm_name));
        String label = alarmItem.getLabel();
        // A label that is null or only whitespace hides the name view, so it takes no space;
        // otherwise the view is made visible again, which matters because the header view is bound
        // again on each showCurrentAlarm.
        if ((label == null) || (0 == label.trim().length())) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setText(alarmItem.getLabel());
            tvName.setVisibility(View.VISIBLE);
        }

        // 重复日期
        TextView tvDate =
                ((TextView) view.findViewById(R.id.tv_mainscreen_listitem_alarm_name_date));
        // Only repeating alarms show their day list, wrapped in parentheses; one-off alarms clear
        // the text so a rebound view does not keep an old value.
        if (alarmItem.getRepeat().isRepeating()) {
            tvDate.setText("("
                    + AlarmUtils.describeRepeat(weekdayNames, alarmItem.getRepeat()) + ")");
        } else {
            tvDate.setText("");
        }

        // 闹钟时间
        TextView tvTime =
                ((TextView) view.findViewById(R.id.tv_mainscreen_listitem_alarm_time));
        // Zero-pads both fields, so hour 7 and minute 5 become 07:05.
        String timeText =
                String.format("%02d:%02d", alarmItem.getHour(),
                        alarmItem.getMinute());
        tvTime.setText(timeText);
        if (alarmItem.isEnabled()) {
            // 开关开启图片
            tvSwitch.setBackgroundResource(R.drawable.btn_mainscreen_on);
            // 设置颜色
            tvName.setTextColor(getResources().getColor(R.color.mainscreen_alarm_name));
            tvDate.setTextColor(getResources().getColor(R.color.mainscreen_alarm_date));
            tvTime.setTextColor(getResources().getColor(R.color.mainscreen_alarm_time));
        } else {
            // 开关关闭图片
            tvSwitch.setBackgroundResource(R.drawable.btn_mainscreen_off);
            // 设置颜色
            tvName.setTextColor(getResources().getColor(R.color.mainscreen_alarm_close));
            tvDate.setTextColor(getResources().getColor(R.color.mainscreen_alarm_close));
            tvTime.setTextColor(getResources().getColor(R.color.mainscreen_alarm_close));
        }
    }

    private void showAlarmDialog(AlarmItem alarmItem) {
        Button closeBtn =
                (Button) alarmDialog.findViewById(R.id.btn_dialog_mainscreen_close);
        // The dialog and its listeners are created once, so tagging each action button with the
        // clicked alarm is what changes from one row to the next.
        closeBtn.setTag(alarmItem);
        closeBtn
                .setText(alarmItem.isEnabled() ? R.string.close : R.string.open);
        alarmDialog.findViewById(R.id.btn_dialog_mainscreen_delete).setTag(alarmItem);
        alarmDialog.findViewById(R.id.btn_dialog_mainscreen_modify).setTag(alarmItem);
        TextView title =
                (TextView) alarmDialog.findViewById(R.id.dialog_mainscreen_title);
        TextView name =
                (TextView) alarmDialog.findViewById(R.id.dialog_mainscreen_alarm__name);
        TextView date =
                (TextView) alarmDialog.findViewById(R.id.dialog_mainscreen_alarm__date);
        TextView time =
                (TextView) alarmDialog.findViewById(R.id.dialog_mainscreen_alarm__time);

        // Shows the time left until the alarm fires, or the disabled text for an alarm that is
        // off.
        title.setText(describeRemainingTime(alarmItem));

        name.setText(alarmItem.getLabel());
        if (alarmItem.getRepeat().isRepeating()) {
            date.setText(AlarmUtils.describeRepeat(weekdayNames,
                    alarmItem.getRepeat()));
        } else {
            date.setText(R.string.no_repeat);
        }

        time.setText(String.format("%02d:%02d", alarmItem.getHour(),
                alarmItem.getMinute()));

        alarmDialog.show();
    }

    /**
     * 根据设置好的闹铃获取到闹钟触发倒数字符串
     */
    private String describeRemainingTime(AlarmItem item) {
        if (!item.isEnabled()) {
            return getString(R.string.disabled);
        }

        // Indexes are used as minutes [0], hours [1] and days [2], matching the plural resource
        // picked for each.
        int[] remaining = AlarmUtils.remainingParts(item.getTriggerTime());
        StringBuilder sb = new StringBuilder();
        // With days present, hours and minutes are appended even when zero; for example parts {5,
        // 0, 2} give 2 days, 0 hours, 5 minutes in the locale's plural forms. Without days the
        // next branch starts at hours, and with neither only minutes remain.
        if (0 != remaining[2]) {
            sb.append(remaining[2]).append(getResources().getQuantityString(R.plurals.days, remaining[2]));
            sb.append(remaining[1]).append(getResources().getQuantityString(R.plurals.hours, remaining[1]));
            sb.append(remaining[0]).append(getResources().getQuantityString(R.plurals.mins, remaining[0]));
        } else if (0 != remaining[1]) {
            sb.append(remaining[1]).append(getResources().getQuantityString(R.plurals.hours, remaining[1]));
            sb.append(remaining[0]).append(getResources().getQuantityString(R.plurals.mins, remaining[0]));
        } else {
            // With no days or hours, zero or negative minutes fall back to the less-than-a-minute
            // text instead of showing 0 minutes.
            if (remaining[0] > 0) {
                sb.append(remaining[0]).append(getResources().getQuantityString(R.plurals.mins, remaining[0]));
            } else {
                sb.append(getString(R.string.less_than_one_min));
            }
        }

        return sb.toString();
    }


    private void loadTheme() {
        // Falls back to Default in two cases: when the saved theme is not available, and when the
        // chosen theme has null or empty pages.
        String themeName = settingsHelper.getThemeName();
        if (!ThemeManagerService.isThemeAvailable(themeName)) {
            themeName = "Default";
        }
        ThemeInfo themeInfo = ThemeManagerService.getTheme(themeName);
        if ((themeInfo.pages == null)
                || (themeInfo.pages.length == 0)) {
            themeInfo = ThemeManagerService.getTheme("Default");
        }
        // If even the fallback theme has null pages an empty array is used, so themeNames is not
        // null after this method.
        if (themeInfo.pages != null) {
            themeNames = themeInfo.pages;
        } else {
            themeNames = new String[0];
        }
    }
    
    // 刷新主界面定时器
    Handler refreshHandler = new RefreshHandler(this);
    
    private void startRefresh() {
        refreshHandler.sendEmptyMessage(1);
    }

    private void stopRefresh() {
        refreshHandler.removeMessages(1);
    }

    private void initViews() {
        background = (ImageView) findViewById(R.id.iv_background);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new SettingClickListener(this));

        filmButton = (Button) findViewById(R.id.film);
        filmButton.setOnClickListener(new FilmClickListener(this));

        gameButton = (Button) findViewById(R.id.game);
        gameButton.setOnClickListener(new GameClickListener(this));

        AddAlarmClickListener addAlarmClick =
                new AddAlarmClickListener(AlarmManageActivity.this);
        // The flipper's children are positional: 0 is the empty page, 1 the header with the next
        // alarm, 2 the page shown while the drawer scrolls. Both of the first two pages and their
        // add buttons open alarm creation through one listener.
        View emptyView = viewFlipper.getChildAt(0);
        View headerView = viewFlipper.getChildAt(1);

        View addView = emptyView.findViewById(R.id.tv_mainscreen_addalarm);
        addView.setOnClickListener(addAlarmClick);
        View headerAddView = headerView.findViewById(R.id.tv_mainscreen_addalarm);
        headerAddView.setOnClickListener(addAlarmClick);

        emptyView.setOnClickListener(addAlarmClick);
        headerView.setOnClickListener(addAlarmClick);

        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);
        slidingDrawer.setOnDrawerScrollListener(this);

        drawerHandle = (ImageButton) findViewById(R.id.btn_drawer_handle);

        // The list sits in the drawer's content, so it is looked up from slidingDrawer.
        alarmList = (ListView) slidingDrawer.findViewById(R.id.content);
        alarmList.setOnItemClickListener(this);
        alarmAdapter = new AlarmAdapter(AlarmManageActivity.this);
        alarmList.setAdapter(alarmAdapter);

        // Built once here and reused for every row; showAlarmDialog only updates its texts and
        // tags.
        alarmDialog = createAlarmDialog();
    }

    private Dialog createAlarmDialog() {
        Dialog dialog =
                new Dialog(this, R.style.dialog_mainscreen);
        dialog.setContentView(R.layout.dialog_mainscreen);
        setDialogWidth(dialog);

        Button closeBtn =
                (Button) dialog.findViewById(R.id.btn_dialog_mainscreen_close);
        closeBtn.setOnClickListener(new CloseClickListener(AlarmManageActivity.this));

        View delBtn = dialog.findViewById(R.id.btn_dialog_mainscreen_delete);
        delBtn.setOnClickListener(new DeleteClickListener(AlarmManageActivity.this));

        View modifyBtn = dialog.findViewById(R.id.btn_dialog_mainscreen_modify);
        modifyBtn.setOnClickListener(new ModifyClickListener(AlarmManageActivity.this));
        return dialog;
    }

    /* package */final void refreshAlarmList() {
        loadAlarms();
        if (alarms.isEmpty()) {
            // 8 and 0 are View.GONE and View.VISIBLE; with no alarms the drawer is hidden and the
            // flipper shows the empty page.
            slidingDrawer.setVisibility(8);
            // 第一个把抽屉关闭，第二个把viewFlipper重置
            slidingDrawer.close();
            viewFlipper.setDisplayedChild(0);
        } else {
            slidingDrawer.setVisibility(0);
            slidingDrawer.close();
            // With alarms the drawer is shown but closed and the header is bound; showCurrentAlarm
            // still switches to page 0 if the repository reports no current alarm.
            viewFlipper.setDisplayedChild(1);
            showCurrentAlarm();
        }
        // Called last so the adapter sees the list as loadAlarms left it.
        alarmAdapter.notifyDataSetChanged();
    }


    private void loadAlarms() {
        // Clears and refills the existing list instead of assigning a new one; a null result from
        // the repository leaves it empty.
        alarms.clear();
        List alarts = alarmManager.getAlarms();
        if (alarts != null) {
            alarms.addAll(alarts);
        }
    }

    private void showCurrentAlarm() {
        View header = viewFlipper.getChildAt(1);
        // 在头部显示最近的一个闹铃
        AlarmItem item = alarmManager.getCurrentAlarm();
        if (item == null) {
            viewFlipper.setDisplayedChild(0);
        } else {
            bindAlarmItem(header, item);
        }
    }

    // 抽屉关闭时底部留出的高度（55dp）
    private int getHandleHeightPx() {
        float ratio = getResources().getDisplayMetrics().density;
        // Converts with the screen density and truncates: density 1.5 gives 82 pixels (82.5 cut
        // down), density 3.0 gives 165.
        return (int) (55 * ratio);
    }

    private void expandDrawer() {

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) slidingDrawer.getLayoutParams();
        // Runs when the drawer has closed: the bottom margin reserves the handle height and the
        // flipper becomes visible on the header page.
        params.bottomMargin = getHandleHeightPx();
        slidingDrawer.setLayoutParams(params);

        viewFlipper.setVisibility(0);
        viewFlipper.setDisplayedChild(1);
        showCurrentAlarm();
        drawerHandle.setBackgroundResource(R.drawable.drawer_handle_up);
    }

    private void collapseDrawer() {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) slidingDrawer.getLayoutParams();
        // Runs when the drawer has opened: the margin is removed and the flipper is hidden.
        params.bottomMargin = 0;
        slidingDrawer.setLayoutParams(params);

        viewFlipper.setVisibility(8);
        drawerHandle.setBackgroundResource(R.drawable.drawer_handle_down);
    }

    protected void openSettings() {
        Intent intent = new Intent(this, Setting.class);
        startActivity(intent);
    }

    protected void openEditAlarm(AlarmItem item) {
        Intent intent = new Intent(this, CreateOrEditAlarmActivity.class);
        // Edit passes extra_is_edit as true together with the alarm id; create passes false and no
        // id.
        intent.putExtra("extra_is_edit", true);
        intent.putExtra("extra_alarm_id", item.getId());
        startActivity(intent);
    }

    protected void openCreateAlarm() {
        Intent intent = new Intent(this, CreateOrEditAlarmActivity.class);
        intent.putExtra("extra_is_edit", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_manage);
        // These are set here because onResume, which follows onCreate, uses the repository, the
        // weekday names and the settings.
        alarmManager = AlarmRepository.getInstance(this);
        weekdayNames = getResources().getStringArray(R.array.weekday);
        settingsHelper = new AppSettings(AlarmManageActivity.this);

        initViews();

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 友盟更新检查
        UmengUpdateAgent.a(true);
        UmengUpdateAgent.setUpdateListener((UmengUpdateListener)null);
        UmengUpdateAgent.a(this);
        MobclickAgent.c(AlarmManageActivity.this);
        
        StatsManager.getInstance().flush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onPause only hides the dialog; it is dismissed here when the activity is destroyed.
        if (alarmDialog != null) {
            alarmDialog.dismiss();
        }

    }

    @Override
    public void onDrawerClosed() {
        expandDrawer();
        // Switching stack-from-bottom on and straight back off leaves the list stacking from the
        // top while making it lay itself out again.
        alarmList.setStackFromBottom(true);
        alarmList.setStackFromBottom(false);
    }

    @Override
    public void onDrawerOpened() {
        collapseDrawer();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position maps straight to alarms, which holds only while the list has no header rows.
        AlarmItem alarm = (AlarmItem) alarms.get(position);
        showAlarmDialog(alarm);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the drawer is open, back closes it with an animation and the key is consumed;
        // otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingDrawer.isOpened()) {
            slidingDrawer.animateClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops queued refresh messages so nothing refreshes the screen while paused; onResume
        // queues them again.
        stopRefresh();

        // hide rather than dismiss keeps the single dialog for reuse.
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so alarms changed in another screen show up on return.
        refreshAlarmList();

        // The setting is in seconds: 30 becomes 30000 milliseconds.
        refreshInterval = settingsHelper.getRefreshSeconds() * 1000;
        loadTheme();

        startRefresh();
    }


    @Override
    public void onScrollEnded() {
        // Only a drawer that ends closed returns the flipper to the header page; showCurrentAlarm
        // then drops to the empty page if there is no current alarm.
        if (!slidingDrawer.isOpened()) {
            viewFlipper.setDisplayedChild(1);
            showCurrentAlarm();
        }
    }

    @Override
    public void onScrollStarted() {
        if (!slidingDrawer.isOpened()) {
            // Child 2 is shown only while a closed drawer starts moving; onScrollEnded restores
            // child 1 (child 0 with no current alarm) if it ends up closed again.
            viewFlipper.setDisplayedChild(2);
        }

        Log.v("AlarmManageActivity", "onScrollStarted()," + "isOpen:" + slidingDrawer.isOpened()
                + "isMove:" + slidingDrawer.isMoving());
    }
}
