/*
 * Base for the app's preference screens. onCreatePreferences stores the hosting activity and
 * initializes CustomizeBase with it. The service, intent and finish helpers all go through that
 * stored activity, so subclasses must call it before using them. Dialogs for any
 * EditTextPreference are replaced by MyEditTextPreferenceDialogFragmentCompat, shown under a fixed
 * tag that also blocks a second dialog while one is open.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * プリファレンス表示のためのアプリケーションベースクラス
 *
 */
public abstract class MyPreferenceFragment extends PreferenceFragmentCompat
{
    /**
     * アクティビティ
     */
    private FragmentActivity activity;

    /**
     * ダイアログ表示
     *
     * @param f    フレグメント
     * @param tag　タグ
     */
    private void showDialogFragment(Fragment f, String tag)
    {
        showDialogFragmentWithArgs(f, tag, null);
    }

    /**
     * ダイアログ表示
     *
     * @param f      フレグメント
     * @param key    プリファレンスのキー
     * @param args   引数
     */
    private void showDialogFragmentWithArgs(Fragment f, String key, Bundle args)
    {
        // No dialog is shown when the fragment is not attached to a manager.
        FragmentManager fmanager = getFragmentManager();
        if (fmanager == null)
        {
            return;
        }

        if (args == null)
            args = new Bundle(1);

        // The arguments set by createWithKey are replaced here by a Bundle holding the same key
        // under "key".
        args.putString("key", key);
        f.setArguments(args);
        // The dialog finds its preference through this target fragment.
        f.setTargetFragment(this, 0);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(fmanager, "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            fmanager.beginTransaction().add(f, "android.support.v7.preference.PreferenceFragment.DIALOG").commit();
        }
    }

    /**
     * 接続設定画面の追加
     *
     * @param type ログインタイプ
     */
    void addLoginPreferences(WLANControl.LoginType type)
    {
        // The resource is added before the checks below, so its preferences stay even when no
        // template with an intent is found.
        addPreferencesFromResource(R.xml.b);

        Preference prefTemplate = findPreference("template");

        if (prefTemplate == null)
            return;

        Intent it = prefTemplate.getIntent();
        if (it == null)
            return;

        final String strProviderKey = CustomizeBase.getProviderKey(type);
        final String strDisplayName = CustomizeBase.getDisplayName(type);
        // The template is rekeyed per login type; a display name "X" gives the title "X設定" and the
        // intent data "X".
        prefTemplate.setKey(strProviderKey);
        prefTemplate.setTitle(strDisplayName + "設定");

        it.setData(Uri.parse(strDisplayName));
    }

    /**
     * リソース名からXMLリソースを探し、Preferenceに追加する。
     * 見つからない場合はログを出力する。
     *
     * @param rname リソース名
     */
    void addPreferencesFromResourceName(String rname)
    {
        int res = getResources().getIdentifier(rname,
                "xml", WifiConnectApp.getAppPackageName());
        // getIdentifier returns 0 for an unknown name, which is logged instead of passed on.
        if (res == 0)
            DebugLog.error(this, "addPreferencesFromResource(),res not found name=" + rname);
        else
            addPreferencesFromResource(res);
    }

    /**
     * サービスにバインドする
     *
     * @param it      インテント
     * @param mc      サービスとの接続
     * @param binding サービスでバインドするフラグ
     * @return バインドに成功した場合、true
     */
    boolean bindActivityService(Intent it, ServiceConnection mc, int binding)
    {
        // Bound through the activity, so unbindActivityService must later be given the same
        // connection.
        return activity.bindService(it, mc, binding);
    }

    /**
     * アクティビティを終了する
     */
    void finishActivity()
    {
        activity.finish();
    }

    /**
     * アクティビティからのインテントを取得
     *
     * @return インテント
     */
    Intent getActivityIntent()
    {
        return activity.getIntent();
    }

    /**
     * アプリケーションのパッケージマネジャインスタンスを取得する
     *
     * @return パッケージマネージャー
     */
    PackageManager getAppPackageManager()
    {
        return WifiConnectApp.getAppContext().getPackageManager();
    }

    /**
     * 指定したサービスをシャットダウン
     *
     * @param it インテント
     * @return 取り消された場合はtrue
     */
    boolean stopActivityService(Intent it)
    {
        return activity.stopService(it);
    }

    /**
     * サービスをアンバインド
     *
     * @param mc アンバインドするServiceConnection
     */
    void unbindActivityService(ServiceConnection mc)
    {
        activity.unbindService(mc);
    }

    /**
     * プリファレンスを初期化する
     *
     * @param savedInstanceState Bundle
     * @param rootKey            キー
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        activity = getActivity();
        // アクティビティを元にカスタマイズ設定を初期化
        CustomizeBase.initialize(activity);
    }

    /**
     * 画面の表示更新
     * <p>
     * オーバライド
     * プリファレンスがEditTextPreference だった場合、独自のダイアログを作成する
     * </p>
     * @param preference プリファレンス
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        // check if dialog is already showing
        if (getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") != null)
        {
            // A dialog under the shared tag is already open, so the new request is dropped.
            return;
        }

        DialogFragment f = null;
        if (preference instanceof EditTextPreference)
            f = MyEditTextPreferenceDialogFragmentCompat.createWithKey(preference.getKey());

        // Other preference types fall back to the library's default dialogs.
        if (f != null)
            showDialogFragment(f, preference.getKey());
        else
            super.onDisplayPreferenceDialog(preference);

    }

    /**
     * アクティビティ起動
     *
     * @param intent 　インテント
     * @param requestCode リクエストコード
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Started from the activity, so the result is delivered to the activity's onActivityResult
        // rather than to this fragment's.
        activity.startActivityForResult(intent, requestCode, null);
    }
}
