/*
 * Builds the shared frame for tab pages whose tabs are activities: a title bar with a back button,
 * up to three right-hand image buttons and a "more" drawer, wrapped around the subclass layout
 * that holds the tab host. onCreate sets up the helpers, the language and style, and a Handler
 * that turns CLib messages into CallbackHandler calls. setContentView then inflates the frame,
 * finds the tab host and wires the title views. onResume makes that Handler CLib's event target,
 * and subclasses fill the title through setTitle, setMoreMenu and addTitleButton. The menu adapter
 * reads moreMenuData and MoreMenuListener straight from the activity, so setMoreMenu only has to
 * swap them and notify it.
 */
package com.galmevo.airplug;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame of the tab pages (each tab is an activity): BaseActivity's title bar and right-hand
 * "more" drawer around a TabHost, and the CLib event hook.
 */
public abstract class BaseTabActivity extends TabActivity {

    protected TabHost tabHost;
    protected Config ConfigUtils;
    protected ColorUtils colorUtils;
    protected BitmapUtils bitmapUtils;
    public int main_color;
    public int main_gray_color;
    protected CLibApplication application;

    protected DrawerLayout Layout_more_menu;
    protected LinearLayout Layout_title;
    protected View ViewBack;
    protected ImageView imgvMore, imgvBtn2, imgvBtn3;
    protected ListView List_more_menu;
    protected TextView text_title;
    protected LinearLayout llLeftContainer;
    protected LinearLayout llRightContainer;
    /**
     * Number of right-hand title slots in use; it starts at 1 because slot 1 belongs to the more
     * button, so 1 means no image buttons have been added.
     */
    private int btn_count = 1;

