/*
 * Lets the user tick strike times in a grid and saves them to AppSettings as one space-separated
 * string. initViews builds the adapter, binds it to the grid and creates settings; save reads the
 * adapter's selected items, writes the string and finishes.
 */
package com.zentalin.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.model.StrikeTime;
import com.zentalin.module.adapter.StrikeTimesAdapter;

import java.util.List;

/***
 * Strike times setting.
 * 
 */
public class StrikeTimesActivity extends Activity implements View.OnClickListener{

	GridView timeGrid;
	StrikeTimesAdapter adapter;
	AppSettings settings;
	Button saveBtn; 
	/**
	 * Filled from the adapter only when save is tapped.
	 */
	List selected;
	
	private void initViews(){
		adapter = new StrikeTimesAdapter(getApplicationContext());
		timeGrid = (GridView) findViewById(R.id.time_grid);
		timeGrid.setAdapter(adapter);
		saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(this);
		settings = new AppSettings(getApplicationContext());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			selected = adapter.getSelectedItems();
			String st = "";
			// Even positions first, then odd positions.
			for (int i=0;i<selected.size();i+=2) {
				// Each value is followed by a space, so the string ends with one. Example:
				// selected values a, b, c, d, e give "a c e b d "; an empty selection saves an
				// empty string.
				st += ((StrikeTime)selected.get(i)).value() + " ";
			}
			for (int i=1;i<selected.size();i+=2) {
				st += ((StrikeTime)selected.get(i)).value() + " ";
			}
			settings.setStrikeTimes(st);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		setContentView(R.layout.setting_strike_times);
		initViews();
	}

}
