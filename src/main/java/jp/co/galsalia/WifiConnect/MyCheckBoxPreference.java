/*
 * After the base binding, walks the checkbox row's view tree recursively. Each TextView has
 * single-line mode and ellipsizing turned off, but unlike MultiLinePreference its layout height is
 * left unchanged.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * タイトルと概要を複数行で表示するCheckBoxPreference
 */
public class MyCheckBoxPreference extends CheckBoxPreference
{
    public MyCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
	private void makeMultiline(View view)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = ((ViewGroup) view);

			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				View child = group.getChildAt(i);
				makeMultiline(child);
			}
		}
		else if (view instanceof TextView)
		{
			TextView tv = ((TextView) view);
			tv.setSingleLine(false);
			tv.setEllipsize(null);
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);

		// Runs after super so the base class has already set up the row's views.
		makeMultiline(holder.itemView);
	}
}