    protected List<MoreMenuData> moreMenuData;
    protected MoreMenuListAdapter MoreMenuAdapter;
    protected CustomDialogInterface.OnClickListener MoreMenuListener;
    /**
     * Created in onCreate on the UI thread, so CLib messages posted to it reach CallbackHandler on
     * that thread.
     */
    protected Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in BaseActivity: no window title, and language and style set before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        application = (CLibApplication) getApplication();
        final Context context = application.getApplicationContext();
        ConfigUtils = Config.getInstance(context);
        colorUtils = ColorUtils.getInstance(context);
        bitmapUtils = BitmapUtils.getInstance(context);
        main_color = AppStyleManager.getStyleRGBColor(this);
        main_gray_color = getResources().getColor(R.color.gray);
        myHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // WHAT_NET_STATE carries the network state, which the tab pages show themselves.
                if (msg.what != SystemInfoBroadcast.WHAT_NET_STATE) {
                    Bundle bundle = msg.getData();
                    // Bundle.getInt gives 0 for any absent key, so a message missing a field
                    // reaches CallbackHandler with 0 in its place.
                    CallbackHandler(bundle.getInt("event"), bundle.getInt("obj_handle"),
                            bundle.getInt("err_no"));
                }
                // Returning true marks every message as handled, including the skipped
                // network-state one.
                return true;
            }
        });
        // Registers this page together with its launch extras; onDestroy removes it again.
        ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
        String language = ConfigUtils.getLanguage();
        // Only "en" and "zh" are kept from the saved setting; any other value, such as "fr", is
        // replaced by the system locale's language before switchLanguage applies it.
        if (!language.equals("en") && !language.equals("zh"))
            language = java.util.Locale.getDefault().getLanguage();
        ConfigUtils.switchLanguage(language, getBaseContext());
        AppStyleManager.setActivityStyle(this);
        super.onCreate(savedInstanceState);
        Log.AirPlug.d(getClass().getName() + " onCreate called");
    }

    /**
     * Wraps the layout (which must hold the @android:id/tabhost) in main_page with the title bar
     * and drawer. The whole page is built before TabActivity sees it, since its content check
     * needs the tab host at once.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View page = inflater.inflate(R.layout.main_page, null);
        View titleView = inflater.inflate(R.layout.custom_title, null);
        View contentView = inflater.inflate(layoutResID, null);
        Layout_title = (LinearLayout) page.findViewById(R.id.LinearLayout_main_page_title);
        LinearLayout layoutContent = (LinearLayout) page.findViewById(R.id.LinearLayout_main_page_content);
        // Title and content were inflated with no parent and so carry no layout params of their
        // own; both are therefore added with MATCH_PARENT in each direction.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Layout_title.addView(titleView, params);
        layoutContent.addView(contentView, params);
        // The frame is handed over complete, so the findViewById calls below search the title,
        // drawer and content together.
        super.setContentView(page);
        // The page's own tab host, set up for activity tabs as TabActivity.onContentChanged does.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(getLocalActivityManager());

        // All of these ids come from main_page or custom_title, so they resolve whatever layout
        // the subclass passed in.
        Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
        List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
        ViewBack = findViewById(R.id.Button_custom_title_back);
        llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        imgvMore = (ImageView) findViewById(R.id.img_custom_title_btn1);
        imgvBtn2 = (ImageView) findViewById(R.id.img_custom_title_btn2);
        imgvBtn3 = (ImageView) findViewById(R.id.img_custom_title_btn3);
        text_title = (TextView) findViewById(R.id.TextView_custom_title_title);

        // The drawer is locked closed at the end of this method, which stops swiping but not
        // openDrawer, so the drawer opens from this button rather than by a swipe.
        imgvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Layout_more_menu.closeDrawer(Gravity.RIGHT);
                Layout_more_menu.openDrawer(Gravity.RIGHT);
            }
        });
        // Back in the title closes only this tab page; earlier activities stay on the stack.
        ViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreMenuData = new ArrayList<MoreMenuData>();
        MoreMenuAdapter = new MoreMenuListAdapter(this);
        List_more_menu.setAdapter(MoreMenuAdapter);
        List_more_menu.setDivider(getResources().getDrawable(R.drawable.air_plug_list_gray_line));
        List_more_menu.setDividerHeight(1);
        // LOCK_MODE_LOCKED_CLOSED keeps the user from swiping the drawer open while still letting
        // openDrawer open it.
        Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void setTitle(String title) {
        text_title.setText(title);
    }

    /**
     * Showing the more button leaves the lock mode as it is, so the drawer still opens only
     * through the button; hiding it locks the drawer closed again. The list is taken as passed,
     * and null data gives an empty menu, since getCount treats null as zero.
     */
    protected void setMoreMenu(boolean Visibility, List<MoreMenuData> data,
                               CustomDialogInterface.OnClickListener listener) {
        if (Visibility) {
            imgvMore.setVisibility(View.VISIBLE);
        } else {
            imgvMore.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        MoreMenuListener = listener;
        moreMenuData = data;
        MoreMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Same slots as BaseActivity: the more button is slot 1, image buttons go to slots 2 and 3.
     */
    protected boolean addTitleButton(int ResID, View.OnClickListener imgvBtnOnClickListener) {
        // Each call takes the next slot before the checks run. The first call goes to slot 2 and
        // the second to slot 3. A third call, or any call with a ResID of 0 or below, returns
        // false without changing a button.
        btn_count++;
        if (btn_count > 3 || ResID <= 0)
            return false;
        ImageView btn = (btn_count == 2) ? imgvBtn2 : imgvBtn3;
        btn.setImageResource(ResID);
        btn.setOnClickListener(imgvBtnOnClickListener);
        btn.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Removes the buttons addTitleButton added, so a page switching tabs can add its own again.
     */
    protected void cleranTitleButton() {
        // Hides both image buttons and drops their listeners; the more button and the back button
        // are left as they are.
        imgvBtn2.setVisibility(View.GONE);
        imgvBtn2.setOnClickListener(null);
        imgvBtn3.setVisibility(View.GONE);
        imgvBtn3.setOnClickListener(null);
        // Reset to 1, so the next addTitleButton fills slot 2 again.
        btn_count = 1;
    }

    // 对title按钮大小进行纠正 (as BaseActivity)
    private void adjustTitleSize() {
        int itemSize = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        // btn_count counts the more button, so one is subtracted when that button is hidden.
        // Example: with the more button visible and one image button, btn_count is 2 and right is
        // 2 × itemSize. With back visible, left is itemSize; since left < right, the left
        // container is widened to 2 × itemSize so both sides match.
        int rightItemNum = (imgvMore.getVisibility() == View.VISIBLE) ? btn_count : btn_count - 1;
        int left = (ViewBack.getVisibility() == View.VISIBLE) ? itemSize : 0;
        int right = rightItemNum * itemSize;
        // Only the narrower side is widened; equal widths leave both layouts untouched.
        if (left > right) {
            ViewGroup.LayoutParams lp = llRightContainer.getLayoutParams();
            lp.width = left;
            llRightContainer.setLayoutParams(lp);
        } else if (left < right) {
            ViewGroup.LayoutParams lp = llLeftContainer.getLayoutParams();
            lp.width = right;
            llLeftContainer.setLayoutParams(lp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // imgvMore is still null when setContentView has not run, so such a page skips the resize;
        // the resize is also skipped when ConfigUtils.isTbEnApp() is true.
        if (!ConfigUtils.isTbEnApp() && imgvMore != null)
            adjustTitleSize();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, which resumes the current tab's activity: that page then
        // takes CLib's single event handler, as it does again whenever the tab changes.
        CLib.ServiceHandler = myHandler;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        ActivityManagement.getInstance().removeActivity(this);
    }

    /**
     * Empty hook for subclasses to override. It receives the three Bundle values from myHandler
     * for each CLib message except the network-state one.
     */
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
    }

    /**
     * An inner class, so each call reads the activity's current moreMenuData and MoreMenuListener
     * instead of a copy held by the adapter.
     */
    public class MoreMenuListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MoreMenuListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return moreMenuData != null ? moreMenuData.size() : 0;
        }

        @Override
        public MoreMenuData getItem(int position) {
            return moreMenuData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; nothing in this code looks items up by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the selector style is set once, when a row is first inflated,
            // while the text, icon and click listener below are set again on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                AppStyleManager.setMenuItemClickSelectorStyle(BaseTabActivity.this,
                        convertView.findViewById(R.id.rel_list_defualt));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.img_list_defualt);
            TextView title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
            View bar = convertView.findViewById(R.id.rel_list_defualt);
            MoreMenuData data = moreMenuData.get(position);
            title.setText(data.Title);
            title.setTextColor(getResources().getColor(R.color.foreground));
            bitmapUtils.display(image, data.ResID);
            // A new listener on each bind, because a recycled row may have shown another position
            // before.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again at click time, from whichever list setMoreMenu last
                    // installed. The listener gets no dialog, only the position and the title, and
                    // the drawer closes whether or not a listener is set.
                    MoreMenuData data = moreMenuData.get(position);
                    if (MoreMenuListener != null)
                        MoreMenuListener.onClick(null, position, data.Title);
                    Layout_more_menu.closeDrawer(Gravity.RIGHT);
                }
            });
            return convertView;
        }
    }
}
