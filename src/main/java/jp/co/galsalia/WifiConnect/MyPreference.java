package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 *
 * カスタムプリファレンス
 *
 */

public class MyPreference extends Preference
{

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 * @param attrs 属性セット
	 */
	public MyPreference(Context context, AttributeSet attrs)
	{
		// The two-argument constructor is the one XML inflation calls.
		super(context, attrs);
	}

}
