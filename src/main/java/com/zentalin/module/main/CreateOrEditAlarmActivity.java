/*
 * Builds the screen where a new alarm is created or a stored alarm is edited. onCreate inflates
 * the layout, loadAlarm picks or builds the alarm model from intent extras, and initViews then
 * wires each control and fills it either from that alarm or from defaults. Day check boxes report
 * back through this activity's onCheckedChanged, which edits the alarm's repeat days directly. The
 * ringtone is picked in a second activity whose result comes back through onActivityResult, while
 * the other controls hand events to separate listener objects given this activity. The alarm and
 * editMode fields are the shared state the init steps read, so loadAlarm has to run before
 * initViews.
 */
package com.zentalin.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.common.GamePicker;
import com.zentalin.common.NumericWheelAdapter;
import com.zentalin.common.WheelView;
import com.zentalin.core.alarm.RepeatDays;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.Ringtone;
import com.zentalin.module.ringtone.RingtoneChooseActivity;

import java.util.Calendar;
import java.util.List;

public final class CreateOrEditAlarmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Tag used when logging a failure to restore the alarm's stored game in initGamePicker.
     */
    static final String TAG = "CreateOrEditAlarmActivity";
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private CheckBox[] dayCheckBoxes;
    private TextView ringtoneName;
    RadioGroup napGroup;
    CheckBox napCheckBox;
    GamePicker gamePicker;
    private EditText commentEdit;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    /**
     * The alarm being built or edited; it stays null only when an edit lookup fails, and onCreate
     * stops on that.
     */
    com.zentalin.core.alarm.Alarm alarm;
    /**
     * True when the intent carries "extra_is_edit"; every init step uses it to choose between the
     * stored alarm's values and defaults.
     */
    boolean editMode;

    /**
     * Maps a snooze radio button id to minutes; any unknown id falls back to 5, so the result is
     * always 5, 10 or 15.
     */
    private int idToMinutes(int id) {
        switch (id) {
            case R.id.r_five_minute:
                return 5;
            case R.id.r_ten_minute:
                return 10;
            case R.id.r_fifteen_minute:
                return 15;
            default:
                return 5;
        }
    }

    /**
     * Inverse of idToMinutes for restoring a stored value; any count other than 10 or 15, for
     * example 7, selects the five-minute button.
     */
    private int minutesToId(int minutes) {
        switch (minutes) {
            case 10:
                return R.id.r_ten_minute;
            case 15:
                return R.id.r_fifteen_minute;
            default:
                return R.id.r_five_minute;
        }
    }

    /**
     * A missing alarm id defaults to -1 for the lookup. finish() does not end onCreate, so a
     * failed lookup returns with alarm null and onCreate must check that before touching the
     * views.
     */
    private void loadAlarm() {
        editMode = this.getIntent().getBooleanExtra("extra_is_edit", false);
        if (!editMode) {
            alarm = new com.zentalin.core.alarm.Alarm();
        } else {
            long id = this.getIntent().getLongExtra("extra_alarm_id", -1);
            alarm = com.zentalin.core.alarm.data.AlarmRepository.getInstance(this).getAlarm(id);
            if (alarm == null) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Runs only after loadAlarm, because each step reads editMode and most read or write the
     * alarm.
     */
    private void initViews() {
        initTitle();
        initTimePickers();
        initComment();
        initDayChecks();
        initRingtone();
        initSnooze();
        initGamePicker();
        initButtons();
    }

    private void initTitle() {
        titleView = (TextView) findViewById(R.id.title);
        if (editMode) {
            titleView.setText(R.string.title_edit_alarm);
        } else {
            titleView.setText(R.string.title_add_alarm);
        }
    }

    private void initTimePickers() {
        hourWheel = (WheelView) findViewById(R.id.hour);
        // Items run from 0 to 23, so an item index equals the hour and setCurrentItem can take an
        // hour value directly.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setLabel("hours");
        hourWheel.setCyclic(true);
        hourWheel.addChangingListener(new HourWheelListener(this));

        minuteWheel = (WheelView) findViewById(R.id.mins);
        // Minutes 0 to 59 shown with two digits, so 7 displays as "07", and the index again equals
        // the minute.
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setLabel("mins");
        minuteWheel.setCyclic(true);
        minuteWheel.addChangingListener(new MinuteWheelListener(this));

        // set default: the alarm's time, or ten minutes from now for a new alarm
        if (editMode) {
            hourWheel.setCurrentItem(alarm.getHour());
            minuteWheel.setCurrentItem(alarm.getMinute());
        } else {
            Calendar now = Calendar.getInstance();
            // Calendar.add rolls over the hour and day, so 23:55 becomes 00:05 and the wheels get
            // 0 and 5.
            now.add(Calendar.MINUTE, 10);
            hourWheel.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
            minuteWheel.setCurrentItem(now.get(Calendar.MINUTE));
        }
    }

    private void initComment() {
        commentEdit = (EditText) findViewById(R.id.comment);
        // The watcher is attached before setText, so the initial text also passes through it.
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        if (editMode) {
            commentEdit.setText(alarm.getComment());
        } else {
            commentEdit.setText(R.string.fast_alarm);
        }
        // move the cursor to the end of the text
        commentEdit.setSelection(commentEdit.getText().length());
    }

    private void initDayChecks() {
        // Index i matches the day index given to isDaySet below. The listener is attached first,
        // so restoring checks in edit mode re-applies each set day to the same RepeatDays through
        // onCheckedChanged.
        dayCheckBoxes = new CheckBox[7];
        dayCheckBoxes[0] = (CheckBox) findViewById(R.id.ch0);
        dayCheckBoxes[1] = (CheckBox) findViewById(R.id.ch1);
        dayCheckBoxes[2] = (CheckBox) findViewById(R.id.ch2);
        dayCheckBoxes[3] = (CheckBox) findViewById(R.id.ch3);
        dayCheckBoxes[4] = (CheckBox) findViewById(R.id.ch4);
        dayCheckBoxes[5] = (CheckBox) findViewById(R.id.ch5);
        dayCheckBoxes[6] = (CheckBox) findViewById(R.id.ch6);
        for (CheckBox checkBox : dayCheckBoxes) {
            checkBox.setOnCheckedChangeListener(this);
        }

        if (editMode) {
            RepeatDays repeat = alarm.getRepeatDays();
            for (int i = 0; i < 7; i++) {
                dayCheckBoxes[i].setChecked(repeat.isDaySet(i));
            }
        }
    }

    private void initRingtone() {
        ringtoneName = (TextView) findViewById(R.id.filename);
        if (!editMode) {
            // default setting
            List<Ringtone> list = com.zentalin.core.resource.RingtoneResource.getCachedRingtones();
            if (list == null || list.isEmpty()) {
                list = com.zentalin.core.resource.RingtoneResource.loadRingtones(this);
            }
            if (list != null && !list.isEmpty()) {
                Ringtone ring = null;
                // The entry named "Default" is preferred, otherwise the first one is used; with no
                // ringtones at all, the alarm and label keep their previous values.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).name.equals("Default")) {
                        ring = list.get(i);
                        break;
                    }
                }
                if (ring == null) {
                    ring = list.get(0);
                }
                alarm.setRingtonePath(ring.path);
                alarm.setRingtoneName(ring.name);
                ringtoneName.setText(ring.name);
            }
        } else {
            ringtoneName.setText(alarm.getRingtoneName());
        }

        findViewById(R.id.selectring).setOnClickListener(new SelectRingtoneListener(this));
    }

    private void initSnooze() {
        napGroup = (RadioGroup) findViewById(R.id.nap_radiogroup);
        napGroup.setOnCheckedChangeListener(new SnoozeTimeListener(this));
        napCheckBox = (CheckBox) findViewById(R.id.nop_able);
        napCheckBox.setOnCheckedChangeListener(new SnoozeSwitchListener(this));

        if (editMode) {
            // A snooze of 0 means snooze is off, so the group and box keep their layout defaults;
            // a stored 10 checks the ten-minute button, shows the group and ticks the box.
            if (alarm.getSnoozeMinutes() != 0) {
                napGroup.check(minutesToId(alarm.getSnoozeMinutes()));
                napGroup.setVisibility(View.VISIBLE);
                napCheckBox.setChecked(true);
            }
        }
    }

    private void initGamePicker() {
        gamePicker = (GamePicker) findViewById(R.id.game_pick);
        gamePicker.setOnCheckedChangeListener(new GameCheckedListener(this));

        // 初始化小游戏混合列表
        List<com.zentalin.core.resource.Game> list = com.zentalin.core.resource.GameResource.loadGames(this);
        // Games are added in list order, and a null list leaves the picker empty.
        if (list != null) {
            for (com.zentalin.core.resource.Game game : list) {
                gamePicker.addGame(game);
            }
        }

        // A stored game id takes precedence. A new alarm, or an edited one with no game, gets the
        // default game from AppSettings, where an empty string means no default. Failures to build
        // a Game are logged for a stored id and ignored for the default.
        if (editMode && alarm.getGameId() != null) {
            try {
                com.zentalin.core.resource.Game game = new com.zentalin.core.resource.Game(this, alarm.getGameId());
                gamePicker.setCheck(game);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            String destAlarmGame = new AppSettings(this).getDefaultGame();
            if (!destAlarmGame.equals("")) {
                try {
                    com.zentalin.core.resource.Game game = new com.zentalin.core.resource.Game(this, destAlarmGame);
                    gamePicker.setCheck(game);
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    private void initButtons() {
        // done
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new ConfirmListener(this));

        // cancel
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelListener(this));
    }

    /**
     * The current ringtone travels as a Serializable extra under "extra_ringtone"; request code 1
     * is the one onActivityResult handles.
     */
    protected void chooseRingtone() {
        Intent intent = new Intent(this, RingtoneChooseActivity.class);
        Ringtone ring = new Ringtone();
        ring.path = alarm.getRingtonePath();
        ring.name = alarm.getRingtoneName();
        intent.putExtra("extra_ringtone", ring);

        startActivityForResult(intent, 1);
    }

    /**
     * The snooze layout and its divider line are always shown or hidden together.
     */
    protected void setSnoozeVisible(boolean visible) {
        findViewById(R.id.layout_snooze).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_snooze).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no data comes back, the alarm and label stay unchanged; request code 1 copies the
        // returned ringtone into both.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Ringtone ring = (Ringtone) data.getSerializableExtra("extra_ringtone");
                    alarm.setRingtonePath(ring.path);
                    alarm.setRingtoneName(ring.name);
                    ringtoneName.setText(ring.name);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // All seven day boxes share this handler, so the day comes from each box's tag, a numeric
        // string; a tag of "3" adds or removes day 3.
        int day = Integer.valueOf((String) buttonView.getTag());
        if (checked) {
            alarm.getRepeatDays().addDay(day);
        } else {
            alarm.getRepeatDays().removeDay(day);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every init step looks up its views in it.
        setContentView(R.layout.activity_create_or_edit_alarm);

        loadAlarm();
        // the alarm to edit was not found and the activity is finishing
        if (alarm == null) {
            return;
        }
        initViews();
    }
}
