/*
 * Lets the user choose which installed theme supplies the timer ringtone. The theme list comes
 * from ThemeStore into one list instance that the adapter wraps and that refreshThemes refills on
 * each resume. The starting selection is built from the timer ringtone saved in AppSettings.
 * Tapping a theme previews the ringtone ThemeStore finds for that theme at the current hour, and
 * done writes the selection's path back to settings before finishing.
 */
package com.zentalin.module.ringtone;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.InstalledTheme;
import com.zentalin.core.media.RingtonePlayer;
import com.zentalin.core.resource.ThemeStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TimerRingtoneChooseActivity extends BaseActivity implements View.OnClickListener,
        ListView.OnItemClickListener {
    private ListView list;
    /**
     * Kept as one instance for the adapter's lifetime; refreshThemes clears and refills it rather
     * than replacing it.
     */
    private List themes = new ArrayList();
    private TimerRingtoneAdapter adapter;

    private Button doneBtn;
    private Button cancelBtn;

    /**
     * Package-private and replaced on each tap; initSettings makes it non-null before any tap can
     * happen.
     */
    InstalledTheme selected;

    private TimerReceiver receiver;
    private AppSettings settings;
    private RingtonePlayer player = new RingtonePlayer();

    private void loadThemes() {
        List ts = ThemeStore.getThemes();
        if (ts != null) {
            themes.addAll(ts);
        }
    }

    private void initSettings() {
        settings = new AppSettings(this);
        // Built from the saved value, so done pressed without any tap still has a selection to
        // write back.
        selected = new InstalledTheme(settings.getTimerRingtone());
    }

    private void initViews() {
        list = (ListView) findViewById(R.id.listview);
        adapter = new TimerRingtoneAdapter(this, themes);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        doneBtn = (Button) findViewById(R.id.btn_done);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        doneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void playSelected() {
        // The hour is passed along with the theme, so ThemeStore decides which of the theme's
        // ringtones plays at this moment.
        player.play(ThemeStore.findRingtone(selected, currentHour()));
    }

    private int currentHour() {
        // Local-time hour from 0 to 23 through the deprecated Date accessor; at 14:30 this returns
        // 14.
        return new Date().getHours();
    }

    /***
     * 停止播放
     */
    private void stopPlayer() {
        player.stop();
    }

    /***
     * 注册主题下载监听
     */
    private void registerThemeReceiver() {
        receiver = new TimerReceiver(this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("action_theme_download_success");
        registerReceiver(receiver, itFilter);
    }

    /***
     * 注销主题下载监听
     */
    private void unregisterThemeReceiver() {
        // Pairs with registerThemeReceiver in onCreate; unregistering twice would throw, so this
        // is called only from onDestroy.
        unregisterReceiver(receiver);
    }

    /***
     * Refresh all available themes.
     */
    final void refreshThemes() {
        // Does nothing until initViews has created the adapter.
        if (adapter == null) {
            return;
        }
        themes.clear();
        List ts = ThemeStore.getThemes();
        if (ts != null) {
            themes.addAll(ts);
        }
        adapter.updateData(themes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // Only done persists the choice; cancel finishes and leaves the saved timer ringtone
            // as it was.
            settings.setTimerRingtone(selected.path);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_ringtone_choose);

        // Themes and the selection are loaded before initViews so the adapter starts with a filled
        // list, and settings exist before any click can reach onClick.
        loadThemes();
        initSettings();
        initViews();
        registerThemeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterThemeReceiver();
        player.release();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes themes directly, the list the adapter was built on.
        selected = (InstalledTheme) themes.get(position);
        adapter.notifyDataSetChanged();
        stopPlayer();
        playSelected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up themes added while the screen was away; it also runs after onCreate, so the
        // list is loaded twice at startup.
        refreshThemes();
    }
}
