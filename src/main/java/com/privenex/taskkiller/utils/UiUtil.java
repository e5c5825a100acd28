/*
 * Applies the user's stored theme choice, read from App.settings().getTheme() as light or dark, to
 * activities, contexts and dialogs. It also tints drawables with colors taken from theme
 * attributes. Each tinting path wraps the drawable with DrawableCompat before setting the tint,
 * and the resource-id overloads mutate it as well.
 */
package com.privenex.taskkiller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;

public class UiUtil
{
		public static void closeNotificationBar(Context context)
		{
			// ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system windows such as
			// the notification shade.
			Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(intent);
		}	
		
		public static int getDialogTheme(Context context)
		{
			// The attribute is resolved against the stored-theme context rather than against the
			// caller's own theme.
			return ThemeHelper.getResourceId(UiUtil.getAppThemedContext(context), R.attr.customDialog);
		}
			    
		public static ContextThemeWrapper getAppThemedContext(Context context)
		{
			// Any theme name other than the two known ones leaves the value at 0.
			int theme = 0;
			String themeName = App.settings().getTheme();
			if(themeName.equals("light")){
				theme = R.style.AppTheme_Light;
			}else if(themeName.equals( "dark")){
				theme = R.style.AppTheme_Dark;
			}
			return new ContextThemeWrapper(context,theme);
		}


    public static Drawable setAlpha(Drawable colorDrawable, float alpha)
    {
        // Alpha runs from 0 to 1 and is scaled to 0-255 with truncation, so 0.5 gives 127. The
        // passed drawable is changed in place and then returned.
        colorDrawable.setAlpha((int) (255 * alpha));
        return colorDrawable;
    }

    public static Drawable tintIcon(Drawable drawable, int color)
    {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

	public static Drawable tintIcon(Activity activity, int resId, int color)
	{
		Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, resId));
		// Mutating before tinting keeps the tint from reaching other drawables loaded from the
		// same resource, which otherwise share state.
		DrawableCompat.setTint(drawable.mutate(), color);
		return drawable;
	}

	public static Drawable tintDisabledIcon(Activity activity, int resId)
	{
		int color = ThemeHelper.getColor(activity, R.attr.disabledBtnIconBackground);
		return tintIcon(activity, resId, color);
	}

//*********************************************

	public static Drawable tintSettingIcon(Activity activity, int resId)
	{
		Drawable drawable = ContextCompat.getDrawable(activity, resId).mutate();
		return tintSettingIcon(activity, drawable);
	}

    public static Drawable tintSettingIcon(Activity activity, Drawable drawable)
    {
		int color = ThemeHelper.getColor(activity, R.attr.settingIconTint);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

//*********************************************
	public static Drawable tintIcon(Activity activity, int resId)
	{
		Drawable drawable = ContextCompat.getDrawable(activity, resId).mutate();
		return tintIcon(activity, drawable);
	}

	public static Drawable tintIcon(Activity activity, Drawable drawable)
	{
        int color = ThemeHelper.getColor(activity, R.attr.myIconTint);
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

//*********************************************

	public static void applySettingsTheme(Activity activity){
		// setTheme affects only views created afterwards, so this must run before the activity
		// inflates its layout.
		String themeName = App.settings().getTheme();
		if(themeName.equals("dark")){
			// The dark theme keeps the default settings theme
		}else if(themeName.equals("light")){
			activity.setTheme(R.style.AppTheme_Light_Settings);
		}
	}

	public static int getSettingsTheme(){
		String themeName = App.settings().getTheme();
		// -1 signals no override and is returned for dark and for any unknown name, so callers
		// must check for it before using the value as a style id.
		int theme = -1;
		if(themeName.equals("dark")){
			// The dark theme keeps the default settings theme
		}else if(themeName.equals("light")){
			theme = R.style.AppTheme_Light_Settings;
		}
		return theme;
	}
//*********************************************

	public static void applyTheme(Activity activity){
		// Unlike the settings variant, both known names set a style here; any other name leaves
		// the activity's own theme.
		String themeName = App.settings().getTheme();
		if(themeName.equals("dark")){
			activity.setTheme(R.style.AppTheme_Dark);
		}else if(themeName.equals("light")){
			activity.setTheme(R.style.AppTheme_Light);
		}
	}

	public static int getActivityTheme(){
		String themeName = App.settings().getTheme();
		// Only light yields a style id; every other name, dark included, returns -1.
		int theme = -1;
		if(themeName.equals("dark")){
			// The dark theme keeps the default activity theme
		}else if(themeName.equals("light")){
			theme = R.style.AppTheme_Light;
		}
		return theme;
	}
}
