/*
 * Builds jacket bitmaps whose fill color comes from a 20-step color cycle chosen by a positive
 * number, optionally covered by a base image stretched to the canvas and a two-digit label in the
 * lower-right corner. Public static overloads check their arguments, create a fresh factory and
 * hand off to private makeImage variants. Synchronous variants return a BitmapDrawable, or null on
 * bad input or a failed decode. Asynchronous variants return true once a worker thread has
 * started. Each worker posts its result to the main looper, where the listener stored on that
 * instance gets the number and the drawable, which may be null. An integer preference selects the
 * dark palette when it is 1, and the light palette for any other value.
 */
package com.zennolor.avc.diga.techapp.loadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Preferences;

import java.util.Locale;

/**
 * グラデーションジャケット生成処理
 *
 */
public class GradationJacketFactory {
    private final static String TAG = GradationJacketFactory.class.getSimpleName();
    private final static boolean DEBUG = false;

    public final static int IMAGE_SIZE_LARGE = 700;
    public final static int IMAGE_SIZE_MEDIUM = 190;
    public final static int IMAGE_SIZE_MEDIUM_LARGE = 300;
    public final static int IMAGE_SIZE_SMALL = 100;

    /**
     * グラデーションジャケット生成結果を通知するリスナー
     */
    public interface GradationJacketFactoryListener {
        /**
         * Runs on the main thread with the number that was requested. The drawable is null when a
         * base resource could not be decoded.
         */
        public void onGradationJacket(int number, Drawable drawable);
    }

