/*
 * Shows installed themes in a grid and lets the user open a preview or delete one. Tapping an item
 * passes its ThemeInfo to ThemePreviewActivity when it has preview images; a long press offers
 * deletion through a MessageDialog unless the item is the default or current theme. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy listens for download, removal and
 * theme-change actions, and onResume refreshes the adapter so changes made elsewhere show up on
 * return. Thumbnails go through a shared ImageLoader cache keyed by theme name.
 */
package com.zentalin.module.theme;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.ThemeInfo;
import com.zentalin.core.config.ThemePaths;
import com.zentalin.core.util.ImageLoader;
import com.zentalin.core.util.ImageUtils;
import com.zentalin.core.view.MessageDialog;

import java.io.File;

/**
 * 选择已安装的主题
 */
public final class ThemeChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    AppSettings settings;
    ThemeAdapter themeAdapter;
    private GridView gridView;
    private ImageLoader imageLoader;
    private ThemeChangeReceiver themeReceiver;

    /**
     * 若theme文件目录中，不存在给定主题的文件夹，则返回主题默认值
     */
    final String resolveThemeName(String theme) {
        // The internal directory is checked first, then the external one; for example a theme
        // folder present only in the external directory still yields its own name, while one found
        // in neither yields "Default".
        if (new File(ThemePaths.internalThemeDir + File.separator + theme).exists()
                || new File(ThemePaths.externalThemeDir + File.separator + theme).exists()) {
            return "" + theme;
        } else {
            return "Default";
        }
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        themeAdapter = new ThemeAdapter(this);
        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    private void registerThemeReceiver() {
        themeReceiver = new ThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_theme_download_success");
        filter.addAction("action_theme_removed");
        filter.addAction("action_theme_choose_themechanged");
        registerReceiver(themeReceiver, filter);
    }

    private void unregisterThemeReceiver() {
        unregisterReceiver(themeReceiver);
    }

    private MessageDialog buildDeleteDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.dialog_title_delete_theme);
        dialog.setMessage(R.string.delete_theme_tips);
        return dialog;
    }

    /**
     * 加载主题缩略图
     *
     * @param iconPath 主题缩略图的路径
     */
    public void loadThumbnail(String theme, String iconPath, ImageView imageView) {
        // A cache hit skips decoding; on a miss the icon is decoded at a 112 by 155 dp target
        // size, stored in the cache under the theme name, and the default icon is shown if
        // decoding gives no bitmap.
        Bitmap thumb = imageLoader.getBitmap(theme);
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        } else {
            int width = ImageUtils.dipToPx(getApplicationContext(), 112.0F);
            int height = ImageUtils.dipToPx(getApplicationContext(), 155.0F);
            thumb = ImageLoader.decodeBitmap(iconPath, width, height);
            imageLoader.putBitmap(theme, thumb);
            if (thumb != null) {
                imageView.setImageBitmap(thumb);
            } else {
                imageView.setImageResource(R.drawable.ic_theme_default);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_theme_grid);
        settings = new AppSettings(this);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        initViews();
        registerThemeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate so the receiver is released
        // together with the activity.
        unregisterThemeReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ThemeInfo themeInfo = (ThemeInfo) themeAdapter.getItem(position);
        // Without preview images the preview page would have nothing to show, so a toast is shown
        // instead of opening it.
        if (themeInfo.previewImages == null || themeInfo.previewImages.length == 0) {
            Toast.makeText(this, R.string.theme_pic_lost, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ThemePreviewActivity.class);
        intent.putExtra("extra_theme_info", themeInfo);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ThemeInfo themeInfo = (ThemeInfo) themeAdapter.getItem(position);

        // The default theme and the theme currently in use cannot be deleted; returning true still
        // consumes the long press so no click follows.
        if ("Default".equals(themeInfo.name) || settings.getCurrentTheme().equals(themeInfo.name)) {
            return true;
        }
        final MessageDialog dialog = buildDeleteDialog();
        dialog.setPositiveButton(R.string.btn_delete,
                new DeleteConfirmListener(this, themeInfo, dialog));
        dialog.show();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up themes installed or removed while another screen was in front.
        if (themeAdapter != null) {
            themeAdapter.refresh();
        }
    }
}
