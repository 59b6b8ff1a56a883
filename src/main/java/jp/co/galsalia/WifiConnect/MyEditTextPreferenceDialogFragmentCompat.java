/*
 * Dialog for MyEditTextPreference that shows the preference's own EditText instead of a freshly
 * inflated one and holds back the OK action until validation finishes. onBindDialogView loads the
 * decrypted value and moves the field into the layout in place of the view with android.R.id.edit.
 * onResume replaces the OK button's listener, so the preference's validateText decides whether the
 * dialog closes. After a valid result, onDialogClosed writes the field text, ciphertext for
 * passwords, through the change listener and setText.
 */
package jp.co.galsalia.WifiConnect;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * EditTextPreference用のダイアログフレグメント
 * OKボタン押下時に入力データの妥当性チェックを行う
 * 独自のDialogを表示するため、EditTextの設定、イベントを独自に実装する
 */
public class MyEditTextPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat
		implements View.OnClickListener
{
	/**
	 * 入力エリア
	 */
	private EditText editText;

	/**
	 * Show/Hideボタン
	 */
	private CheckBox checkBox = null;

	/**
	 * バリデーションインタフェース
	 */
	interface validateValue
	{
		/**
		 * 妥当性のチェックの結果
		 *
		 * @param valid 入力値に問題がなければ true
		 */
		void onValidated(boolean valid);

		/**
		 * 入力がキャンセルされた
		 */
		void cancel();
	}

	/**
	 * 対応するPreferenceを取り出す
	 *
	 * @return MyEditTextPreference
	 */
	private MyEditTextPreference getEditPreference()
	{
		// Requires the target preference to be a MyEditTextPreference, since the cast fails for
		// any other type.
		return (MyEditTextPreference) getPreference();
	}

	/**
	 * コンストラクタ
	 *
	 * @param key EditTextPreference のキー
	 * @return EditTextPreferenceDialogFragmentCompat
	 */
	public static MyEditTextPreferenceDialogFragmentCompat createWithKey(String key)
	{
		final MyEditTextPreferenceDialogFragmentCompat fragment =
				new MyEditTextPreferenceDialogFragmentCompat();
		final Bundle b = new Bundle(1);
		// ARG_KEY is the argument PreferenceDialogFragmentCompat uses to look the preference up
		// through its target fragment.
		b.putString(ARG_KEY, key);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * EditText をレイアウトに追加する
	 *
	 * @param container コンテナ
	 * @param et        EditText
	 */
	private void attachEditText(View container, EditText et)
	{
		final View editContainer = container.findViewById(android.R.id.edit);

		if (editContainer == null)
			return;

		final ViewGroup oldEditContainerParent = (ViewGroup) editContainer.getParent();

		if (oldEditContainerParent != null)
		{
			// The placeholder is removed and the shared field is put in its place in the same
			// parent; when no view has that id, the field is not attached.
			oldEditContainerParent.removeView(editContainer);

			oldEditContainerParent.addView(et, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * パスワードの表示、非表示を設定する
	 *
	 * @param stateVisible パスワードを表示する場合は true
	 */
	private void setPasswordVisible(boolean stateVisible)
	{
		int type = editText.getInputType();

		// チェックボックスがある場合のみ切り替える
		if (checkBox != null)
		{
			int iSelection = editText.getSelectionEnd();
			if (stateVisible)
			{
				type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				editText.setInputType(type);
			}
			else
			{
				// Clearing the visible-password bits and setting the password variation turns 0x91
				// back into 0x81. The cursor read before the change is then put back, or moved to
				// the end when none was set.
				type &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
				editText.setInputType(type);
			}
			if (iSelection < 0)
				iSelection = editText.getText().toString().length();
			editText.setSelection(iSelection);
		}
	}

	@Override
	protected boolean needInputMethod()
	{
		// We want the input method to show, if possible, when dialog is displayed
		return true;
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		editText = getEditPreference().getEditText();
		// getText returns the decrypted value, so the user edits plain text even for a stored
		// password.
		editText.setText(getEditPreference().getText());

		// 選択範囲を設定
		CharSequence text = editText.getText();
		if (text != null)
			editText.setSelection(text.length(), text.length());

		ViewParent oldParent = editText.getParent();
		// The field outlives each dialog, so it is detached from the previous dialog's layout
		// before being attached to this one.
		if (oldParent != view)
		{
			if (oldParent != null)
				((ViewGroup) oldParent).removeView(editText);

			attachEditText(view, editText);
		}
	}

	/**
	 * ダイアログを閉じた際、OKの場合は入力値を保存する
	 *
	 * @param positiveResult 入力エリアのOK,Cancelの区別
	 */
	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		// Only acts when checkBox is set.
		setPasswordVisible(false);

		if (positiveResult)
		{
			String value = editText.getText().toString();
			// The value is stored only when the change listener accepts it.
			if (getEditPreference().callChangeListener(value))
				getEditPreference().setText(value);
		}
	}

	@Override
	public void onClick(View v)
	{
		// 何もしない
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final AlertDialog dialog = (AlertDialog) this.getDialog();
		if (dialog != null)
		{
			// Replacing the default listener keeps the dialog open on OK; it closes only from the
			// validator callbacks below.
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

			// OKボタン押下時は入力値を検証してからダイアログを閉じる
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					getEditPreferenceOf(MyEditTextPreferenceDialogFragmentCompat.this)
							.validateText(getEditText(MyEditTextPreferenceDialogFragmentCompat.this),
									new validateValue()
									{
										@Override
										public void onValidated(boolean valid)
										{
											if (valid)
											{
												// Records the positive button as clicked, so the
												// dismiss below reaches onDialogClosed with true.
												MyEditTextPreferenceDialogFragmentCompat.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
												dialog.dismiss();
											}
										}

										@Override
										public void cancel()
										{
											// Cancelling closes the dialog with a negative result,
											// so nothing is saved.
											dialog.cancel();
										}
									});

				}
			});
		}
	}

	/**
	 * Preference クラスを取得する
	 *
	 * @param inst ダイアログフレグメント
	 * @return MyEditTextPreference
	 */
	static MyEditTextPreference getEditPreferenceOf(final MyEditTextPreferenceDialogFragmentCompat inst)
	{
		return inst.getEditPreference();
	}

	/**
	 * Preference の内、EditTextを取得する
	 *
	 * @param inst ダイアログフレグメント
	 * @return EditText
	 */
	static EditText getEditText(final MyEditTextPreferenceDialogFragmentCompat inst)
	{
		return inst.editText;
	}

}