    /**
     * グラデーションジャケットを生成する<br>
     * 数値と画像
     *
     * @param context    Context
     * @param number     ジャケットの番号
     * @param width      出力する画像の横サイズ
     * @param height     出力する画像の縦サイズ
     * @param imageResId 下地（背景）となる画像ファイルのリソースID
     * @return 生成された画像。nullの場合は何らかのエラーを検出
     */
    public static Drawable getGradationJacket(Context context, int number, int width, int height, int imageResId) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(Number): number=" + number
                + ", width=" + width + ", height=" + height + "resourceId=" + imageResId);

        // Checked before any allocation. Bitmap.createBitmap throws on a width or height of zero
        // or less, and a number below 1 would give a negative palette index in getFillColor. The
        // resource id is not checked here, so a bad id only shows up later as a null result.
        if (context == null || number <= 0 || width <= 0 || height <= 0) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Number): Error argument.");
            return null;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        // Draws the fill, then the resource image stretched to width x height, then the number
        // label, so the label ends up on top.
        return factory.makeImage(context, number, width, height, imageResId);
    }

    /**
     * Gradation Jacketを生成する(非同期)<br>
     * 数値のみ
     *
     * @param context  Context
     * @param number   ジャケットの番号
     * @param width    出力する画像の横サイズ
     * @param height   出力する画像の縦サイズ
     * @param imageResId  画像
     * @param listener 非同期イベントを受け取るリスナー
     * @return trueの場合はエラーなし、falseの場合は何らかのエラーを検出
     */
    public static boolean getGradationJacket(Context context, int number, int width,
                                             int height, int imageResId, GradationJacketFactoryListener listener) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(Number, resID, ASYNC): number=" + number
                + ", width=" + width + ", height=" + height);

        // The listener is required because the drawable reaches the caller only through it. The
        // boolean only reports whether the arguments passed this check.
        if (context == null || number <= 0 || width <= 0 || height <= 0 || listener == null) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Number, resID, ASYNC): Error argument.");
            return false;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        return factory.makeImage(context, number, width, height, imageResId, listener);
    }

    /**
     * グラデーションジャケットを生成する<br>
     * 数値のみ
     *
     * @param context  Context
     * @param number   ジャケットの番号
     * @param width    出力する画像の横サイズ
     * @param height   出力する画像の縦サイズ
     * @return 生成された画像。nullの場合は何らかのエラーを検出
     */
    public static Drawable getGradationJacket(Context context, int number, int width, int height) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(Number): number=" + number
                + ", width=" + width + ", height=" + height);

        if (context == null || number <= 0 || width <= 0 || height <= 0) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Number): Error argument.");
            return null;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        // Text-only variant, which draws a palette fill and the two-digit label and uses no image.
        return factory.makeImage(context, number, width, height);
    }

    /**
     * グラデーションジャケットを生成する(非同期)<br>
     * 数値のみ
     *
     * @param context  Context
     * @param number   ジャケットの番号
     * @param width    出力する画像の横サイズ
     * @param height   出力する画像の縦サイズ
     * @param listener 非同期イベントを受け取るリスナー
     * @return trueの場合はエラーなし、falseの場合は何らかのエラーを検出
     */
    public static boolean getGradationJacket(Context context, int number, int width, int height,
                                             GradationJacketFactoryListener listener) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(Number, ASYNC): number=" + number
                + ", width=" + width + ", height=" + height);

        if (context == null || number <= 0 || width <= 0 || height <= 0 || listener == null) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Number, ASYNC): Error argument.");
            return false;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        return factory.makeImage(context, number, width, height, listener);
    }

    /**
     * グラデーションジャケットを生成する<br>
     * 数値の下地（背景）となる画像
     *
     * @param context   Context
     * @param number    ジャケットの番号
     * @param baseImage 下地（背景）となる画像
     * @return 生成された画像。nullの場合は何らかのエラーを検出
     */
    public static Drawable getGradationJacket(Context context, int number, Bitmap baseImage) {
        // Width and height come from the base image itself, so they are checked here rather than
        // passed in.
        if (context == null || baseImage == null || number <= 0 || baseImage.getWidth() <= 0 || baseImage.getHeight() <= 0) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Bitmap): Error argument.");
            return null;
        }

        MyLog.d(DEBUG, TAG, "getGradationJacket(Bitmap): number=" + number
                + ", width=" + baseImage.getWidth() + ", height=" + baseImage.getHeight());

        GradationJacketFactory factory = new GradationJacketFactory();
        // This path draws no label. The number only picks the fill color, which shows only where
        // the base image has transparent pixels.
        return factory.makeImage(context, number, baseImage);
    }

    /**
     * グラデーションジャケットを生成する(非同期)<br>
     * 数値の下地（背景）となる画像
     *
     * @param context  Context
     * @param number   ジャケットの番号
     * @param baseImage 下地（背景）となる画像
     * @param listener 非同期イベントを受け取るリスナー
     * @return trueの場合はエラーなし、falseの場合は何らかのエラーを検出
     */
    public static boolean getGradationJacket(Context context, int number, Bitmap baseImage, GradationJacketFactoryListener listener) {
        if (context == null || baseImage == null || number <= 0 || listener == null || baseImage.getWidth() <= 0 || baseImage.getHeight() <= 0) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(Bitmap, ASYNC): Error argument.");
            return false;
        }

        MyLog.d(DEBUG, TAG, "getGradationJacket(Bitmap, ASYNC): number=" + number
                + ", width=" + baseImage.getWidth() + ", height=" + baseImage.getHeight());

        GradationJacketFactory factory = new GradationJacketFactory();
        return factory.makeImage(context, number, baseImage, listener);
    }

    /**
     * グラデーションジャケットを生成する<br>
     * 数値の下地（背景）となる画像
     *
     * @param context   Context
     * @param number    ジャケットの番号
     * @param imageResId 下地（背景）となる画像ファイルのリソースID
     * @return 生成された画像。nullの場合は何らかのエラーを検出
     */
    public static Drawable getGradationJacket(Context context, int number, int imageResId) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(ResID): number=" + number
                + ", resourceId=" + imageResId);

        // The output size comes from the decoded resource, so only the context and number need
        // checking.
        if (context == null || number <= 0) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(ResID): Error argument.");
            return null;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        // Decoding runs on the caller's thread here, unlike the asynchronous resource variant.
        // BitmapFactory.decodeResource returns null when the resource cannot be opened or decoded.
        Bitmap baseImage = BitmapFactory.decodeResource(context.getResources(), imageResId);
        if (baseImage == null) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(ResID): Error argument.");
            return null;
        }
        return factory.makeImage(context, number, baseImage);
    }

    /**
     * グラデーションジャケットを生成する(非同期)<br>
     * 数値の下地（背景）となる画像
     *
     * @param context  Context
     * @param number   ジャケットの番号
     * @param imageResId 下地（背景）となる画像ファイルのリソースID
     * @param listener 非同期イベントを受け取るリスナー
     * @return trueの場合はエラーなし、falseの場合は何らかのエラーを検出
     */
    public static boolean getGradationJacket(Context context, int number, int imageResId, GradationJacketFactoryListener listener) {
        MyLog.d(DEBUG, TAG, "getGradationJacket(resID, ASYNC): number=" + number
                + ", resourceId" + imageResId);

        if (context == null || number <= 0 || listener == null) {
            MyLog.w(DEBUG, TAG, "getGradationJacket(resID, ASYNC): Error argument.");
            return false;
        }

        GradationJacketFactory factory = new GradationJacketFactory();
        // The resource is decoded on the worker thread, and a failed decode is still reported to
        // the listener with a null drawable.
        return factory.makeImage(context, number, imageResId, listener);
    }

    /**
     * Written by an asynchronous makeImage before its thread starts, and read on the main thread
     * when the result is delivered. Because each public call builds its own factory, one instance
     * carries one request.
     */
    private GradationJacketFactoryListener mListener = null;

    /* Thread 返り値 Handler */
    private void onGradationJacket(final int number, final Drawable drawable) {
        // Posting through a main-looper Handler makes the listener run on the UI thread, whichever
        // worker produced the drawable.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGradationJacket(number, drawable);
                }
            }
        });
    }

    private boolean makeImage(final Context context, final int number, final int width, final int height,
                              final int imageResId, final GradationJacketFactoryListener listener) {
        // Stored before the thread starts so that the callback posted from the worker finds the
        // listener set.
        mListener = listener;

        // Each request gets its own new thread with no pooling, so the caller returns at once
        // while rendering and decoding run in the background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = makeImage(context, number, width, height, imageResId);
                onGradationJacket(number, drawable);
            }
        }).start();

        return true;
    }

    private boolean makeImage(final Context context, final int number, final int width, final int height,
                              final GradationJacketFactoryListener listener) {
        mListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = makeImage(context, number, width, height);
                onGradationJacket(number, drawable);
            }
        }).start();

        return true;
    }

    /**
     * Private so that instances come only from the static entry points, each used for a single
     * request.
     */
    private GradationJacketFactory() {
    }

    private boolean makeImage(final Context context, final int number, final Bitmap baseImage, final GradationJacketFactoryListener listener) {
        mListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = makeImage(context, number, baseImage);
                onGradationJacket(number, drawable);
            }
        }).start();

        return true;
    }

    private boolean makeImage(final Context context, final int number, final int imageResId, final GradationJacketFactoryListener listener) {
        mListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap baseImage = BitmapFactory.decodeResource(context.getResources(), imageResId);
                // A failed decode skips rendering but still goes through onGradationJacket, so the
                // listener always receives one callback.
                Drawable drawable = (baseImage != null) ? makeImage(context, number, baseImage) : null;
                onGradationJacket(number, drawable);
            }
        }).start();

        return true;
    }

    /**
     * Paints an opaque palette fill over the whole canvas, then draws the label in the lower-right
     * corner.
     */
    private Drawable makeImage(Context context, int number, int width, int height) {
        MyLog.d(DEBUG, TAG, "makeImage (number): number=" + number + ", width=" + width + ", height=" + height);
        // Read on every call with white as the default, so a preference change applies to the next
        // jacket built.
        int backgroundColorPref = Preferences.getIntPreference(context, PREFERENCES_BACKGROUND_COLOR_KEY, PREFERENCES_BACKGROUND_COLOR_WHITE);
        Bitmap canvasImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawBackground(context, canvasImage,
                getFillColor(number, backgroundColorPref, COLOR_DEFAULT_ALPHA_LEVEL));
        drawTextQuad(context, canvasImage, number,
                getTextColor(COLOR_NUMBER_ALPHA_LEVEL, backgroundColorPref));
        return new BitmapDrawable(context.getResources(), canvasImage);
    }

    private Drawable makeImage(Context context, int number, Bitmap baseImage) {
        int backgroundColorPref = Preferences.getIntPreference(context, PREFERENCES_BACKGROUND_COLOR_KEY, PREFERENCES_BACKGROUND_COLOR_WHITE);
        // The canvas is exactly the base image's size, so copyScaleBitmap gets ratios of 1.0 and
        // copies the image over the fill without resizing it.
        Bitmap canvasImage = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), Bitmap.Config.ARGB_8888);

        drawBackground(context, canvasImage,
                getFillColor(number, backgroundColorPref, COLOR_DEFAULT_ALPHA_LEVEL));
        copyScaleBitmap(context, canvasImage, baseImage);
        return new BitmapDrawable(context.getResources(), canvasImage);
    }

    private Drawable makeImage(Context context, int number, int width, int height, int imageResId) {
        int backgroundColorPref = Preferences.getIntPreference(context, PREFERENCES_BACKGROUND_COLOR_KEY, PREFERENCES_BACKGROUND_COLOR_WHITE);
        Bitmap canvasImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The literal 255 equals COLOR_DEFAULT_ALPHA_LEVEL, which gives an opaque fill like the
        // other variants.
        drawBackground(context, canvasImage, getFillColor(number, backgroundColorPref, 255));
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), imageResId);
        // The canvas has already been filled but is dropped, and the caller gets null rather than
        // a jacket with no image.
        if (background == null) {
            return null;
        }
        copyScaleBitmap(context, canvasImage, background);
        drawTextQuad(context, canvasImage, number,
                getTextColor(COLOR_NUMBER_ALPHA_LEVEL, backgroundColorPref));
        return new BitmapDrawable(context.getResources(), canvasImage);
    }

    /**
     * drawPaint covers every pixel. At alpha 255 it fully hides whatever the bitmap held before.
     */
    private Bitmap drawBackground(Context context, Bitmap canvasImage, int color) {
        Canvas canvas = new Canvas(canvasImage);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(color);
        canvas.drawPaint(backgroundPaint);

        return canvasImage;
    }

    /**
     * Centres the label at 80% of the shorter side. The x offset halves the width left over after
     * the text. The baseline is (height - ascent - descent) / 2, and since ascent is negative this
     * centres the glyph box vertically. For example, height 100, ascent -60 and descent 15 give a
     * baseline of (100 + 60 - 15) / 2 = 72.5, so the glyphs span 12.5 to 87.5 around the middle,
     * 50.
     */
    private Bitmap drawTextFull(Context context, Bitmap canvasImage, int number, int textColor) {
        Canvas canvas = new Canvas(canvasImage);
        Paint textPaint = new Paint();

        Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);

        int width = canvasImage.getWidth();
        int height = canvasImage.getHeight();
        int textSizeWidth = width;
        // Text size follows the shorter side, so wide or tall canvases keep the label inside both
        // dimensions.
        if (height < textSizeWidth) {
            textSizeWidth = height;
        }
        float textSize = ((float) textSizeWidth) * TEXT_SIZE_FULL_RATE;

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);

        String text = getText(number);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHoffset = (width - textPaint.measureText(text)) / 2.0f;
        float textVoffset = (height - fontMetrics.ascent - fontMetrics.descent) / 2.0f;

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        canvas.drawText(text, textHoffset, textVoffset, textPaint);
        return canvasImage;
    }

    /**
     * Right-aligns the label near the bottom-right corner at half the shorter side.
     */
    private Bitmap drawTextQuad(Context context, Bitmap canvasImage, int number, int textColor) {
        Canvas canvas = new Canvas(canvasImage);
        Paint textPaint = new Paint();

        Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);

        int width = canvasImage.getWidth();
        int height = canvasImage.getHeight();
        int textSizeWidth = width;
        if (height < textSizeWidth) {
            textSizeWidth = height;
        }
        float textSize = ((float) textSizeWidth) * TEXT_SIZE_RATE;

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);

        String text = getText(number);
        // For a 190x190 canvas, the text size is 95 and the label starts at 190 minus 1.1 times
        // its measured width. That leaves a right margin of one tenth of the text width.
        float textHoffset = width - textPaint.measureText(text) * 1.1f;
        // The baseline sits 20% of the text size above the bottom edge. In the 190 example that is
        // 190 - 19 = 171, which leaves room for descenders.
        float textVoffset = height - textSize * 0.2f;

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        canvas.drawText(text, textHoffset, textVoffset, textPaint);
        return canvasImage;
    }

    /**
     * Stretches the source to exactly cover the canvas, scaling each axis on its own, so the
     * aspect ratio is not kept. For example, a 100x50 source on a 190x190 canvas gives ratios 1.9
     * and 3.8.
     */
    private Bitmap copyScaleBitmap(Context context, Bitmap canvasImage, Bitmap sourceImage) {
        Canvas canvas = new Canvas(canvasImage);
        Matrix matrix = new Matrix();

        int width = canvasImage.getWidth();
        int height = canvasImage.getHeight();
        float widthRatio = ((float) width) / ((float) sourceImage.getWidth());
        float heightRatio = ((float) height) / ((float) sourceImage.getHeight());
        matrix.postScale(widthRatio, heightRatio);
        canvas.concat(matrix);
        // A null paint draws with default settings, so transparent source pixels let the earlier
        // fill show through.
        canvas.drawBitmap(sourceImage, 0, 0, null);
        return canvasImage;
    }

    private final static int COLOR_BACKGROUND_ALPHA_LEVEL = 128;
    private final static int COLOR_NUMBER_ALPHA_LEVEL = 255;
    private final static int COLOR_DEFAULT_ALPHA_LEVEL = 255;
    /**
     * Modulus for the label, which keeps only the last two decimal digits of the number.
     */
    private final static int MAX_NUMBER = 100;
    /**
     * Fraction of the shorter canvas side used for the corner label.
     */
    private final static float TEXT_SIZE_RATE = 0.50f;
    /**
     * Fraction of the shorter canvas side used for the centred label in drawTextFull.
     */
    private final static float TEXT_SIZE_FULL_RATE = 0.80f;
    private final static String PREFERENCES_BACKGROUND_COLOR_KEY = "BackgroundColor";
    private final static int PREFERENCES_BACKGROUND_COLOR_WHITE = 0;
    /**
     * A value of 1 selects the dark palette. Every other value, 0 or not, falls back to the light
     * palette.
     */
    private final static int PREFERENCES_BACKGROUND_COLOR_BRACK = 1;

    /**
     * Picks one entry from six parallel 20-entry per-channel tables, using the light or dark set
     * depending on the preference. Each set dips toward entry 10 and rises again, so consecutive
     * numbers move smoothly around the cycle.
     */
    private static int getFillColor(int number, int backgroundColorPref, int alphaLevel) {
        int normalBackRed[] = {
                189, 189, 176, 169,
                162, 156, 149, 142,
                135, 129, 122, 129,
                135, 142, 149, 156,
                162, 169, 176, 189
        };
        int nomalBackGreen[] = {
                203, 196, 188, 181,
                174, 167, 159, 152,
                145, 137, 130, 137,
                145, 152, 159, 167,
                174, 181, 188, 196
        };
        int normalBackBlue[] = {
                217, 209, 202, 194,
                186, 179, 171, 163,
                155, 148, 140, 148,
                155, 163, 171, 179,
                186, 194, 202, 209
        };
        int blackBackRed[] = {
                68, 66, 63, 61,
                58, 56, 54, 51,
                49, 46, 44, 46,
                49, 51, 54, 56,
                58, 61, 63, 66
        };
        int blackBackGreen[] = {
                80, 77, 74, 71,
                68, 66, 63, 60,
                57, 54, 51, 54,
                57, 60, 63, 66,
                68, 71, 74, 77
        };
        int blackBackBlue[] = {
                94, 91, 87, 84,
                81, 78, 74, 71,
                68, 64, 61, 64,
                68, 71, 74, 78,
                81, 84, 87, 91
        };
        // All six tables have 20 entries, so one length serves every lookup. For example, number 1
        // and number 21 both map to entry 0, and number 20 maps to entry 19. The number must be at
        // least 1: for 0, Java's remainder gives -1 and the array access would throw.
        int defaultOffset = (number - 1) % normalBackRed.length;
        int offset = defaultOffset;
        boolean brackMode = false;
        switch (backgroundColorPref) {
            case PREFERENCES_BACKGROUND_COLOR_WHITE:
                brackMode = false;
                break;
            case PREFERENCES_BACKGROUND_COLOR_BRACK:
                brackMode = true;
                break;
            default:
                brackMode = false;
        }
        if (!brackMode) {
            return Color.argb(alphaLevel, normalBackRed[offset], nomalBackGreen[offset], normalBackBlue[offset]);
        } else {
            return Color.argb(alphaLevel, blackBackRed[offset], blackBackGreen[offset], blackBackBlue[offset]);
        }
    }

    /**
     * Both branches build white from the same 255 channel values, so only the alpha argument
     * changes the result. Callers pass 255, which makes the text opaque.
     */
    private static int getTextColor(int alphaLevel, int backgroundColorPref) {
        int normalTextColorBlue = 255;
        int normalTextColorGreen = 255;
        int normalTextColorRed = 255;
        int brackTextColorBlue = 255;
        int brackTextColorGreen = 255;
        int brackTextColorRed = 255;
        boolean brackMode = false;
        switch (backgroundColorPref) {
            case PREFERENCES_BACKGROUND_COLOR_WHITE:
                brackMode = false;
                break;
            case PREFERENCES_BACKGROUND_COLOR_BRACK:
                brackMode = true;
                break;
            default:
                brackMode = false;
        }
        if (!brackMode) {
            return Color.argb(alphaLevel, normalTextColorRed, normalTextColorGreen, normalTextColorBlue);
        } else {
            return Color.argb(alphaLevel, brackTextColorRed, brackTextColorGreen, brackTextColorBlue);
        }
    }

    /**
     * Zero-pads the last two decimal digits. For example, 5 gives "05", 123 gives "23" and 100
     * gives "00". Formatting with the default locale means the digits follow that locale's number
     * symbols.
     */
    private static String getText(int number) {
        int offset = number % MAX_NUMBER;

        return String.format(Locale.getDefault(), "%02d", offset);
    }
}
