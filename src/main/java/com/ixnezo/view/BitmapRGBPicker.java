/*
 * Custom view that shows a background image and lets the user pick a point on it, reporting the
 * colour there. The image comes from either a resource or a file path. A separate copy no larger
 * than 200 pixels on a side is decoded for colour sampling. On drag and release, onTouchEvent maps
 * the touch point from view coordinates to that copy and hands the pixel to the move or finish
 * listener. onDraw marks the chosen point with a ring. onMeasure sizes the view from its width, or
 * from layout params fitted to a file image. Each size change re-centres the pointer and rebuilds
 * the sampling copy. With no sampling copy, a press goes to the click listener instead.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description：自定义避免锯齿的取点器
 */
public class BitmapRGBPicker extends View {

    private String path;// 背景图片路径
    private int imgResId;// 背景图片资源ID
    private float clickX; // 当次触摸的x点
    private float clickY; // 当次触摸的y点
    private int viewW; // 控件 宽度
    private int viewH; // 控件 高度

    // 记录测量过的最大视图尺寸
    private int rViewW;
    /**
     * Only grow, keeping the largest measured size; decodeFitBgBitmap fits a file image inside
     * this box.
     */
    private int rViewH;

    /**
     * 真实背景图片宽度
     */
    private int realBitmapW;
    /**
     * 真实背景图片高度
     */
    private int realBitmapH;

    /**
     * 缩放后的背景图片宽度
     */
    private int outW;
    /**
     * 缩放后的背景图片高度
     */
    private int outH;

    /**
     * The ring radius is four times this, so 5 gives a 20 pixel radius.
     */
    private int strokeSize = 5; // 选中点画圆的描边尺寸
    private Bitmap bitmap; // 用于取色的缩放后背景图

    private boolean mUserIsMovingPointer = false; // 用户正在移动游标标志

    /**
     * Once decodeFitBgBitmap sets this, onMeasure uses its width and height instead of deriving
     * them from the measure spec.
     */
    private ViewGroup.LayoutParams lParams; // 原始布局

    private Paint mPointerHaloPaint; // 画笔工具
    /**
     * Centre of the ring in view coordinates; every size change moves it to the view centre.
     */
    private float[] pointers;
    private Rect rect;// 背景矩形
    /**
     * Longest side allowed for the sampling copy built in initTaskBitmap.
     */
    private static final float MAX_PIXEL_SIZE = 200; // 取色图片最大像素(宽/高)
    /**
     * Default width to height ratio: a 630 pixel wide view is measured 500 high.
     */
    private static final float DEF_SCALE = 1.26F;

    private OnClickListener onClickListener;// 点击监听器，只有背景图为空时候有效
    private BitmapPickerPixel finishListener; // 完成取点监听器
    private BitmapPickerPixel moveListener;// 按下移动监听器

    public BitmapRGBPicker(Context context) {
        super(context);

        initView(context);
    }

