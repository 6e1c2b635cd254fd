/*
 * Holds one global colour style and applies it to Android widgets. setBaseThemeType stores either
 * the cold (blue) or warm (orange or red) style. Every other method switches on that value to pick
 * a matching theme, colour, drawable or string resource. Views styled before a change keep their
 * old resources, so the style should be set before screens call these helpers. Each switch's
 * default branch repeats the cold resources, which only applies if appStyle is written directly
 * with an out-of-range value.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class AppStyleManager
{
	public static final int STYLE_COLDCOLOR = 0;
	public static final int STYLE_WARMCOLOR = 1;
	
	/**
	 * Public and writable, so code can bypass the range check in setBaseThemeType; starts as the
	 * cold style.
	 */
	public static int appStyle = STYLE_COLDCOLOR;
	
	public static void setBaseThemeType(int style)
	{
		// Any value outside 0..1, for example 5 or -1, resets to the cold style instead of being
		// stored.
		if(style<STYLE_COLDCOLOR || style>STYLE_WARMCOLOR)
			appStyle = STYLE_COLDCOLOR;
		else
			appStyle = style;
	}
	
	public static void setProgressBarStyle(Context context, ProgressBar pBar)
	{
		Drawable drawable = null;
		
		switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style_org);
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
    		break;
    	}
		
		// Replaces the bar's progress drawable outright, whatever it held before.
		pBar.setProgressDrawable(drawable);
	}

    public static void setActivityStyle(Activity activity)
    {
    	int styleResId = R.style.AppThemeBlue;
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		styleResId = R.style.AppThemeBlue;
    		break;
    	case STYLE_WARMCOLOR:
    		styleResId = R.style.AppThemeRed;
    		break;
    	default:
    		styleResId = R.style.AppThemeBlue;
    		break;
    	}
    		
    	// setTheme only affects views inflated after the call, so this must run before the
    	// activity sets its content view.
    	activity.setTheme(styleResId);
    }
    
    public static void setStartPageStyle(Activity activity, String language)
    {
    	int styleResId = R.style.StartPageThemeZH;
    	
    	// Only the exact code en selects the English start page; any other value, including null,
    	// keeps the ZH theme.
    	if("en".equals(language))
    	{
    		styleResId = R.style.StartPageThemeEN;
    	}
    	
    	activity.setTheme(styleResId);
    }
    
    /**
     * Returns a resolved colour value, not a resource id, so it can go straight to setters such as
     * setTextColor.
     */
    public static int getStyleRGBColor(Context context) {
		
		int color = 0;
		
    	switch(appStyle)
		{
		case STYLE_COLDCOLOR:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		case STYLE_WARMCOLOR:
			color = context.getResources().getColor(R.color.main_orange);
			break;
		default:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		}
		
		return color;
    }
    
    /**
     * Same choice as getStyleRGBColor, but returns the lighter shade of the current style.
     */
    public static int getStyleRGBLightColor(Context context)
    {
    	int color = 0;
    	
    	switch(appStyle)
		{
		case STYLE_COLDCOLOR:
			color = context.getResources().getColor(R.color.light_blue);
			break;
		case STYLE_WARMCOLOR:
			color = context.getResources().getColor(R.color.light_orange);
			break;
		default:
			color = context.getResources().getColor(R.color.light_blue);
			break;
		}
		
		return color;
    }
    
    public static void setBtnClickSelectorStyle(Context context, Button ... btns)
    {
    	// One drawable per button. Each getDrawable result is mutated so that state or tint
    	// changes on one button do not leak into the others.
    	Drawable[] drawables = new Drawable[btns.length];
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		for(int i = 0; i < btns.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
        	}
    		break;
    	case STYLE_WARMCOLOR:
    		for(int i = 0; i < btns.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
        	}
    		break;
    	default:
    		for(int i = 0; i < btns.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
        	}
    		break;
    	}
    	
    	// Assignment happens after the switch, so every branch shares one loop; an empty argument
    	// list changes nothing.
    	for(int i = 0; i < btns.length; i++)
    	{
    		btns[i].setBackgroundDrawable(drawables[i]);
    	}
    }
    
    /**
     * Same as setBtnClickSelectorStyle, but accepts any View and uses the same button selector
     * resources.
     */
    public static void setViewClickSelectorStyle(Context context, View ... views)
    {
    	Drawable[] drawables = new Drawable[views.length];
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		for(int i = 0; i < views.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
        	}
    		break;
    	case STYLE_WARMCOLOR:
    		for(int i = 0; i < views.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
        	}
    		break;
    	default:
    		for(int i = 0; i < views.length; i++)
        	{
        		drawables[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
        	}
    		break;
    	}
    	
    	for(int i = 0; i < views.length; i++)
    	{
    		views[i].setBackgroundDrawable(drawables[i]);
    	}
    }
    
    public static void setListItemClickSelectorStyle(Context context, View ... views)
    {
    	// Only one drawable is loaded here; the loop below derives a separate copy for each view.
    	Drawable drawable = null;
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list_org).mutate();
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
    		break;
    	}
    		
    	// Each view gets a fresh copy built from the previous drawable's constant state, so no two
    	// views share one mutable instance.
    	for(View view : views)
    	{
    		drawable = drawable.getConstantState().newDrawable().mutate();
    		view.setBackgroundDrawable(drawable);
    	}
    }

    public static void setClickWhiteSelectorStyle(Context context, View ... views)
	{
		// Uses a different selector pair from setListItemClickSelectorStyle, but the same
		// copy-per-view scheme.
		Drawable drawable = null;
		switch(appStyle){
			case STYLE_COLDCOLOR:
				drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
				break;
			case STYLE_WARMCOLOR:
				drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_org_selector).mutate();
				break;
			default:
				drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
				break;
		}

		// Copies are chained from the previous one, so each view gets its own mutated instance.
		for(View view : views)
		{
			drawable = drawable.getConstantState().newDrawable().mutate();
			view.setBackgroundDrawable(drawable);
		}
	}
    
    /**
     * Handles a single view, so one mutated drawable is enough and no copy is made.
     */
    public static void setMenuItemClickSelectorStyle(Context context, View view)
	{
    	Drawable drawable = null;
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item_org).mutate();
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
    		break;
    	}
    		
		view.setBackgroundDrawable(drawable);
	}
    
    public static void setEditTextStyle(Context context, EditText ... ets)
	{
    	// Loaded without mutate; only the copies made in the loop are mutated.
    	Drawable drawable = null;
    	
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_edit);
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_edit_org);
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_edit);
    		break;
    	}
    	
    	// The loaded drawable itself is never attached; each field gets its own mutated copy.
    	for(EditText et : ets)
    	{
    		drawable = drawable.getConstantState().newDrawable().mutate();
    		et.setBackgroundDrawable(drawable);
    	}
	}
    
    /**
     * Returns a string resource id chosen by style, not the text itself; callers resolve it with a
     * Context.
     */
    public static int getCurrentStyleStrResId()
    {
    	int strId = R.string.v3_style_blue;
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		strId = R.string.v3_style_blue;
    		break;
    	case STYLE_WARMCOLOR:
    		strId = R.string.v3_style_red;
    		break;
    	default:
    		strId = R.string.v3_style_blue;
    		break;
    	}
    	
    	return strId;
    }
    
    public static void setTextColorStyle(Context context, TextView ... tvs)
    {
    	// The colour is resolved once and applied to every given text view; no views means no
    	// effect.
    	int color = 0;
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		color = context.getResources().getColor(R.color.main_blue);
    		break;
    	case STYLE_WARMCOLOR:
    		color = context.getResources().getColor(R.color.main_orange);
    		break;
    	default:
    		color = context.getResources().getColor(R.color.main_blue);
    		break;
    	}
    	
    	for(TextView tv : tvs)
    	{
    		tv.setTextColor(color);
    	}
    }
    
    public static void setEPlugListImg(Context context, ImageView v)
    {
    	Drawable drawable = null;
    	// All three branches load the same icon, so the current style does not change the result.
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
    		break;
    	}
    	v.setImageDrawable(drawable);
    }
   
    public static void setAirPlugListImg(Context context, ImageView iv)
    {
		Drawable drawable = null;
    	// Unlike the eplug icon, this one does vary: the warm style uses the orange icon.
    	switch(appStyle)
    	{
    	case STYLE_COLDCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
    		break;
    	case STYLE_WARMCOLOR:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon_orange);
    		break;
    	default:
    		drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
    		break;
    	}
    	
		iv.setImageDrawable(drawable);
    }

    public static void setEPlugListRightImg(Context context, Button btn)
    {
    	// Delegates, so both device lists share the same right-hand button background.
    	setAirPlugListRightImg(context, btn);
    }
    
    public static void setAirPlugListRightImg(Context context, Button btn)
    {
    	Drawable drawable = null;
		
    	// Sets the background without mutate, so the drawable may share state with other users of
    	// the same resource.
    	switch(appStyle)
		{
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc_org);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
			break;
		}
    	
    	btn.setBackgroundDrawable(drawable);
    }
}
