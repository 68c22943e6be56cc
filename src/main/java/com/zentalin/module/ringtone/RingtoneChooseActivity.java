/*
 * Lets the user pick an alarm ringtone from two lists, system ringtones and theme ringtones, shown
 * as the two children of a ViewFlipper and switched by a radio group. onCreate loads the lists,
 * takes the starting selection from the launching intent, binds the adapters and registers a
 * receiver for the theme download action. onResume reloads theme ringtones into the same list the
 * theme adapter wraps. Tapping a row makes it the selection and previews it through one shared
 * RingtonePlayer, which is stopped on tab switch and pause and released on destroy. Done returns
 * the selection in the "extra_ringtone" extra, while cancel just finishes.
 */
package com.zentalin.module.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.Ringtone;
import com.zentalin.core.media.RingtonePlayer;
import com.zentalin.core.resource.RingtoneStore;

import java.util.ArrayList;
import java.util.List;

/***
 * Clock ringtone chooser.
 * <p/>
 * Including system ringtone list and theme ringtone list.
 */
public final class RingtoneChooseActivity extends BaseActivity implements View.OnClickListener,
        ListView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Filled in loadRingtones and handed to the system adapter; row positions from the system list
     * index straight into it.
     */
    private List systemRingtones;
    private RingtoneAdapter systemAdapter;
    /**
     * Created empty here and never replaced: refreshThemeRingtones clears and refills this same
     * instance, so the theme adapter keeps pointing at live data.
     */
    private List themeRingtones = new ArrayList();
    private RingtoneAdapter themeAdapter;

    /**
     * One player serves both lists, so starting a new preview can stop whatever the other list was
     * playing.
     */
    private RingtonePlayer player = new RingtonePlayer();
    private ViewFlipper flipper;
    private ListView systemList;
    private ListView themeList;
    private Button cancelBtn;
    private Button doneBtn;
    private RadioGroup typeGroup;

    /**
     * Current choice; replaced on each row tap and sent back by returnResult. It is
     * package-private, so other classes in this package can read it.
     */
    Ringtone selected;
    private RingtoneReceiver receiver;

    // Load selected ringtone from intent, falling back to the first system ringtone.
    private void loadSelected() {
        selected = (Ringtone) (getIntent().getSerializableExtra("extra_ringtone"));
        // A missing extra, or one without a path, falls back to the first system ringtone; if the
        // system list is empty too, selected keeps what the intent gave, which may be null.
        if (selected == null || selected.path == null) {
            if (!systemRingtones.isEmpty()) {
                selected = (Ringtone) (systemRingtones.get(0));
            }
        }
    }

    // Load system ringtones.
    private void loadRingtones() {
        systemRingtones = RingtoneStore.loadSystemRingtones(this);
        // A null from the store becomes an empty list, so loadSelected and the adapter can call
        // isEmpty and size without null checks.
        if (systemRingtones == null) {
            systemRingtones = new ArrayList();
        }
        List ringtones = RingtoneStore.loadThemeRingtones();
        if (ringtones != null) {
            ringtones.addAll(ringtones);
        }
    }

    // Initialize views.
    private void initViews() {

        // The flipper holds the system list as child 0 and the theme list as child 1; the casts
        // below and onCheckedChanged both depend on that order.
        flipper = (ViewFlipper) findViewById(R.id.container);

        // Initialize system ringtone list
        systemList = (ListView) (flipper.getChildAt(0));
        systemAdapter = new RingtoneAdapter(this, systemRingtones);
        systemList.setAdapter(systemAdapter);
        systemList.setOnItemClickListener(this);

        // Initialize theme ringtone list
        themeList = (ListView) (flipper.getChildAt(1));
        themeAdapter = new RingtoneAdapter(this, themeRingtones);
        themeList.setAdapter(themeAdapter);
        themeList.setOnItemClickListener(this);

        // Initialize select group.
        typeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        typeGroup.setOnCheckedChangeListener(this);

        // Initialize cancel and done button.
        doneBtn = (Button) findViewById(R.id.btn_done);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        doneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    // Put selected ringtone into the result intent.
    private void returnResult() {
        // The ringtone goes in as a Serializable extra under the same key loadSelected reads, so
        // the result has the shape this screen accepts as input.
        Intent intent = new Intent();
        intent.putExtra("extra_ringtone", selected);
        setResult(Activity.RESULT_OK, intent);
    }

    // Play selected ringtone.
    private void playSelected() {
        player.play(selected.path);
    }

    // Stop ringtone player.
    private void stopPlayer() {
        player.stop();
    }

    // Register theme download success receiver.
    private void registerThemeReceiver() {
        receiver = new RingtoneReceiver(this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("action_theme_download_success");
        registerReceiver(receiver, itFilter);
    }

    // Unregister theme download success receiver.
    private void unregisterThemeReceiver() {
        // Pairs with the registration made in onCreate; unregistering a receiver that is not
        // registered throws, so this runs only from onDestroy.
        unregisterReceiver(receiver);
    }

    /***
     * Refresh all available themes.
     */
    final void refreshThemeRingtones() {
        // Calling this before initViews has built the adapter does nothing.
        if (themeAdapter == null) {
            return;
        }
        // Clearing and refilling in place keeps the list the adapter was built with; a null result
        // from the store leaves the theme tab empty.
        themeRingtones.clear();
        List ringtones = RingtoneStore.loadThemeRingtones();
        if (ringtones != null) {
            themeRingtones.addAll(ringtones);
        }
        themeAdapter.updateData(themeRingtones);
    }

    /**
     * Select ringtone type.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio0) {
            flipper.setDisplayedChild(0);
            systemAdapter.notifyDataSetChanged();
        } else if (checkedId == R.id.radio1) {
            flipper.setDisplayedChild(1);
            themeAdapter.notifyDataSetChanged();
        }
        // Any tab switch halts the current preview, even when the selection is unchanged.
        stopPlayer();
    }

    @Override
    public void onClick(View v) {
        // Only done sets a result; cancel finishes without one, so the caller sees RESULT_CANCELED
        // and no extra.
        if (v.getId() == R.id.btn_done) {
            returnResult();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ringtone_choose);
        // Order matters: loadSelected reads systemRingtones for its fallback, and initViews hands
        // the loaded lists to the adapters.
        loadRingtones();
        loadSelected();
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
        // The parent reference tells which list was tapped, and position indexes the list behind
        // that adapter; notifying the adapter redraws its rows against the new selected value.
        if (parent == systemList) {
            selected = (Ringtone) (systemRingtones.get(position));
            systemAdapter.notifyDataSetChanged();
        } else if (parent == themeList) {
            selected = (Ringtone) (themeRingtones.get(position));
            themeAdapter.notifyDataSetChanged();
        }
        // Stopping first ends any preview still running before the new one starts.
        stopPlayer();
        playSelected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview whenever the screen leaves the foreground.
        stopPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads theme ringtones on every return to the foreground, including the first resume
        // right after onCreate.
        refreshThemeRingtones();
    }
}