    public BitmapRGBPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        setDrawingCacheEnabled(false);

        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.BLACK);
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        mPointerHaloPaint.setStrokeWidth(strokeSize);
        mPointerHaloPaint.setAlpha(255);

        // Placeholder position until the first size change re-centres the pointer.
        pointers = new float[]{50, 50};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring appears only once an image source is set.
        if (imgResId != 0 || path != null) {
            canvas.drawCircle(pointers[0], pointers[1], strokeSize * 4, mPointerHaloPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parent from taking over the gesture while a point is dragged. The no-image
        // branch hands interception back.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean res = false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        // Returning false here also means the view gets no further events of this gesture after
        // the press.
        if (null == bitmap) {
            if (onClickListener != null && action == MotionEvent.ACTION_DOWN) {
                onClickListener.onClick(this);
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // rect spans 0,0 to the view size, so a drag only starts from a press inside
                    // the view.
                    if (rect.contains(x, y)) {
                        clickX = x;
                        clickY = y;
                        mUserIsMovingPointer = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = Math.abs(clickX - x);
                    float moveY = Math.abs(clickY - y);
                    // Both axes must move more than 5 pixels from the last accepted point. A drag
                    // from (100,100) to (120,103) is ignored because it moves only 3 vertically.
                    if (mUserIsMovingPointer && moveX > 5 && moveY > 5) {
                        if (rect.contains(x, y)) {
                            clickX = x;
                            clickY = y;
                            moveToPoint(x, y, action);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release inside the view reports a colour even if no drag had started.
                    mUserIsMovingPointer = false;
                    if (rect.contains(x, y)) {
                        moveToPoint(x, y, action);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mUserIsMovingPointer = false;
                    break;
            }
            res = true;
        }
        return res;
    }

    /**
     * 将游标定位到指定的位置 该方法用于移动和结束的时候
     */
    private void moveToPoint(int x, int y, int action) {
        pointers[0] = x;
        pointers[1] = y;

        // Scales view coordinates to the sampling copy. With outW 200 and viewW 630, x 315 becomes
        // 100. Rect.contains excludes the right and bottom edges, so x stays below viewW.
        int tempBitmapX = (int) (outW * pointers[0] / viewW);
        int tempBitmapY = (int) (outH * pointers[1] / viewH);
        if (action == MotionEvent.ACTION_UP) {
            if (finishListener != null) {
                finishListener.pixelListener(bitmap.getPixel(tempBitmapX, tempBitmapY));
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (moveListener != null) {
                moveListener.pixelListener(bitmap.getPixel(tempBitmapX, tempBitmapY));
                invalidate();
            }
        }
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        // Also changes the ring radius drawn in onDraw, since that is derived from strokeSize.
        mPointerHaloPaint.setStrokeWidth(strokeSize);
    }

    public BitmapPickerPixel getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(BitmapPickerPixel finishlistener) {
        this.finishListener = finishlistener;
    }

    public BitmapPickerPixel getMoveListener() {
        return moveListener;
    }

    public void setMoveListener(BitmapPickerPixel moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is kept here instead of passed to View, so it only fires from onTouchEvent
        // while no sampling copy exists.
        this.onClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;
        // Height always follows the width; the height spec is not read.
        int height = (int) (widthSize / DEF_SCALE);

        if (lParams != null) {
            width = lParams.width;
            height = lParams.height;
        }

        setMeasuredDimension(width, height);
        if (widthSize > 0) {
            if (widthSize > rViewW) {
                rViewW = widthSize;
            }
            if (height >= rViewH) {
                rViewH = height;
            }
        }

        // 当窗口大小有变化的时候
        if (width > 0 && (viewW != width || viewH != height)) {
            viewW = width;
            viewH = height;
            if (null == rect) {
                rect = new Rect();
            }
            rect.right = viewW;
            rect.bottom = viewH;

            pointers = new float[2];
            pointers[0] = width / 2;
            pointers[1] = height / 2;

            // A picture path set before the first measure is fitted to the view now.
            if (path != null && lParams == null) {
                setPictruePath(path);
            } else {
                // With no image source set, this only releases any previous copy.
                initTaskBitmap();
            }
        }
    }

    // 按背景图生成缩放后的取色图
    private void initTaskBitmap() {
        // The old copy is recycled before a new one replaces it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (imgResId != 0 || path != null) {
            // 获取真实的比例
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;

            if (imgResId != 0) {
                BitmapFactory.decodeResource(getResources(), imgResId, options);
            } else {
                BitmapFactory.decodeFile(path, options);
            }

            // 真实的图片宽/高
            realBitmapW = options.outWidth;
            realBitmapH = options.outHeight;

            int scale = 1;
            // 宽、高任意一个大于MAX_PIXEL_SIZE，则需要进行缩放
            if (realBitmapW > MAX_PIXEL_SIZE || realBitmapH > MAX_PIXEL_SIZE) {
                float tempSample;
                if (realBitmapH > realBitmapW) {
                    // 符合面积的比例
                    tempSample = realBitmapH / MAX_PIXEL_SIZE;
                    // 缩放后高度
                    outH = (int) MAX_PIXEL_SIZE;
                    outW = (int) (realBitmapW / tempSample);
                } else {
                    tempSample = realBitmapW / MAX_PIXEL_SIZE;
                    outW = (int) MAX_PIXEL_SIZE;
                    outH = (int) (realBitmapH / tempSample);
                }
                // The decoder reduces the sample size to a power of two. A 600x300 image asks for
                // 3 but decodes at 2 (300x150), which is why outW and outH are reread from the
                // result.
                scale = Math.round(tempSample);
            } else {
                scale = 1;
                outW = realBitmapW;
                outH = realBitmapH;
            }

            options.outWidth = outW;
            options.outHeight = outH;
            options.inJustDecodeBounds = false;// 真正解码图片
            options.inDither = false;
            // A null config lets the decoder choose the pixel format.
            options.inPreferredConfig = null;
            options.inSampleSize = scale;
            if (imgResId != 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), imgResId, options);
            } else {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap != null) {
                outW = bitmap.getWidth();
                outH = bitmap.getHeight();
            }
        }
    }

    /**
     * Resizes the view's layout params to the image's aspect ratio within the largest measured
     * box, then decodes the image for the background. It returns null when the bounds pass finds
     * no image.
     */
    private Bitmap decodeFitBgBitmap(String path) {
        Bitmap bgMap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A failed bounds decode leaves both dimensions negative.
        if (opts.outHeight <= 0 && opts.outWidth <= 0) {
            return bgMap;
        }
        int sizeTemp = Math.min(opts.outWidth, opts.outHeight);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Images narrower than the default ratio are fitted to the box height, the rest to its
            // width. A 2000x1000 image with rViewW 630 gets a layout of 630x315.
            if (opts.outWidth * 1.0f / opts.outHeight < DEF_SCALE) {
                int hTemp = (opts.outWidth * rViewH) / (opts.outHeight);
                lp.width = hTemp;
                lp.height = rViewH;
            } else {
                int hTemp = (opts.outHeight * rViewW) / (opts.outWidth);
                lp.width = rViewW;
                lp.height = hTemp;
            }
            setLayoutParams(lp);
        }
        // Stored even when null, which leaves onMeasure on the width-based size.
        lParams = lp;
        // Full-size decode when the shorter side fits within the largest measured height.
        if (sizeTemp <= rViewH) { // 短边不超过视图高度则不缩放
            bgMap = BitmapFactory.decodeFile(path);
        } else { // 计算缩放比，采样比例为视图比例的两倍
            float sample = 0;
            if (opts.outWidth * 1.0f / opts.outHeight < DEF_SCALE) {
                // The division is between ints, so the fraction is dropped before doubling. A
                // 1000x2000 image with rViewH 500 gives 2000/500 = 4, then 8.
                sample = opts.outHeight / rViewH;
            } else {
                sample = opts.outWidth / rViewW;
            }
            sample *= 2;
            opts.outHeight = (int) (opts.outHeight / sample);
            opts.outWidth = (int) (opts.outWidth / sample);
            // 设置图片解码格式
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inJustDecodeBounds = false;
            opts.inDither = true;
            opts.inSampleSize = Math.round(sample);
            InputStream is = null;
            try {
                is = new FileInputStream(new File(path));
                bgMap = BitmapFactory.decodeStream(is, null, opts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bgMap;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Clearing the path makes initTaskBitmap sample the resource.
        this.imgResId = resid;
        this.path = null;
        super.setBackgroundResource(resid);
        initTaskBitmap();
    }

    public void setPictruePath(String path) {
        // The background is refitted only after the first measure, which fits a path set before
        // it; the path is still stored and the sampling bitmap rebuilt either way.
        if (viewW > 0) {// 宽度初始化完毕
            Bitmap fitBitmap = decodeFitBgBitmap(path);
            if (fitBitmap != null) {
                setBackgroundDrawable(new BitmapDrawable(getResources(), fitBitmap));
            }
        }
        // Stored after fitting, so initTaskBitmap and later size changes use this path.
        this.path = path;
        this.imgResId = 0;
        initTaskBitmap();
    }

    /**
     * 取色的像素点监听
     */
    public interface BitmapPickerPixel {
        /**
         * Receives the colour int that Bitmap.getPixel returns for the chosen point.
         */
        void pixelListener(int pixel);
    }
}
