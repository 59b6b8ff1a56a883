/*
 * Checks a preference value as a mail address on top of the shared checks. validateText wraps the
 * caller's validator and lets the base class run first. Only when that passes does it apply the
 * pattern in isMailAddress, setting a gray error on the field and reporting false when the text
 * does not match.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * メールアドレス向けのEditTextPreference
 * <p>
 * 入力値の妥当性のチェックを行う
 *
 * @see MyEditTextPreference
 */
public class MyEditMailTextPreference extends MyEditTextPreference
{

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 * @param attrs   属性のセット
	 */
	public MyEditMailTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * メールアドレスのチェック
	 *
	 * @param mailInst   自身のインスタンス
	 * @param strAddress メールアドレス
	 * @return 入力値が正しい場合はtrue
	 */
	static boolean validateMail(MyEditMailTextPreference mailInst, String strAddress)
	{
		return mailInst.isMailAddress(strAddress);
	}

	/**
	 * メールアドレスのチェック
	 *
	 * @param strAddress メールアドレス
	 * @return 入力値が正しい場合はtrue
	 */
	private boolean isMailAddress(String strAddress)
	{
		// Accepts text with exactly one @ and at least one listed character on each side, since @
		// is in neither class. "\\+-\\/" is a range from + to /, so "a.b@c" passes while "@c" and
		// "a@b@c" fail.
		String regex = "^[a-zA-Z0-9 \\!\\#\\$\\%\\&\\'\\*\\+-\\/" +
				"\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@[a-zA-Z0-9 \\!\\#" +
				"\\$\\%\\&\\'\\*\\+-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+$";
		return strAddress.matches(regex);
	}

	// 入力値のチェックを行う
	@Override
	protected void validateText(EditText editText,
	                            final MyEditTextPreferenceDialogFragmentCompat.validateValue inValidator)
	{
		super.validateText(editText, new MyEditTextPreferenceDialogFragmentCompat.validateValue()
		{
			@Override
			public void onValidated(boolean bValid)
			{
				// 妥当でないならそのまま結果を返す
				if (!bValid)
				{
					// A base failure, such as an empty field, has already set its own error, so it
					// is passed through unchanged.
					inValidator.onValidated(bValid);
					return;
				}

				if (editText != null)
				{
					String editTextValue = editText.getText().toString();
					if (editTextValue.length() > 0)
					{
						if (!validateMail(MyEditMailTextPreference.this, editTextValue))
						{
							String message = CustomizeBase.getStringResource("error_input_mail_error");
							ForegroundColorSpan fgcsGray = new ForegroundColorSpan(Color.GRAY);
							SpannableStringBuilder ssbError =
									new SpannableStringBuilder(message);
							ssbError.setSpan(fgcsGray, 0, message.length(), 0);
							editText.setError(ssbError);
							inValidator.onValidated(false);
							return;
						}
					}
				}

				// Reached when the base check passed and the pattern matched, or when there is no
				// field to read.
				inValidator.onValidated(true);
			}

			@Override
			public void cancel()
			{
				inValidator.cancel();
			}
		});
	}
}
