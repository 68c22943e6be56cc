/*
 * Shows a fixed list of seven games: buildGameList creates one HashMap per game holding an icon
 * bitmap and display strings, and onCreate hands that list to GameListAdapter on the game
 * ListView. The back button and row clicks go to separate listener objects that receive this
 * activity.
 */
package com.zentalin.module.main;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AllGameActivity extends BaseActivity {
	private ListView gameList = null;
	/**
	 * Stored under the key show in each entry: the first three games get "1", the other four "0".
	 */
	private String showFlagOn = "1";
	private String showFlagOff = "0";
	
	private Button backButton;
	
	/**
	 * Only stores the button; its click listener is set in bindListeners.
	 */
	private void bindBackButton() {
		backButton = (Button)findViewById(R.id.back_btn);
	}

	private void bindListeners() {
		findViewById(R.id.back_btn).setOnClickListener(new AllGameBackListener(this));
		// gameList must be assigned here, because onCreate calls setAdapter on it afterwards.
		gameList = (ListView) findViewById(R.id.game_list);
		gameList.setOnItemClickListener(new GameItemClickListener(this));
	}

	/**
	 * Kept as a field as well as returned, so the activity holds the same list it gave the
	 * adapter.
	 */
	ArrayList gameItems;
	private ArrayList buildGameList() {
		// Every entry uses the same keys: head (a decoded bitmap), name, downloadnum, type, show,
		// and cur, which is the entry's position as a string from "0" to "6".
		gameItems = new ArrayList();
		HashMap map = new HashMap();
		// All seven bitmaps are decoded on the calling thread when the list is built, not when
		// rows are shown.
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.yao));
		map.put("name", "妖精之森");
		map.put("downloadnum", "下载量：大于10万");
		map.put("type", "类型：卡牌，角色，RPG,萌妹子，网游");
		map.put("show", showFlagOn);
		map.put("cur", "0");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.luan));
		map.put("name", "乱世诸侯");
		map.put("downloadnum", "下载量：大于30万");
		map.put("type", "类型：大型RPG手机网游");
		map.put("show", showFlagOn);
		map.put("cur", "1");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.mo));
		map.put("name", "魔幻骑士");
		map.put("downloadnum", "下载量：大于50万");
		map.put("type", "类型：横版、动作");
		map.put("show", showFlagOn);
		map.put("cur", "2");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.sen));
		map.put("name", "小森林战役");
		map.put("downloadnum", "下载量：大于10万");
		map.put("type", "类型：横版、射击");
		map.put("show", showFlagOff);
		map.put("cur", "3");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.hui));
		map.put("name", "回转达人");
		map.put("downloadnum", "下载量：大于10万");
		map.put("type", "类型：横版、跑酷");
		map.put("show", showFlagOff);
		map.put("cur", "4");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.bao));
		map.put("name", "小小保卫战");
		map.put("downloadnum", "下载量：大于30万");
		map.put("type", "类型：塔防、Q版");
		map.put("show", showFlagOff);
		map.put("cur", "5");
		gameItems.add(map);

		map = new HashMap();
		map.put("head", BitmapFactory.decodeResource(getResources(),
				R.drawable.fa));
		map.put("name", "魔法快消");
		map.put("downloadnum", "下载量：大于10万");
		map.put("type", "类型：休闲，消除");
		map.put("show", showFlagOff);
		map.put("cur", "6");
		gameItems.add(map);
		return gameItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
        bindBackButton();
		bindListeners();
		GameListAdapter adapter = new GameListAdapter(this,
				buildGameList());
		gameList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
