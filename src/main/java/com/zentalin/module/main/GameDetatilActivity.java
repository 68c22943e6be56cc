/*
 * Shows the detail page for one of seven games, chosen by the "cur" intent extra. Name, version,
 * category, size, date and introduction come from parallel arrays that share one index. onCreate
 * sets the layout, queues a what=0 message on messageHandler, binds the views in initViews and
 * reads the index. showGameDetail then fills the views, gives the gallery an adapter over that
 * game's image paths and installs the game's own download listener, while onItemSelected keeps the
 * dot indicator in step with the gallery. A static progress dialog is shared through showProgress
 * and dismissProgress, and copyAssetToSdcard copies a bundled asset to storage.
 */
package com.zentalin.module.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.meinv.naozhong.R;
import com.zentalin.core.view.DotPageIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameDetatilActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{

	private View rootView;
	private TextView gameNameView;
	private TextView versionView;
	private TextView categoryView;
	private TextView sizeView;
	private TextView languageView;
	private TextView timeView;
	private TextView introduceView;
	
	private Gallery gallery;
	private DotPageIndicator indicator;
	private Button backButton;
	private Button downloadButton;
	
	/**
	 * Holds the "cur" extra as text; showGameDetail only acts on the values "0" to "6".
	 */
	String gameIndex;
	/**
	 * Static, so one dialog is shared by every instance and dismissProgress can be called without
	 * an instance.
	 */
	private static ProgressDialog progressDialog;
	private int index=0;
	private Handler handler = null;
	Runnable initRunnable = null;
	/**
	 * gameNames, gameVersions, gameCategories, gameSizes, gameDates, gameIntroductions and
	 * gameUrls each hold seven entries and are read with the same index, so an entry added or
	 * removed in one array must be matched in all the others.
	 */
	private String[] gameNames={"妖精之森","乱世诸侯","魔幻骑士","小森林战役","回转达人","小小保卫战","魔法快消"};
	private String[] gameVersions={"1.0","1.0.1","1.2","1.1","1.0","2.0","1.0"};
	private String[] gameCategories={"卡牌，角色，RPG,萌妹子，网游","大型RPG手机网游","横版、动作","横版、射击","横版、跑酷","塔防、Q版","休闲，消除"};
	private String[] gameSizes={"94.67MB","85.29MB","8.69MB","5.9MB","4.71MB","3.18MB","1.13MB"};
	private String[] gameDates={"2014-9-21","2014-9-21","2014-9-18","2014-8-23","2014-8-10","2014-8-1","2014-7-28"};
	private String[] gameIntroductions={"妖精之森，主要是养成和RPG双结合的游戏，画面风格适合女性玩家，并吸引部分男性玩家，让你感受不一样的RPG游戏。",
"九宫格玩法经典再现！闯关国战巨作《乱世诸侯》耀世开启,上百兵种,过千关卡,上演全服攻防战,尽在《乱世诸侯》！",
"魔幻骑士是一款横版格斗游戏，玩家在游戏中将扮演一位抵抗外来入侵怪物的勇士，深入敌后完成一系列极具挑战性的任务。游戏中采用新颖的重剑攻击模式，同时引入装备改造，过关抽奖等新的玩法。游戏紧张刺激，新颖，适合喜欢横版格斗的玩家。",
"《小森林战役》游戏讲述橙子兵在保卫战中获得胜利后，邪恶军团月亮果果捉走了美吉作为人质。因事态紧急，小成穿上了长老送的护甲就开展了拯救行动。在游戏过程中，小成将遇到各种各样的森林小怪，还有各种怪异的场景和物品。需要追上月亮果果，还需要走对路线（游戏内有分岔路），否则将会改变游戏的结局",
"《回转达人》是一款刺激横版跑酷游戏。游戏的主人公是一款腼腆可爱的寿司宝贝。在游戏中，玩家造作可爱的寿司宝贝躲避障碍物并收集独具特色的寿司元件，尽可能跑得更远吧。传统无尽跑酷的玩法，简单有趣，游戏卡通的萌画面风格，配合酷炫的飞跃障碍动作效果让人情不自禁的想要加入其中，一路上会出现许多艰难险阻，不过这些阻碍对于寿司宝贝来说算什么呢！快跟随着可爱的寿司宝贝的脚步一起奔跑吧！",
"适合MM上手一试的Q版风格塔防，简单的建设技巧加上一点运气，就可以轻松地打通关。适合在上下班无聊的时候刷一刷。感觉上跟之前的喵星人大战有点类似，喜欢塔防的MM不容错过。",
"魔法快消是一款非常易上手的消除类游戏，老少皆宜，开动脑筋打发时间是不错的选择。"};
	String[] gameUrls={"http://mm.10086.cn/download/android/300008180513?from=www","http://mm.10086.cn/download/android/300008352613?from=www",
			"http://mm.10086.cn/download/android/300002812314?from=www","http://mm.10086.cn/download/android/300002819981?from=www",
			"http://mm.10086.cn/download/android/300008228754?from=www","http://mm.10086.cn/download/android/300002806031?from=www",
			"http://mm.10086.cn/download/android/300008446393?from=www"};
	
	
	/**
	 * Screenshot paths for game 0; each game's array is handed to GalleryImageAdapter in
	 * showGameDetail, so its length becomes the gallery and indicator count (four here, two for
	 * game 6).
	 */
	private String[] yaoImagePaths={"mnt/sdcard/xx_alarm/yao1.png","mnt/sdcard/xx_alarm/yao2.png","mnt/sdcard/xx_alarm/yao3.png","mnt/sdcard/xx_alarm/yao4.png"};
	private String[] luanImagePaths={"mnt/sdcard/xx_alarm/luan1.png","mnt/sdcard/xx_alarm/luan2.png","mnt/sdcard/xx_alarm/luan3.png","mnt/sdcard/xx_alarm/luan4.png"};
	private String[] moImagePaths={"mnt/sdcard/xx_alarm/mo1.png","mnt/sdcard/xx_alarm/mo2.png","mnt/sdcard/xx_alarm/mo3.png","mnt/sdcard/xx_alarm/mo4.png"};
	private String[] senImagePaths={"mnt/sdcard/xx_alarm/sen1.png","mnt/sdcard/xx_alarm/sen2.png","mnt/sdcard/xx_alarm/sen3.png","mnt/sdcard/xx_alarm/sen4.png"};
	private String[] huiImagePaths={"mnt/sdcard/xx_alarm/hui1.png","mnt/sdcard/xx_alarm/hui2.png","mnt/sdcard/xx_alarm/hui3.png","mnt/sdcard/xx_alarm/hui4.png"};
	private String[] xiaoImagePaths={"mnt/sdcard/xx_alarm/xiao1.png","mnt/sdcard/xx_alarm/xiao2.png","mnt/sdcard/xx_alarm/xiao3.png","mnt/sdcard/xx_alarm/xiao4.png"};
	private String[] faImagePaths={"mnt/sdcard/xx_alarm/fa1.png","mnt/sdcard/xx_alarm/fa2.png"};
	/**
	 * Asset file names that copyAssetToSdcard can place under the same folder the image path
	 * arrays point into.
	 */
	String[] assetImageNames={"yao1.png","yao2.png","yao3.png","yao4.png","luan1.png","luan2.png","luan3.png","luan4.png","luan5.png",
	                          "mo1.png","mo2.png","mo3.png","mo4.png","sen1.png","sen2.png","sen3.png","sen4.png","hui1.png","hui2.png","hui3.png","hui4.png",
	                          "xiao1.png","xiao2.png","xiao3.png","xiao4.png","fa1.png","fa2.png"
	};
	
	//主线程
		Handler messageHandler=new GameHandler(this);
	
	/**
	 * Looks views up on the activity's content view, so it must run after setContentView. The
	 * download button gets a default listener here, and showGameDetail later replaces it with the
	 * one for the chosen game.
	 */
	private void initViews(View rootView) {
		
		gameNameView = (TextView)findViewById(R.id.gamename);
		versionView = (TextView)findViewById(R.id.banben);
		categoryView = (TextView)findViewById(R.id.category);
		sizeView = (TextView)findViewById(R.id.big);
		languageView = (TextView)findViewById(R.id.language);//目前为中文
		timeView = (TextView)findViewById(R.id.time);
		introduceView = (TextView)findViewById(R.id.introduce);
		gallery = (Gallery)findViewById(R.id.gallery);
		indicator = (DotPageIndicator)findViewById(R.id.indicator);
		backButton = (Button)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new BackClickListener(this));
		downloadButton =(Button)findViewById(R.id.download);
		downloadButton.setOnClickListener(new DefaultDownloadListener(this));
	}
	
	/**
	 * Copies one asset into the xx_alarm folder under the same name, so "yao1.png" is written to
	 * "mnt/sdcard/xx_alarm/yao1.png". Every exception is printed and swallowed, so the caller is
	 * never told whether the copy worked.
	 */
	public void copyAssetToSdcard (String assetFileName) {
        File gamecard = new File ("mnt/sdcard/xx_alarm/"+assetFileName);
        // If createNewFile fails, its IOException is only printed and the method carries on to the
        // directory step and the copy.
        if (!gamecard.isFile()) {
            System.out.println("nofile");
            try {
                gamecard.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(!gamecard.exists()){           
            Log.i("create dir", String.valueOf(gamecard.getParentFile().mkdirs()));   
        }

         // try-with-resources closes both streams even when reading or writing throws part way
         // through.
         try (InputStream inputStream = getResources().getAssets().open(assetFileName);
              FileOutputStream fileOutputStream = new FileOutputStream(gamecard)) {
             // Read data from assets.
             int length = inputStream.available();
             // The buffer is sized from available(), and the loop below keeps reading into it
             // until read returns -1.
             byte  []buffer = new byte[length];

             // Write data to output stream.
             BufferedInputStream stream = new BufferedInputStream(inputStream);
             BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);
             int count = stream.read(buffer);
             while (count != -1) {
                 out.write(buffer, 0, count);
                 count = stream.read(buffer);
             }
             // Close streams.
             stream.close();
             out.close();
             inputStream.close();
             fileOutputStream.close();
         } catch (Exception e) {
             e.printStackTrace();
         }
         
        
    }

	/**
	 * Required by View.OnClickListener. None of the buttons here use this activity as their
	 * listener, so the method stays empty.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, which is why this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail);
		initRunnable = new GameInitRunnable(this);
		//发送初始化数据消息
		Message message = new Message();
		message.what = 0;
		messageHandler.sendMessage(message);

		initViews(rootView);
		// The starting intent must carry a string extra "cur". If there are no extras at all,
		// getExtras() returns null and this line throws.
		gameIndex=this.getIntent().getExtras().getString("cur");
		Log.i("body", ".....body:"+gameIndex);
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW. startActivity throws
	 * ActivityNotFoundException if no app can open it.
	 */
	final void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);

	}
	/**
	 * Reuses the shared dialog if one exists. Otherwise it builds a new one bound to this activity
	 * that the user cannot cancel.
	 */
	final void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}

		progressDialog.show();
	}
	/**
	 * Nulling the field after dismiss makes the next showProgress build a fresh dialog for the
	 * activity that calls it.
	 */
	static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Needs initViews to have run and gameIndex to be set. The language is always set to Chinese.
	 * Each branch parses gameIndex back to the same digit it matched, so "3" selects gameNames[3]
	 * and the other index-3 entries, senImagePaths and Download3Listener. Any value other than "0"
	 * to "6" leaves every other view as the layout defines it.
	 */
	final void showGameDetail(){
		languageView.setText("中文");
			if(gameIndex.equals("0")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,yaoImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
			    downloadButton.setOnClickListener(new Download0Listener(this));
			}else if(gameIndex.equals("1")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,luanImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
				downloadButton.setOnClickListener(new Download1Listener(this));
				
			}else if(gameIndex.equals("2")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,moImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
			    downloadButton.setOnClickListener(new Download2Listener(this));
			}else if(gameIndex.equals("3")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,senImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
				downloadButton.setOnClickListener(new Download3Listener(this));
			}else if(gameIndex.equals("4")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,huiImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
				downloadButton.setOnClickListener(new Download4Listener(this));
				
			}else if(gameIndex.equals("5")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,xiaoImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
				downloadButton.setOnClickListener(new Download5Listener(this));
				
			}else if(gameIndex.equals("6")){
				gameNameView.setText(gameNames[Integer.parseInt(gameIndex)]);
				versionView.setText(gameVersions[Integer.parseInt(gameIndex)]);
				categoryView.setText(gameCategories[Integer.parseInt(gameIndex)]);
				sizeView.setText(gameSizes[Integer.parseInt(gameIndex)]);
				timeView.setText(gameDates[Integer.parseInt(gameIndex)]);
				introduceView.setText(gameIntroductions[Integer.parseInt(gameIndex)]);
		        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this,faImagePaths);
				//初始化Gallery图片展示
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemSelectedListener(this);
				indicator.init(galleryAdapter.getCount(), 0);
				downloadButton.setOnClickListener(new Download6Listener(this));
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static dialog must not keep this destroyed activity.
		dismissProgress();
	}
	/**
	 * Passes the gallery position straight to the indicator, so a swipe to screenshot 2 highlights
	 * dot 2.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		indicator.setCurrent(position);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
