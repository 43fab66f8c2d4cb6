/*
 * Draws a playback-screen background by shrinking a given bitmap to 15 by 15 pixels and stretching
 * that tiny image, with filtering, over the whole display, which gives a soft, coarse version of
 * the picture. Each constructor reads the display size once and builds a scale matrix from it.
 * setDrawImage stores the shrunk bitmap and a drawable over it, then requests a redraw. onDraw
 * applies the matrix after the normal ImageView drawing. The view owns the stored bitmap and
 * recycles it when it is replaced or when the view is detached.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 再生画面の背景画像表示をCanvasで描画するための拡張ImageViewクラス<br>
 *
 */
public class PlayingBackgroundView extends ImageView {
    
    /** 圧縮時の横幅 */
    private static final int CALCULATE_WIDTH = 15;
    /** 圧縮時の縦幅 */
    private static final int CALCULATE_HEIGHT = 15;
    
    /** 背景画のBitmap */
    private Bitmap mBitmap = null;
    /** 拡大／縮小用のマトリックス */
    private Matrix matrix = new Matrix();
    /** 背景画のBitmapDrawable */
    private BitmapDrawable mDrawable = null;
    /** 画面の横幅 */
    private int mDisplayWidth = 0;
    /** 画面の縦幅 */
    private int mDisplayHeight = 0;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public PlayingBackgroundView(Context context) {
        super(context);
        // All three constructors repeat this setup, and the size is read only here, so a later
        // rotation or window resize does not change the scale.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // For a 1080 by 1920 display the matrix scales by 1080/15 = 72 horizontally and 1920/15 =
        // 128 vertically, so the 15 by 15 bitmap covers exactly the display.
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
        // 横幅の拡大率と縦幅の拡大率で、それぞれ背景画の拡大又は縮小を行う
        matrix.postScale(mDisplayWidth/(float)CALCULATE_WIDTH, mDisplayHeight/(float)CALCULATE_HEIGHT);
    }
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public PlayingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
        // 横幅の拡大率と縦幅の拡大率で、それぞれ背景画の拡大又は縮小を行う
        matrix.postScale(mDisplayWidth/(float)CALCULATE_WIDTH, mDisplayHeight/(float)CALCULATE_HEIGHT);
    }
    
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param attrs 属性セット
     * @param defStyle スタイル
     */
    public PlayingBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
        // 横幅の拡大率と縦幅の拡大率で、それぞれ背景画の拡大又は縮小を行う
        matrix.postScale(mDisplayWidth/(float)CALCULATE_WIDTH, mDisplayHeight/(float)CALCULATE_HEIGHT);
    }
    
    /**
     * 描画処理
     * 
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景画がある場合のみ処理を行う
        if((mBitmap != null) && (mDrawable != null)) {
            // 背景画を表示用のBitmapDrawableに設定
            mDrawable.setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // Concatenating after super.onDraw means only this drawing is scaled; the bounds above
            // are the bitmap's own 15 by 15 size, which the matrix enlarges to the display size.
            canvas.concat(matrix);
            // Filtering smooths the heavily enlarged pixels instead of drawing them as hard
            // blocks.
            mDrawable.setFilterBitmap(true);
            mDrawable.draw(canvas);
        }
    }

    /**
     * 背景画像を設定する。<br>
     * 
     * @param drawBitmap 背景画像
     */
    public void setDrawImage(Bitmap drawBitmap) {
        // 温存していたBitmapがあれば解放する
        if(mBitmap != null) {
            // The previous bitmap is recycled before the new one is made; mBitmap is only ever set
            // here, from copy or createScaledBitmap, so the caller's bitmap is not the one
            // recycled.
            mBitmap.recycle();
            mBitmap = null;
        }
        // 渡された背景画がリサイズ済みのサイズの場合そのまま再生用ビットマップに反映
        if((drawBitmap.getWidth() == CALCULATE_WIDTH) && (drawBitmap.getHeight() == CALCULATE_HEIGHT)) {
            // A mutable copy is kept so that later recycling does not free the bitmap the caller
            // passed in.
            mBitmap = drawBitmap.copy(drawBitmap.getConfig(), true);
        }
        // 渡された背景画がリサイズされていない場合はリサイズ処理を行った後に再生用ビットマップに反映
        else {
            // Filtered downscaling to exactly 15 by 15; for example, a 600 by 600 image is reduced
            // 40 times in each direction.
            Bitmap reBitmap = Bitmap.createScaledBitmap(drawBitmap, CALCULATE_WIDTH, CALCULATE_HEIGHT, true);
            mBitmap = reBitmap;
        }
        // 背景画を表示用のBitmapDrawableに設定
        mDrawable = new BitmapDrawable(getResources(), mBitmap);
        // Requests onDraw so that the new background appears.
        invalidate();
    }
    
    /**
     * デタッチ時処理<br>
     * 
     * デタッチ時に背景画を解放する。<br>
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // 温存していたBitmapがあれば解放する
        if(mBitmap != null) {
            // Frees the bitmap when the view leaves the window; onDraw then skips its drawing
            // because mBitmap is null, until setDrawImage is called again.
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
