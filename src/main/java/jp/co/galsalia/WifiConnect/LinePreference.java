package jp.co.galsalia.WifiConnect;

import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

class LinePreference extends Preference
{
	// --- フィールド ---

	private String text;
	private int gravity;

	// --- コンストラクタ ---

	protected LinePreference()
	{
		super(null);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		// The view is looked up by resource name. When the name resolves to 0, the row's views are
		// left unchanged.
		int id = CustomizeBase.getResourceId("line");
		if (id != 0)
		{
			TextView lineText = (TextView) holder.itemView.findViewById(id);
			lineText.setText(text);
			lineText.setGravity(gravity);
		}
		super.onBindViewHolder(holder);
	}
}
