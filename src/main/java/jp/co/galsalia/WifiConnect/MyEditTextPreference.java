/*
 * Preference that owns one EditText for its whole life and hands it to the dialog fragment each
 * time the dialog opens. validateText runs when OK is pressed: it rejects empty input and asks for
 * confirmation when the text holds multi-byte characters. For a password input type it also
 * replaces the field's text with CryptUtil ciphertext before reporting success. The dialog then
 * stores that field text through setText, so the persisted value is ciphertext, and getText
 * decrypts it again for reading.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * データ入力機能を利用するPreference
 * <p>
 * 入力値の妥当性のチェックを行い、パスワードの場合は暗号化して保存する
 *
 * @see androidx.preference.EditTextPreference
 */
public class MyEditTextPreference extends EditTextPreference
{
	/**
	 * EditTextのインスタンス
	 */
	private final EditText editText;
	/**
	 * アプリケーションコンテキスト
	 */
	private Context context = null;
	/**
	 * 本来のサマリ
	 */
	private String originalSummary = null;

	/**
	 * パスワードのフィールドか？
	 */
	private boolean isPasswordField = false;

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 */
	@SuppressWarnings("unused")
	public MyEditTextPreference(Context context)
	{
		this(context, null);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 * @param attrs   属性セット
	 */
	@SuppressWarnings("unused")
	public MyEditTextPreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, androidx.preference.R.attr.editTextPreferenceStyle);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context      アプリケーションコンテキスト
	 * @param attrs        属性セット
	 * @param defStyleAttr スタイル上の属性
	 */
	@SuppressWarnings("unused")
	public MyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context      アプリケーションコンテキスト
	 * @param attrs        属性セット
	 * @param defStyleAttr スタイル上の属性
	 * @param defStyleRes  スタイルリソースID
	 */
	public MyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		// Passing attrs lets android:inputType and similar attributes from the preference XML
		// apply to this field.
		editText = new AppCompatEditText(context, attrs);

		// When creating the dialog, the id is set in the view.
		editText.setId(android.R.id.edit);

		isPasswordField = isPasswordVariation(editText.getInputType());
		this.context = context;

		// Keeps the XML summary so setSummary can fall back to it when given an empty one.
		if (getSummary() != null)
			originalSummary = getSummary().toString();
	}

	/**
	 * パスワードの入力エリアなのか？
	 *
	 * @param inputType 入力タイプ
	 * @return パスワード入力エリアの場合はtrue
	 */
	static boolean isPasswordInputType(final int inputType)
	{
		return isPasswordVariation(inputType);
	}

	/**
	 * パスワードの入力エリアなのか？
	 *
	 * @param inputType 入力タイプ
	 * @return パスワード入力エリアの場合はtrue
	 */
	private static boolean isPasswordVariation(final int inputType)
	{
		// Keeps only the class and variation bits and requires the text class with the hidden
		// password variation. textPassword (0x81) matches, while textVisiblePassword (0x91) does
		// not because its variation is 0x90.
		return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * 入力値のチェックを行う
	 *
	 * @param editText   入力エリア
	 * @param inValidator バリデート関数
	 */
	void validateText(final EditText editText, final MyEditTextPreferenceDialogFragmentCompat.validateValue inValidator)
	{
		String strInputValue = editText.getText().toString();
		if (strInputValue.length() <= 0)
		{
			// Empty input shows a gray error on the field and reports false, which leaves the
			// dialog open.
			String message = this.getContext().getString(R.string.c);
			ForegroundColorSpan fgspan = new ForegroundColorSpan(Color.GRAY);
			SpannableStringBuilder ssb = new SpannableStringBuilder(message);
			ssb.setSpan(fgspan, 0, message.length(), 0);
			editText.setError(ssb);
			inValidator.onValidated(false);
			return;
		}

		// バイト数が文字数より多い場合は2バイト文字が存在する
		if (strInputValue.getBytes().length > strInputValue.length())
		{
			// 2バイト文字が存在したらアラート表示
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			// Reached when the default-charset byte count exceeds the char count, e.g. "aあ" is 2
			// chars but 4 bytes in UTF-8. The result is reported only from one of the two buttons,
			// so validation finishes asynchronously.
			builder.setMessage(R.string.p1);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// パスワードは暗号化してEditTextに設定する
							if (isPasswordInputType(editText.getInputType()))
							{
								String strPassword = editText.getText().toString();
								if (strPassword.length() <= 0)
									editText.setText("");
								else
								{
									final String key = "CRYPT_KEY_PLACEHOLDER";
									String strEncryptedPassword = CryptUtil.encryptWithKey(strPassword, key);
									// Hidden so the ciphertext is not shown in the field while the
									// dialog closes; onClick makes it visible again on the next
									// open.
									editText.setVisibility(View.INVISIBLE);
									editText.setText(strEncryptedPassword);
								}
							}
							inValidator.onValidated(true);
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Cancel goes to the validator's cancel path, which the dialog
							// fragment turns into closing the dialog without saving.
							inValidator.cancel();
						}
					});
			builder.create().show();
		}
		else
		{
			// パスワードは暗号化してEditTextに設定する
			if (isPasswordVariation(editText.getInputType()))
			{
				if (strInputValue.length() <= 0)
					editText.setText("");
				else
				{
					final String key = "CRYPT_KEY_PLACEHOLDER";
					String strEncryptedPassword = CryptUtil.encryptWithKey(strInputValue, key);
					editText.setVisibility(View.INVISIBLE);
					editText.setText(strEncryptedPassword);
				}
			}
			// 2バイト文字なし
			inValidator.onValidated(true);
		}
	}

	/**
	 * 内部に所有するEditTextを取得する
	 *
	 * @return EditText
	 */
	public EditText getEditText()
	{
		return editText;
	}

	// 暗号化された文字列を復号してリターンする
	@Override
	public String getText()
	{
		String strResult = super.getText();
		TextView tv = getEditText();
		if (tv != null)
		{
			if ((strResult != null) && (strResult.length() > 0))
			{
				if (isPasswordVariation(tv.getInputType()))
				{
					final String key = "CRYPT_KEY_PLACEHOLDER";
					// A value that fails to decrypt comes back as null and is read as an empty
					// string.
					strResult = CryptUtil.decryptWithKey(strResult, key);
					if (strResult == null)
						strResult = "";
				}
			}
		}
		return strResult;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);
	}

	@Override
	protected void onClick()
	{
		super.onClick();

		EditText editText = getEditText();
		if (editText != null)
		{
			// Clears any error left from the previous dialog and undoes the hiding done after
			// encryption, because the same EditText is reused.
			editText.setError(null);
			editText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSummary(CharSequence summary)
	{
		// The first summary set becomes the fallback when none came from XML; after that, an empty
		// or null summary is replaced by the fallback.
		if (originalSummary == null)
			originalSummary = summary.toString();
		else if (TextUtils.isEmpty(summary))
			summary = originalSummary;

		super.setSummary(summary);
	}

	@Override
	public void setText(String text)
	{
		// The stored form (ciphertext for a password) is read before super.setText overwrites it,
		// so listeners fire only on a change.
		String oldText = super.getText();

		// Keeps the owned field in step with the stored value, though onBindDialogView reloads it
		// from getText on the next open.
		getEditText().setText(text);

		super.setText(text);

		if (!TextUtils.equals(text, oldText))
		{
			// Runs whenever the stored form changes. The dialog fragment has already asked
			// callChangeListener before calling setText, and the result of this second call is not
			// checked.
			callChangeListener(text);
			notifyChanged();
		}
	}
}
