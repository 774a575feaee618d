/*
 * Provides an Activity base class whose lifecycle overrides only pass through to the framework,
 * plus two helpers: a static, recursive release of the drawables held by a view tree, and a
 * capture of the window content below the visible frame's top edge as a Bitmap.
 */
package jp.co.seltador.lib.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class GNBaseActivity extends Activity {
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }    
    
    /**
     * デレゲートを持っているViewのクリーンナップ(getBackgroundなど参照型を扱っているメソッド)を行う.
     */
    protected final static void cleanupView(View view) {
    
        if (view == null) {
            return;
        }

        // The branches exclude each other, so a view is handled as an ImageView or as a
        // ProgressBar; any other view only loses its background.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView)view;
            iv.setImageDrawable(null);
        }
        else if(view instanceof ProgressBar){
            ProgressBar pb = (ProgressBar)view;
            pb.setProgressDrawable(null);
        }
        
        view.setBackgroundDrawable(null);
        
        //子Viewも再帰的にクリーンナップ
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            int size = vg.getChildCount();
            // Children are visited depth-first, each going through the same null check and
            // branches, so the whole subtree is released.
            for (int i=0; i<size; i++) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }
    
    /**
     * 指定したIDのViewがRootとなっている部分の画像を取得する
     * @param iRootLayoutId : RootとすべきViewのID
     * @return 画像のBitmap
     */
    protected final Bitmap makeScreenShot(int iRootLayoutId)
    {
        // A missing ID makes findViewById return null, and no screenshot can be taken.
        View root = findViewById(iRootLayoutId);
        if ( root == null )
        {
            return null;
        }
        // The capture is taken from the window's whole root view; the given ID only serves to
        // locate that window.
        View rootView = root.getRootView();
        if ( rootView == null )
        {
            return null;
        }
        //タイトルバーなどを除外した領域を取得
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //ウィンドウサイズの取得
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        //キャプチャする高さの算出
        int iHeight = disp.getHeight() - rect.top;
        //キャプチャ
        rootView.setDrawingCacheEnabled(true);
        Bitmap drawCache = rootView.getDrawingCache();
        
        Bitmap screenShot = null;
        if ( drawCache != null )
        {
            // Rows from rect.top down to the display height are kept at full display width, so a
            // 1080 by 1920 display with rect.top 75 gives a 1080 by 1845 crop starting at y 75.
            screenShot = Bitmap.createBitmap(drawCache, 0, rect.top, disp.getWidth(), iHeight);
        }
        
        //イメージキャッシュを無効にし、イメージを破棄
        rootView.setDrawingCacheEnabled(false);
        
        // Null when the ID is not found or the drawing cache could not be built.
        return screenShot;
    }
}
