/*
 * Preference category with no behavior of its own; its constructor and onAttached only pass
 * through to PreferenceCategory.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * カスタムPreferenceCategory
 */
public class MyPreferenceCategory extends PreferenceCategory
{

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 * @param attrs 属性のセット
     */
	public MyPreferenceCategory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onAttached() {
		super.onAttached();
	}
}
