/*
 * Edits the color for a light timer action: either an RGB color picked on the wheel (action 0) or
 * a warm/cold white value (otherwise), plus a brightness level l. Starting values come from the r,
 * g, b, l, action and cold intent extras and are shown through setViewData. Picker and seekbar
 * callbacks update those fields. On back or title-back, saveResult returns all six as a RESULT_OK
 * result.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.ColorPickerView;
import com.ixnezo.view.CustomHorizontalSeekbar;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeTimerColorSetActivity extends BaseActivity
{

	/**
	 * Tint shown in the preview when cold is 50 or less.
	 */
	private static final int LEDE_WARM_COLOR = 0xffffd95c;
	/**
	 * Fixed lightness used to turn a picked hue and saturation into RGB, so the stored color
	 * ignores the picker's own lightness value.
	 */
	private static final int COMFIRM_LIGHT_VALUES = 50;
	private static final int OFFLIST_THEME_COLOR = 0xff868686;

	private ImageView viewCurColor;
	private CustomHorizontalSeekbar hSeekBar;
	private ImageButton imgbSwitch;
	private SystemInfo systemInfo;
	private ColorPickerView cpView;

	private int r;
	private int g;
	private int b;
	private int l;
	private int action;
	private int cold;

	/**
	 * H and S receive the last hue and saturation picked on the wheel.
	 */
	private int H, S, L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Density is needed by initCustomSeekBar, reached through initSubView, so the instance is
		// fetched before any base-class setup runs.
		systemInfo = SystemInfo.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lede_tab_panel);
		setTitleVisibility(true);
		setStatusErrFullScreenEnabled(false);
		setTitle(getString(R.string.lede_timer_set_color_title));
		
		// The caller must supply extras; a missing key reads as 0.
		Bundle bundle = getIntent().getExtras();
		
		r = bundle.getInt("r");
		g = bundle.getInt("g");
		b = bundle.getInt("b");
		l = bundle.getInt("l");

		action = bundle.getInt("action");
		cold = bundle.getInt("cold");

		setViewData();
		initViewClickListener();
	}
	
    /**
     * The result is set before the base class closes the screen, so the caller always receives the
     * edited values.
     */
    protected void onBackBtnClick() 
    {
    	saveResult();
		super.onBackBtnClick();
	}
	
	public void onBackPressed() 
	{
		saveResult();
		super.onBackPressed();
	}
	
	/**
	 * Every value is returned whatever the mode, letting the caller read action to know whether
	 * r/g/b or cold applies.
	 */
	private void saveResult()
	{
		Intent it = new Intent();
		it.putExtra("r", r);
		it.putExtra("g", g);
		it.putExtra("b", b);
		it.putExtra("l", l);
		it.putExtra("cold", cold);
		it.putExtra("action", action);
		setResult(RESULT_OK, it);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		viewCurColor = (ImageView) findViewById(R.id.imgv_current_color);
		hSeekBar = (CustomHorizontalSeekbar) findViewById(R.id.seekbar_light_dark_setting);
		cpView = (ColorPickerView) findViewById(R.id.colorpickerview_lede);
		imgbSwitch = (ImageButton) findViewById(R.id.imgb_lede_switch);

		initConfirmState();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 稍作延时后刷新界面数据
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				setViewData();
			}
		}, 100);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	private void setViewData()
	{
		// RGB mode converts r, g, b to HSL through CLib to position the wheel; cold mode sets the
		// preview tint and the picker's cold position instead.
		if (action == 0)
		{
			viewCurColor.setColorFilter(Color.rgb(r, g, b));
			int[] HSL = new int[3];
			CLib.ClColorRGB2HSL(r, g, b, HSL);
			cpView.setHSLValue(HSL[0], HSL[1], HSL[2]);
		}
		else
		{
			setCurColorBaseOnColdValue();
			cpView.setColdValue(cold);
		}

		hSeekBar.setProcess(l);
	}

	private void setCurColorBaseOnColdValue()
	{
		// Above 50 the preview is untinted; e.g. cold 51 clears the filter while cold 50 shows the
		// warm tint.
		if (cold > 50)
		{
			viewCurColor.clearColorFilter();
		}
		else
		{
			viewCurColor.setColorFilter(LEDE_WARM_COLOR);
		}
	}

	private void initConfirmState()
	{
		imgbSwitch.setVisibility(View.GONE);
		initCustomSeekBar(hSeekBar);
	}

	private void initCustomSeekBar(CustomHorizontalSeekbar seekBar)
	{
		// Sizes are dp values scaled to pixels; e.g. a 16 dp thumb radius at density 2.0 gives 32
		// px.
		seekBar.setThumbStroke((int) (2 * systemInfo.density));
		seekBar.setThumbRadius((int) (16 * systemInfo.density));
		seekBar.setProcessCorner((int) (12 * systemInfo.density));
		seekBar.setProcessSpace((int) (10 * systemInfo.density));
		seekBar.setBarColor(main_color);
		seekBar.setBarFbdColor(OFFLIST_THEME_COLOR);
	}

	private void initViewClickListener()
	{
		cpView.setLight(100f);
		cpView.setEnableImgResId(R.drawable.img_lede_color_panel);
		cpView.setFbdImgResId(R.drawable.img_lede_color_panel_fbd);
		cpView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener()
		{
			public void onColorChanged(int h, int s, int l, boolean isClickView)
			{
				// A wheel touch stores RGB and switches to mode 0; otherwise the l argument is
				// taken as the cold value and the mode becomes 1.
				if (isClickView)
				{
					int rgb = CLib.ClColorHSL2RGB(h, s, COMFIRM_LIGHT_VALUES);
					viewCurColor.setColorFilter(rgb);
					LedeTimerColorSetActivity.this.r = Color.red(rgb);
					LedeTimerColorSetActivity.this.g = Color.green(rgb);
					LedeTimerColorSetActivity.this.b = Color.blue(rgb);
					action = 0;
					H = h;
					S = s;
				}
				else
				{
					cold = l;
					action = 1;
					setCurColorBaseOnColdValue();
				}
			}
		});

		cpView.setOnColorChangedFinishListener(new ColorPickerView.OnColorChangedFinishListener()
		{
			public void onColorChanged(int h, int s, int l, boolean isSetRGBColor)
			{
				if (isSetRGBColor)
				{
					int rgb =  CLib.ClColorHSL2RGB(h, s, COMFIRM_LIGHT_VALUES);
					viewCurColor.setColorFilter(rgb);
					r = Color.red(rgb);
					g = Color.green(rgb);
					b = Color.blue(rgb);
					action = 0;
					H = h;
					S = s;
				}
				else
				{
					cold = l;
					action = 1;
					setCurColorBaseOnColdValue();
				}
			}
		});
		
		// Both the live and the finished seekbar events funnel into setLightValues, so l tracks
		// the thumb as it moves.
		hSeekBar.setProcessChangeListener(new CustomHorizontalSeekbar.CustomSeekBarProcessListener()
		{
			@Override
			public void seekBarProcessListener(int process) 
			{
				setLightValues(process, false);
			}
		});
		
		hSeekBar.setProcessChangeFinishListener(new CustomHorizontalSeekbar.CustomSeekBarProcessListener()
		{
			@Override
			public void seekBarProcessListener(int process) 
			{
				setLightValues(process, true);
			}
		});
	}
	
	/**
	 * Only stores the new brightness; nothing is sent here, and the value leaves through
	 * saveResult.
	 */
	private void setLightValues( int process, boolean isLightChangeFinish)
	{
		if( this.l != process ){
			this.l = process;
		}
		
	}

}
