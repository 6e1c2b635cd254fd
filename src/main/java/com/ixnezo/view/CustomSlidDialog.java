/*
 * Shows a dialog, anchored at the bottom by default, whose body is one of several kinds: a
 * vertical list of icon-and-text rows, a grid of square icons four to a row, or a fixed body built
 * by a static factory (a custom view, a message line, a single-line edit field, one row of icons,
 * or a text list). The constructor inflates custom_slid_dialog and keeps its outer container for
 * title and buttons and its inner container for the body. The setters only store items, icons,
 * listeners and a mode. show() calls prepareShowRes, which builds the list or grid for that mode
 * and then writes realWidth and realHeight into the window attributes. Because of this, items,
 * styles and colors must be set before show(). List and grid bodies are rebuilt from scratch on
 * every show.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.R;

@SuppressLint("NewApi")
public class CustomSlidDialog extends Dialog {
    /**
     * The dialog's own window; initWindowView puts the content view and the size on it.
     */
    private Window window;
    /**
     * Host activity, used for inflating, dp conversion, color lookup and the input method service.
     */
    private Activity context;
    public final static int STRIP_STYLE_CENTER_ALIGN = 0;//图标居中
    public final static int STRIP_STYLE_JUSTIFY_ALIGN = 1;//图标居右
    public final static int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;//图标居右,文字居中

    /**
     * With this value setStripItemStyle leaves the inflated row layout as it is.
     */
    public final static int STRIP_STYLE_DEFAULT = -1;//图标居左
    /**
     * Values for isStripItem; its initial 0 matches neither, so prepareShowRes takes its default
     * branch for factory-built dialogs.
     */
    public final static int STRIP_DIALOG = 1;//竖栏列表
    public final static int GRID_DIALOG = 2;//宫格
    private final int HORIZONTAL_ICON_NUM = 4;//横向显示宫格的最大数
    /**
     * initDialog divides the screen height by this, so a 1920 px tall screen caps list and grid
     * dialogs at 960 px.
     */
    private final int MAX_SCALE_OF_HEIGHT = 2;//dialogHeight=maxHeigh/2
    private final int FIT_GRIP_ROW = 2;

    /**
     * confirmParm throws when the icon count is above this limit for the chosen mode.
     */
    private final int MAX_GRID_ITEM = 12;//宫格最大图标个数
    private final int MAX_STRIP_ITEM = 36;//竖栏列表最大图标个数
    /**
     * Holds a resource id until setLineColor replaces it with a raw color; the code compares
     * against that id to decide whether to resolve it through getColor.
     */
    private int lineColor = R.color.main_color;
    /**
     * Color.WHITE is the int -1, so with this default setItemTextColor_ skips recoloring and the
     * layout's own text color stays; passing white explicitly behaves the same.
     */
    private int textColor = Color.WHITE;
    /**
     * -1 means no selector; setItemBackground then leaves item backgrounds untouched.
     */
    private int itemSelector = -1;
    private CustomSlidDialogItemOnClickListener listener;
    private CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
    private int stripItemStyle = STRIP_STYLE_DEFAULT;
    /**
     * Holds 0, STRIP_DIALOG or GRID_DIALOG and selects the branch in prepareShowRes.
     */
    private int isStripItem = 0;
    /**
     * Parallel to icons: entry i is the label for icons[i]. It may be null, in which case rows
     * show no text and listeners receive null.
     */
    private String[] items;
    /**
     * maxHeight is half the screen height. realHeight and realWidth go to the window; realWidth
     * stays 0 until a mode or factory sets it, and 0 becomes WRAP_CONTENT in prepareShowRes.
     */
    private int maxHeight, realHeight;
    private int maxWidth, realWidth;
    private int[] icons;
    /**
     * Index of the list row that is marked selected; -1 marks none.
     */
    private int selectIcon;
    private LayoutInflater inflater;
    /**
     * llStatGroup is the whole inflated layout with title, buttons and lines; llVariableGroup is
     * the inner container that every builder fills with body views.
     */
    private LinearLayout llVariableGroup, llStatGroup;
    private View viewParent;
    private TextView tvMsg;
    private EditText etSingle;
    /**
     * Read by the watcher from initEditInputType on every change, so a later setEditMaxLength
     * still applies; 0 or less turns truncation off.
     */
    private int maxLength = 32;

    public interface CustomSlidDialogItemOnClickListener {
        /**
         * Receives the tapped item's label (null when no labels were given) and its index.
         */
        void onItemClick(CustomSlidDialog dialog, String item, int witch);
    }

    public interface CustomSlidDialogOrderItemOnClickListener {
        /**
         * Receives the icon resource id at the tapped index instead of the label.
         */
        void onItemClick(CustomSlidDialog dialog, int icon, int witch);
    }

    public CustomSlidDialog(Activity context) {
        // Bottom-sheet style; the centered factories pass CustomCenterDialogStyle instead.
        this(context, R.style.CustomDialogStyle);
    }

    public CustomSlidDialog(Activity context, int theme) {
        super(context, theme);
        // Runs at construction so static factories can use window, inflater and both containers
        // right away.
        initDialog(context);
    }

    /**
     * Measures the activity's display once, so maxHeight and maxWidth do not follow later
     * rotation. The inflated view is not attached to the window until initWindowView.
     */
    private void initDialog(Activity context) {
        this.context = context;
        DisplayMetrics dMetrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dMetrics); //取得窗口属性
        maxHeight = dMetrics.heightPixels / MAX_SCALE_OF_HEIGHT;
        maxWidth = dMetrics.widthPixels;
        window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        inflater = context.getLayoutInflater();
        viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
        llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
        llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);
    }

    public void setStripItems(String[] items, int[] icons, CustomSlidDialogItemOnClickListener listener) {
        // -1 matches no row index, so no row is shown as selected.
        setSelectedStripItems(items, icons, -1, listener);
    }

    /**
     * Only stores the values. Rows are built in show(), so the arrays are read at that point and
     * must still be valid then.
     */
    public void setSelectedStripItems(String[] items, int[] icons, int selectIcon, CustomSlidDialogItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        this.selectIcon = selectIcon;
        this.listener = listener;
        isStripItem = STRIP_DIALOG;
    }

    /**
     * Leaves orderItemOnClickListener unchanged. Clicks go to this text listener first whenever it
     * is non-null.
     */
    public void setIconItems(String[] items, int[] icons, CustomSlidDialogItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        this.listener = listener;
        isStripItem = GRID_DIALOG;
    }

    /**
     * Leaves listener unchanged, so a text listener set earlier still takes priority over this one
     * on click.
     */
    public void setIconItems(String[] items, int[] icons, CustomSlidDialogOrderItemOnClickListener listener) {
        this.items = items;
        this.icons = icons;
        orderItemOnClickListener = listener;
        isStripItem = GRID_DIALOG;
    }

    /**
     * Applies only to non-default styles. It gives the icon new RelativeLayout params placed left
     * of R.id.ll_center and sets the text gravity. Justify and text-vertical-center produce
     * identical params and gravity.
     */
    private void setStripItemStyle(ImageView iv, TextView tv) {

        if (stripItemStyle != STRIP_STYLE_DEFAULT) {
            // Every listed case replaces this; for an unlisted style value these fill/fill params
            // and centered text remain.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            int gravity = Gravity.CENTER;
            switch (stripItemStyle) {
                case STRIP_STYLE_JUSTIFY_ALIGN: {
                    lParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    gravity = Gravity.CENTER_VERTICAL;
                }
                break;
                case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN: {
                    lParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    gravity = Gravity.CENTER_VERTICAL;
                }
                break;
                case STRIP_STYLE_CENTER_ALIGN: {
                    lParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                    gravity = Gravity.CENTER;
                }
                break;
                default:
                    break;
            }
            lParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
            iv.setLayoutParams(lParams);
            tv.setGravity(gravity);
        }
    }

    /**
     * Checks the arrays against the 36-item limit, then sizes the dialog at 48dp plus 5dp above
     * and below per row. At density 2 each row takes 116 px, so 10 rows need 1160 px and are
     * capped at maxHeight (960 px on a 1920 px screen). It then inflates one row per icon with a
     * divider after each and applies the size to the window.
     */
    private void initStripView() {
        confirmParm(MAX_STRIP_ITEM);
        int margin = dip2px(context, 48f);
        int marginSide = dip2px(context, 5f);
        int tempH = (marginSide * 2 + margin) * icons.length;
        if (tempH >= maxHeight) {
            tempH = maxHeight;
        }

        realHeight = tempH;
        // Clears rows from a previous show so they are not added twice.
        llVariableGroup.removeAllViews();
        for (int i = 0; i < icons.length; i++) {
            RelativeLayout viewItemGroup = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, margin);
            if (i == selectIcon) {
                viewItemGroup.setSelected(true);
            }
            lParams.setMargins(marginSide, marginSide, marginSide, marginSide);
            ImageView ivIcon = (ImageView) viewItemGroup.findViewById(R.id.iv_dialog_item_icon);
            TextView tvText = (TextView) viewItemGroup.findViewById(R.id.tv_dialog_item);
            setStripItemStyle(ivIcon, tvText);
            ivIcon.setImageResource(icons[i]);
            // items[i] cannot overflow here because confirmParm has already required equal
            // lengths.
            if (items != null && items[i] != null) {
                tvText.setText(items[i]);
            }
            viewItemGroup.setLayoutParams(lParams);
            // Passes the dialog itself so listeners can dismiss it.
            setItemButtomOnclick(viewItemGroup, this, items != null ? items[i] : null, i);
            setItemBackground(viewItemGroup);
            setItemTextColor_(tvText);
            llVariableGroup.addView(viewItemGroup);
            // Adds a 1 px divider after every row, including the last; the height estimate does
            // not count it.
            addHorizontalLine(llVariableGroup);
        }
        initWindowView(viewParent);
    }

    /**
     * Throws IllegalArgumentException when icons is null or empty or longer than max, or when a
     * non-null items array has a different length. A null items array is accepted.
     */
    private void confirmParm(int max) {
        if (icons == null || icons.length < 1 || icons.length > max) {
            throw new IllegalArgumentException("数组参数错误");
        }
        if (items != null && items.length != icons.length) {
            throw new IllegalArgumentException("icon数组长度与下标数组长度不等");
        }
    }

    /**
     * Lays out square cells four to a row, each (screen width - 20dp) / 4 wide. cutPx reserves
     * 120dp when title and cancel are both visible, 60dp when only one is, and 0 when both are
     * GONE. For 10 icons, row=2, perRow=2 and rowNum=3 exceeds two rows, so the height is
     * maxHeight. For 6 icons the height is 2 cell heights + cutPx + 15dp.
     */
    private void initIconView() {
        confirmParm(MAX_GRID_ITEM);
        int viewTitle = llStatGroup.findViewById(R.id.custom_dialog_btn_title).getVisibility();
        int viewCancel = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility();
        int cutPx;
        int marginLine = dip2px(context, 5f);
        int marginLinCenter = dip2px(context, 10f);
        int itemWidth = (maxWidth - dip2px(context, 20f)) / HORIZONTAL_ICON_NUM;
        int iconItemHeight = itemWidth;
        int row = icons.length / HORIZONTAL_ICON_NUM;
        int perRow = icons.length % HORIZONTAL_ICON_NUM;
        int rowNum = row + (perRow > 0 ? 1 : 0);
        if (viewCancel == View.GONE || viewTitle == View.GONE) {
            if (viewCancel == View.VISIBLE || viewTitle == View.VISIBLE) {
                cutPx = dip2px(context, 60f);
            } else {
                cutPx = 0;
            }
        } else {
            cutPx = dip2px(context, 120f);
        }
        //取最多存放两行数目的高度
        if (rowNum > FIT_GRIP_ROW) {
            realHeight = maxHeight;
        } else {//小于的话，则自适应图标数目排列
            realHeight = iconItemHeight * rowNum + dip2px(context, 120f);
            // Rows of cells plus the reserved title/button space plus three 5dp line margins.
            realHeight = iconItemHeight * rowNum + cutPx + 3 * marginLine;
        }

        llVariableGroup.removeAllViews();
        int j = 0;
        // Builds the full rows only. j is left equal to row so the partial row below continues the
        // index count.
        for (j = 0; j < row; j++) {
            LinearLayout viewItemGroup = new LinearLayout(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iconItemHeight);
            // The last full row gets a bottom margin only when no partial row follows it.
            if (j == row - 1 && perRow == 0) {
                lParams.setMargins(0, marginLine, 0, marginLine);
            } else {
                lParams.setMargins(0, marginLine, 0, 0);
            }
            viewItemGroup.setLayoutParams(lParams);
            for (int i = 0; i < HORIZONTAL_ICON_NUM; i++) {
                LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
                View rlItem = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
                // A 10dp margin on the first and fourth cells takes up the 20dp left over from the
                // width calculation.
                if (i == 0) {
                    lParams1.setMargins(marginLinCenter, 0, 0, 0);
                } else if (i == 3) {
                    lParams1.setMargins(0, 0, marginLinCenter, 0);
                }
                rlItem.setLayoutParams(lParams1);
                // Row-major index: row 1, column 2 gives 1*4+2 = 6.
                int currentItem = j * HORIZONTAL_ICON_NUM + i;
                TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
                // Hides the label view so the icon can use the cell when there is no text.
                if (items != null && items[currentItem] != null) {
                    tv.setText(items[currentItem]);
                } else {
                    tv.setVisibility(View.GONE);
                }
                setItemTextColor_(tv);
                ImageView imageView = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
                imageView.setImageResource(icons[currentItem]);

                setItemButtomOnclick(rlItem, this, items != null ? items[currentItem] : null, currentItem);
                setItemBackground(rlItem);
                viewItemGroup.addView(rlItem);
            }
            llVariableGroup.addView(viewItemGroup);
        }
        // Remaining perRow cells (1 to 3), indexed from j*4 with j now equal to row.
        if (perRow != 0) {
            LinearLayout viewItemGroup = new LinearLayout(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iconItemHeight);
            lParams.setMargins(0, marginLine, 0, marginLine);
            viewItemGroup.setLayoutParams(lParams);
            for (int i = 0; i < perRow; i++) {
                LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
                View rlItem = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
                if (i == 0) {
                    lParams1.setMargins(marginLinCenter, 0, 0, 0);
                } else if (i == 3) {
                    lParams1.setMargins(0, 0, 0, marginLinCenter);
                }
                rlItem.setLayoutParams(lParams1);
                int currentItem = j * HORIZONTAL_ICON_NUM + i;
                TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
                if (items != null && items[currentItem] != null) {
                    tv.setText(items[currentItem]);
                } else {
                    tv.setVisibility(View.GONE);
                }
                setItemTextColor_(tv);
                ImageView imageView = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
                imageView.setImageResource(icons[currentItem]);

                setItemButtomOnclick(rlItem, this, items != null ? items[currentItem] : null, currentItem);

                viewItemGroup.addView(rlItem);
                setItemBackground(rlItem);
            }
            llVariableGroup.addView(viewItemGroup);
        }
        initWindowView(viewParent);
    }

    @Override
    public void show() {
        prepareShowRes();
        super.show();
    }

    /**
     * Null hides the title together with its separator line; any other value shows both.
     */
    public void setTitle(String title) {
        TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        View viewTitleLine = llStatGroup.findViewById(R.id.iv_line_title);
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
            viewTitleLine.setVisibility(View.GONE);
        } else {
            viewTitleLine.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    public void setTitleTextColor(int color) {
        TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        tvTitle.setTextColor(color);
    }

    /**
     * The value goes straight to setBackgroundColor, so it must be a color int, not a resource id.
     */
    public void setTitleBackgroundColor(int resColor) {
        View v = llStatGroup.findViewById(R.id.custom_dialog_btn_title);
        v.setBackgroundColor(resColor);
    }

    @SuppressLint("NewApi")
    public void setTitleBackground(Drawable background) {
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundDrawable(background);
        } else {
            llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackground(background);
        }
    }

    /**
     * Null text hides the cancel button and its bottom line. The click listener is replaced only
     * when one is given, so passing null keeps the previous listener.
     */
    public void setCancelButton(String btnStr, View.OnClickListener listener) {
        Button btnCancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        View viewBottomLine = llStatGroup.findViewById(R.id.iv_line_bottom);
        if (btnStr == null) {
            btnCancel.setVisibility(View.GONE);
            viewBottomLine.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            viewBottomLine.setVisibility(View.VISIBLE);
            btnCancel.setText(btnStr);
        }
        if (listener != null) {

            btnCancel.setOnClickListener(listener);
        }
    }

    /**
     * Takes a color int, not a resource id.
     */
    public void setCancelButtonBackgroundColor(int resColor) {
        View v = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        v.setBackgroundColor(resColor);
    }

    public void setCancelButtonBackground(int backgroundRes) {
        llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundResource(backgroundRes);
    }

    @SuppressLint("NewApi")
    public void setCancelButtonBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundDrawable(background);
        } else {
            llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackground(background);
        }
    }

    /**
     * Stored only; setItemBackground applies it to list and grid items as they are built.
     */
    public void setItemClickSeletor(int selectorRes) {
        itemSelector = selectorRes;
    }

    /**
     * Applied when item views are built, so it has to come before show() or before the factory
     * builds them.
     */
    public void setItemTextColor(int resColor) {
        textColor = resColor;
    }

    /**
     * A raw color int. Dividers use it directly, and the title line is recolored only when it
     * differs from the default resource id.
     */
    public void setLineColor(int resColor) {
        lineColor = resColor;
    }

    @SuppressLint("NewApi")
    public void setDialogBackgound(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            llStatGroup.setBackgroundDrawable(background);
        } else {
            llStatGroup.setBackground(background);
        }
    }

    /**
     * Takes one of the STRIP_STYLE values; it is read only while list rows are built in show().
     */
    public void setStripItemStyle(int stripStyle) {
        stripItemStyle = stripStyle;
    }

    /**
     * Shows the center divider only if cancel is already visible. setNegativeButton checks the
     * reverse, so either call order ends with the divider shown.
     */
    public void setPositiveButton(CharSequence charSequence, View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
        }
        Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
        view.setText(charSequence);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
    }

    public void setButtonTextColor(int color) {
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
        ((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
    }

    /**
     * Shows the center divider when the OK button is already visible, then fills and shows the
     * cancel button.
     */
    public void setNegativeButton(CharSequence charSequence, View.OnClickListener listener) {
        if (llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility() == View.VISIBLE) {
            llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
        }
        Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        view.setText(charSequence);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
    }

    /**
     * Does anything only on dialogs from msgDialog, the only place tvMsg is set; null text is
     * ignored.
     */
    public void setMsg(CharSequence charSequence) {
        if (tvMsg != null && charSequence != null)
            tvMsg.setText(charSequence);
    }

    /**
     * Non-null only for dialogs from editDialog.
     */
    public final TextView getEdit() {
        return etSingle;
    }

    /**
     * Puts the cursor at the end of the new text by setting a zero-length selection on the
     * Spannable the field holds.
     */
    public void setEditText(CharSequence charSequence) {
        if (etSingle != null) {
            etSingle.setText(charSequence);
            CharSequence text = etSingle.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    public void setEditHintText(CharSequence charSequence) {
        if (etSingle != null) {
            etSingle.setHint(charSequence);
        }
    }

    /**
     * Takes effect only if initEditInputType has attached its watcher.
     */
    public void setEditMaxLength(int len) {
        maxLength = len;
    }

    public void setEditTextColor(int color) {
        if (etSingle != null) {
            etSingle.setTextColor(color);
        }
    }

    public void addEditTextWatcher(TextWatcher tWatcher) {
        if (etSingle != null) {
            etSingle.addTextChangedListener(tWatcher);
        }
    }

    /**
     * The size is read as sp.
     */
    public void setEditTextSize(int size) {
        if (etSingle != null) {
            etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Returns null unless the dialog came from editDialog.
     */
    public String getTypeString() {
        if (etSingle != null) {
            return etSingle.getText().toString();
        }
        return null;
    }

    /**
     * Lasts only for factory dialogs; list and grid modes overwrite realHeight in show().
     */
    public void setDialogRealHeight(int height) {
        realHeight = height;
    }

    /**
     * For list and grid modes it forces full width and rebuilds the body. Otherwise it keeps the
     * width a factory chose or falls back to WRAP_CONTENT, and keeps the factory's height.
     */
    private void prepareShowRes() {
        setLineColor_();
        switch (isStripItem) {
            case STRIP_DIALOG:
                realWidth = LinearLayout.LayoutParams.FILL_PARENT;
                initStripView();
                break;
            case GRID_DIALOG:
                realWidth = LinearLayout.LayoutParams.FILL_PARENT;
                initIconView();
                break;
            default:
                if (realWidth == 0)
                    realWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
                initWindowView(viewParent);
                break;
        }
    }

    private void setLineColor_() {
        // Title line color changes only after setLineColor; dividers get their color in
        // addHorizontalLine.
        if (lineColor != R.color.main_color) {
            View view = llStatGroup.findViewById(R.id.iv_line_title);
            view.setBackgroundColor(lineColor);
        }
    }

    private void setItemBackground(View v) {
        if (itemSelector != -1) {
            v.setBackgroundResource(itemSelector);
        }
    }

    private void setItemTextColor_(TextView tv) {
        if (textColor != -1) {
            tv.setTextColor(textColor);
        }
    }

    /**
     * Builds a 1dp wide divider, 12dp short at top and bottom, for horizontal rows.
     */
    private void addVerticalLine(LinearLayout ll) {
        int margin = dip2px(context, 12f);
        View view = new View(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(dip2px(context, 1f), LinearLayout.LayoutParams.FILL_PARENT);
        lParams.setMargins(0, margin, 0, margin);
        // Resolves the default resource id to a color; a value from setLineColor is used as a raw
        // color.
        view.setBackgroundColor(lineColor == R.color.main_color ? context.getResources().getColor(lineColor) : lineColor);
        view.setLayoutParams(lParams);
        ll.addView(view);
    }

    private void addHorizontalLine(LinearLayout ll) {
        View view = new View(context);
        // Always exactly 1 px tall, whatever the density.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
        view.setBackgroundColor(lineColor == R.color.main_color ? context.getResources().getColor(lineColor) : lineColor);
        view.setLayoutParams(lParams);
        ll.addView(view);
    }

    /**
     * Sets the content view first, then writes the size; each size is either a pixel count or
     * FILL_PARENT/WRAP_CONTENT.
     */
    private void initWindowView(View v) {
        window.setContentView(v);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = realWidth;
        lp.height = realHeight;
        window.setAttributes(lp);
    }

    /**
     * The listeners are read when the click happens, not when the view is bound, so
     * setOnItemClickListener after show still takes effect. The text listener wins when both are
     * set. The icon id is taken from icons at click time.
     */
    private void setItemButtomOnclick(View v, final CustomSlidDialog dialog, final String item, final int witch) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(dialog, item, witch);
                } else if (orderItemOnClickListener != null) {
                    orderItemOnClickListener.onItemClick(dialog, icons[witch], witch);
                }
            }
        });
    }

    public void setOnItemClickListener(CustomSlidDialogItemOnClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(CustomSlidDialogOrderItemOnClickListener listener) {
        this.orderItemOnClickListener = listener;
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Centered dialog with the caller's view as its body. Its height is 255dp + 2 × 56dp = 367dp.
     * isStripItem stays 0, so show() keeps this body and uses WRAP_CONTENT width.
     */
    public static CustomSlidDialog customLayoutDialog(Activity context, View customView) {
        CustomSlidDialog cDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        cDialog.window.setGravity(Gravity.NO_GRAVITY);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cDialog.llVariableGroup.addView(customView);
        cDialog.llVariableGroup.setLayoutParams(llParams);
        // The window height is fixed in advance and does not adapt to the custom view's own size.
        cDialog.realHeight = CustomSlidDialog.dip2px(context, 255) + CustomSlidDialog.dip2px(context, 56f) * 2;
        return cDialog;
    }

    /**
     * One row of weighted, equal-width cells. Its height is a quarter of SystemInfo's heightPx: on
     * 1920 px that gives 480, with cells 320 tall and an 80 px top margin. A non-null items array
     * must be at least as long as icons.
     */
    public static CustomSlidDialog iconDialogSupport(Activity activity, String[] items, int[] icons, int bgColor, int textColor) {
        CustomSlidDialog cDialog = new CustomSlidDialog(activity);
        int dialogHeight = SystemInfo.getInstance().heightPx / 4;
        int itemHeight = dialogHeight * 2 / 3;
        int topMargin = dialogHeight / 6;
        cDialog.setDialogBackgound(new ColorDrawable(bgColor));
        cDialog.setItemTextColor(textColor);
        cDialog.realHeight = dialogHeight;
        // Set here because show() takes the default branch for this dialog and keeps these values.
        cDialog.realWidth = LinearLayout.LayoutParams.FILL_PARENT;
        LinearLayout viewItemGroup = new LinearLayout(activity);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dialogHeight);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        viewItemGroup.setLayoutParams(lParams);
        for (int i = 0; i < icons.length; i++) {
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(0, itemHeight);
            lParams1.weight = 1;
            lParams1.topMargin = topMargin;
            View rlItem = cDialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
            rlItem.setLayoutParams(lParams1);
            rlItem.setBackgroundDrawable(null);
            TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
            if (items != null && items[i] != null) {
                tv.setText(items[i]);
            } else {
                tv.setVisibility(View.GONE);
            }
            cDialog.setItemTextColor_(tv);
            ImageView imageView = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
            imageView.setImageResource(icons[i]);

            cDialog.setItemButtomOnclick(rlItem, cDialog, items != null ? items[i] : null, i);
            cDialog.setItemBackground(rlItem);
            viewItemGroup.addView(rlItem);
        }
        cDialog.llVariableGroup.addView(viewItemGroup);
        return cDialog;
    }

    /**
     * Returns null and logs when there are no items. Otherwise each item is a centered 18sp text
     * row 56dp tall, with dividers between rows but not after the last. The 1 px dividers are not
     * counted in the height.
     */
    public static CustomSlidDialog stripDialogSupport(Activity activity, String[] items, int bgColor, int textColor) {
        CustomSlidDialog cDialog = null;
        if (items == null || items.length < 1) {
            Log.e("CustomSlidDialog", "items is empty");
            return cDialog;
        }
        cDialog = new CustomSlidDialog(activity);
        // Uses MyUtils.dip2px rather than the local dip2px.
        int itemHeight = MyUtils.dip2px(activity, 56);
        int dialogHeight = itemHeight * items.length;
        cDialog.setDialogBackgound(new ColorDrawable(bgColor));
        cDialog.realHeight = dialogHeight;
        cDialog.realWidth = LinearLayout.LayoutParams.FILL_PARENT;
        for (int i = 0; i < items.length; i++) {
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
            lParams1.gravity = Gravity.CENTER;
            TextView textView = new TextView(activity);
            textView.setText(items[i]);
            textView.setTextColor(textColor);
            textView.setLayoutParams(lParams1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);


            cDialog.setItemButtomOnclick(textView, cDialog, items[i], i);
            AppStyleManager.setListItemClickSelectorStyle(activity, textView);
            cDialog.llVariableGroup.addView(textView);
            // No divider after the last item, so the bottom edge stays clean.
            if (i != items.length - 1)
                cDialog.addHorizontalLine(cDialog.llVariableGroup);
        }
        return cDialog;
    }

    /**
     * Centered dialog holding one 48dp text line with 10dp margins; fill it with setMsg. The
     * window is 3 × 56dp = 168dp tall.
     */
    public static CustomSlidDialog msgDialog(Activity context) {
        CustomSlidDialog cDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        cDialog.window.setGravity(Gravity.NO_GRAVITY);
        int margin = dip2px(context, 10);
        int marginEt = dip2px(context, 5);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 48f));
        lParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER;
        lParams.setMargins(margin, margin, margin, margin);
        tv.setLayoutParams(lParams);
        tv.setGravity(Gravity.CENTER);
        // getDimension returns pixels, so the size is applied in PX units to avoid scaling it
        // twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt));
        tv.setPadding(margin, marginEt, marginEt, marginEt);
        cDialog.tvMsg = tv;
        cDialog.llVariableGroup.addView(tv);
        cDialog.llVariableGroup.setLayoutParams(llParams);
        cDialog.realHeight = CustomSlidDialog.dip2px(context, 56f) * 3;
        return cDialog;
    }

    /**
     * Centered dialog with a single-line EditText taken from edit_only, sized like msgDialog at
     * 168dp. The field is stored in etSingle for the edit setters and getTypeString.
     */
    public static CustomSlidDialog editDialog(Activity context) {
        CustomSlidDialog cDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
        cDialog.window.setGravity(Gravity.NO_GRAVITY);
        int margin = dip2px(context, 10);
        int marginEt = dip2px(context, 5);
        View v = context.getLayoutInflater().inflate(R.layout.edit_only, null);
        EditText et = (EditText) v.findViewById(R.id.edit);
        AppStyleManager.setEditTextStyle(context, et);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 48f));
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(margin, margin, margin, margin);
        et.setLayoutParams(lParams);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt));
        et.setSingleLine(true);
        et.setPadding(margin, marginEt, marginEt, marginEt);
        // Visible-password variation on text input; setEditInputType later switches it to hidden
        // password input.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        cDialog.etSingle = et;
        cDialog.llVariableGroup.addView(et);
        cDialog.llVariableGroup.setLayoutParams(llParams);
        cDialog.realHeight = CustomSlidDialog.dip2px(context, 56f) * 3;
        return cDialog;
    }

    public void setEditCursorColor(int color) {
        if (etSingle != null) {
            etSingle.setHighlightColor(color);
        }
    }

    /**
     * No null check: call this only on a dialog from editDialog.
     */
    public void setEditInputType() {
        etSingle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    /**
     * Adds a new watcher on each call, so calling twice runs the filtering twice per change. Each
     * pass removes a newline and hides the keyboard, then cuts the text to maxLength; with 32,
     * pasting 40 characters keeps the first 32.
     */
    public void initEditInputType() {
        if (etSingle != null) {
            etSingle.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                    // Scans from the end and removes only the last newline. The edit calls
                    // afterTextChanged again, and each nested call removes the next newline until
                    // none are left.
                    for (int i = s.length(); i > 0; i--) {
                        if (s.subSequence(i - 1, i).toString().equals("\n")) {
                            s.replace(i - 1, i, "");
                            hideSoftware(context);
                            break;
                        }
                    }
                    if (maxLength > 0) {
                        // Changing s here also calls the watcher again; that pass finds length
                        // within maxLength and stops.
                        if (s.length() > maxLength) {
                            CharSequence cs = s.subSequence(0, maxLength);
                            s.clear();
                            s.append(cs);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard using the window token of the dialog's focused view; nothing happens when
     * no view has focus.
     */
    private void hideSoftware(Context context) {
        InputMethodManager immManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (immManager != null)
                immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
