/*
 * Hosts preference screens in android.R.id.content. When a preference names a fragment, that
 * fragment replaces the shown one, goes on the back stack, and the preference title becomes the
 * activity title. The title read in onCreate is restored once the back stack empties.
 * setPendingAction stores one Runnable that onPostResume runs and clears, and a later call made
 * before that replaces the earlier one.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * プリファレンス表示を行うアクティビティ
 *
 */
public abstract class MyPreferenceActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
	/**
	 * onPostResumeで一度だけ実行する処理
	 */
	private Runnable pendingAction = null;

	/**
	 * 画面遷移
	 *
	 * @param pref 選択されたプリファレンス
	 * @param addToBackStack バックスタックに加える場合はtrue
     */
	private void showPreferenceFragment(Preference pref, boolean addToBackStack)
	{
		showFragment(pref.getFragment(), addToBackStack);
	}

	/**
	 * 画面遷移(androidx対応のfragment用)
	 *
	 * @param className クラス名
	 * @param addToBackStack バックスタックに加える場合はtrue
	 */
	private void showFragment(String className, boolean addToBackStack)
	{
		// className must name a Fragment subclass with a public no-argument constructor, as
		// Fragment.instantiate requires.
		Fragment fragment = Fragment.instantiate(this, className);

		FragmentManager fmgr = getSupportFragmentManager();

		final FragmentTransaction fragmentTransaction = fmgr.beginTransaction();

		if (addToBackStack)
			fragmentTransaction.addToBackStack(null);

		// replace removes the current fragment from the container, so with addToBackStack false
		// the previous screen cannot be returned to with Back.
		fragmentTransaction.replace(android.R.id.content, fragment);

		fragmentTransaction.commit();
	}

	/**
	 * このアクティビティのonPostResumeが呼ばれた時点で実行したいメソッドをセットします。
	 * 実行後、セットしたメソッドはクリアされます。
	 *
	 * @param r 実行したいメソッド
	 */
	void setPendingAction(Runnable r)
	{
		pendingAction = r;
	}

	/**
	 * 画面遷移
	 * @param clazz 遷移先
	 * @param addToBackStack バックスタックに加える場合はtrue
     */
	void showFragmentClass(Class clazz, boolean addToBackStack)
	{
		showFragment(clazz.getName(), addToBackStack);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * オーバライド
	 *
	 * @param savedInstanceState セーブインスタンスステート
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read before any screen changes the title, so this is the activity's own title.
		final String title = getTitle().toString();

		// バックスタックが空になったら元のタイトルに戻す
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				if (getSupportFragmentManager().getBackStackEntryCount() <= 0)
				{
					setTitle(title);
				}
			}
		});
	}

	@Override
	public void onPostResume()
	{
		super.onPostResume();
		if ( pendingAction != null )
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref)
	{
		if (pref != null)
		{
			showPreferenceFragment(pref, true);
			setTitle(pref.getTitle());
			// Returning true tells PreferenceFragmentCompat the navigation was handled here.
			return true;
		}
		else
			return false;
	}
}
