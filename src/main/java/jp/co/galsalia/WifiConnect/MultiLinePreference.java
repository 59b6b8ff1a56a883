/*
 * After the base binding, walks the row's view tree recursively. Each TextView gets wrap_content
 * height, single-line mode turned off and no ellipsis, so the title and summary can wrap fully.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Multiline preference make title and summary to go multiline
 */
public class MultiLinePreference extends Preference
{

	public MultiLinePreference(Context context)
	{
		this(context, null);
	}

	public MultiLinePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void makeMultiline(View view)
	{
		// Groups are recursed into, and only leaf TextViews are changed.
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
			android.view.ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
			// Layout params are set again only when the height differs, so no extra layout request
			// is made.
			if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv.setLayoutParams(layoutParams);
			}
			tv.setSingleLine(false);
			tv.setEllipsize(null);
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);

		// Runs after super so the views already hold their bound text.
		makeMultiline(holder.itemView);
	}
}
