/*
 * A preference row that shows one line of text. The constructor reads android:gravity and
 * android:text from the XML element. On bind, these are applied to the TextView whose id
 * CustomizeBase.getResourceId finds for "line".
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class LinePreference extends Preference
{
	// --- フィールド ---

	private String text;
	private int gravity;

	// --- コンストラクタ ---

	public LinePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// android:gravity and android:text of the XML element, in ascending attribute id order.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity, android.R.attr.text });
		// Gravity defaults to NO_GRAVITY, and text is null when the attribute is absent.
		gravity = a.getInt(0, Gravity.NO_GRAVITY);
		text = a.getString(1);
		a.recycle();
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		int id = CustomizeBase.getResourceId("line");
		// An id of 0 means no "line" resource was found, and the row is left as it is.
		if (id != 0)
		{
			TextView lineText = (TextView) holder.itemView.findViewById(id);
			lineText.setText(text);
			lineText.setGravity(gravity);
		}
		// The base binding runs after the text and gravity are set.
		super.onBindViewHolder(holder);
	}
}
