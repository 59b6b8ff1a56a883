/*
 * Reads control keywords from HTML comments and collects form data into two shared collections.
 * analyze looks for "AuthResult OK/Fail" or "AuthCommand Autosubmit/Manualsubmit formId" in
 * comments. For a command, it parses the form after the first comment into formFields, holding the
 * form tag attributes, and inputFields, holding one attribute map per input. findFormByField
 * instead walks every form of a given HTML string and keeps the first whose attribute equals a
 * given value. Both methods clear and refill the same collections, which the getters return
 * directly.
 */
package jp.co.galsalia.WifiConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// --- HTMLAnalyzerクラス ---

class HTMLAnalyzer
{
	// --- フィールド ---

	private final String html;
	/**
	 * Used by analyze to find tag positions without regard to case. Those positions are then
	 * applied to html when the form is cut out.
	 */
	private final String lowerHtml;
	private int authResult;
	/**
	 * Keys are attribute names and values are the attribute values with their surrounding quotes
	 * removed.
	 */
	private final HashMap formFields;
	/**
	 * Each element is a HashMap of one input tag's attribute names and values.
	 */
	private final ArrayList inputFields;
	/**
	 * Static, so every HTMLAnalyzer shares it. findFormByField advances through it one form per
	 * extractBetween call.
	 */
	private static String remainingHtml;

	// --- コンストラクタ ---
	
	public HTMLAnalyzer(String html)
	{
		this.html = html;
		this.lowerHtml = html.toLowerCase(Locale.US);
		this.authResult = 0;

		this.formFields = new HashMap();
		this.inputFields = new ArrayList();
	}
	
	// --- privateメソッド ---

	/**
	 * 文字列に含まれる文字列の前後部分に挟まれた文字列を取得します
	 * @param text 解析するテキスト
	 * @param prevString 前部分の文字列
	 * @param postString 後部分の文字列
 	 *
 	 * @note 前後の文字列が挟む部分の文字列がNULLの場合が ""であるのか判定が出来ない
 	 *
	 * @return NULL:異常 文字列:前部分の文字列と後部分の文字列に挟まれたテキスト
	 */
	private static String extractBetween(String text, String prevString, String postString)
	{
		int position1, position2 = 0;

		// Null arguments leave remainingHtml as the text and report no match.
		if (text == null || prevString == null || postString == null)
		{
			remainingHtml = text;
			return null;
		}

		// Matching ignores case, but the returned text keeps its original case. Example: "a<FORM
		// x>b</form>c" with "<form " and "</form>" returns "x>b" and leaves "c" in remainingHtml.
		position1 = text.toLowerCase(Locale.US).indexOf(prevString.toLowerCase(Locale.US));
		if (position1 > -1)
		{
			position2 = text.toLowerCase(Locale.US).indexOf(postString.toLowerCase(Locale.US), position1);
			if (position2 > -1)
			{
				remainingHtml = text.substring(position2 + postString.length());
				return text.substring(position1 + prevString.length(), position2);
			}
		}

		// On no match the whole text remains, which ends the caller's loop through the null
		// return.
		remainingHtml = text;
		return null;
	}

	/**
	 * HTMLのコメントタグの中の文字列配列を返す
	 *
	 * @return NULL:異常 変数:HTMLのコメントタグの中の文字列配列
	 */
	private ArrayList extractComments()
	{
		// Piece 0 lies before the first comment and is skipped, as is any piece with no "-->".
		// Example: "a<!--x-->b<!--y" gives ["x"]. Returns null when the page has no "<!--".
		String[] s = html.split("<!--");
		if (s != null && s.length >= 2)
		{
			ArrayList l = new ArrayList();

			for (int n = 1; n < s.length; n++)
			{
				String t = s[n];
				int pos = t.indexOf("-->");
				if (pos >= 0)
				{
					String comment = t.substring(0, pos);
					l.add(comment);
				}
			}

			return l;
		}
		return null;
	}

	/**
	 * HTMLからformタグの中の入力制御要素一覧を取得する
	 *
	 * @return false:見つからなかった true:成功
	 */
	private boolean parseFormWithId(String html, String resultId)
	{
		String lower = html.toLowerCase(Locale.US);
		String target;
		int pos, pos2;

		// The caller passes text that starts at the form tag. The "<form" token has no '=', so it
		// adds nothing.
		pos = lower.indexOf("<form ");
		pos2 = lower.indexOf(">", pos + 6);
		target = html.substring(pos, pos2);
		String[] s = target.split(" ");
		if (s == null || s.length == 0) return false;
		for (String t : s)
		{
			int n = t.indexOf("=");
			if (n >= 0)
			{
				String key = t.substring(0, n);
				String value = t.substring(n + 1);
				if (value.startsWith("\"")) value = value.substring(1);
				if (value.endsWith("\"")) value = value.substring(0, value.length() - 1);
				formFields.put(key, value);
			}
		}

		// Attribute keys keep their case, so only a lowercase "id" attribute is found here.
		String id = (String)formFields.get("id");
		if (id == null || !id.equals(resultId))
		{
			// Clearing on a mismatch ensures no partial form data is left behind.
			formFields.clear();
			inputFields.clear();
			return false;
		}

		// すべての入力制御要素を取得
		while ((pos = lower.indexOf("<input ", pos2)) > -1)
		{
			pos2 = lower.indexOf(">", pos);
			if (pos2 < 0) break;
			target = html.substring(pos + 7, pos2);
			s = target.split(" ");
			if (s == null || s.length == 0) continue;
			HashMap attributes = new HashMap();
			for (String t : s)
			{
				int n = t.indexOf("=");
				if (n >= 0)
				{
					String key = t.substring(0, n);
					String value = t.substring(n + 1);
					if (value.startsWith("\"")) value = value.substring(1);
					if (value.endsWith("\"")) value = value.substring(0, value.length() - 1);
					attributes.put(key, value);
				}
			}
			// Inputs with no name=value token are left out.
			if (attributes.size() > 0)
				inputFields.add(attributes);
		}
		return true;
	}
	
	// --- publicメソッド ---

	/**
	 * 評価ページの結果を返す
	 *
	 * @return 0:未確認 1:正常終了 2:異常終了 3:自動送信 4:手動送信
	 */
	public int analyzeType()
	{
		return analyze(false);
	}

	/**
	 * HTMLから評価ページの結果を取得する
	 * @param fullAnalyze: true=成功していも評価解析を行う
	 *
	 * @return 0:未確認 1:正常終了 2:異常終了 3:自動送信 4:手動送信
	 */
	public int analyze(boolean fullAnalyze)
	{
		int n, m, pos, pos2;
		String formId = "";
		// Every call starts from 0 and from empty form collections, so results never carry over
		// between calls.
		this.authResult = 0;
		formFields.clear();
		inputFields.clear();
		
		ArrayList l = extractComments();
		// A page with no comments gives 0.
		if (l == null || l.size() == 0) return authResult;

		// コメント内の「AuthResult OK/Fail」と「AuthCommand Autosubmit/Manualsubmit フォームID」を探す
		boolean keyword1, keyword2;
		// Example: "<!-- AuthCommand Autosubmit loginForm -->" gives 3 with formId = "loginForm", and
		// "<!-- AuthResult OK -->" gives 1. Keywords are case-sensitive, fullAnalyze ignores
		// AuthResult, and the first comment yielding a result ends the search.
		for (m = 0; m < l.size(); m++)
		{
			String[] t = ((String)l.get(m)).split(" ");
			keyword1 = false;
			keyword2 = false;
			if (t != null && t.length != 0)
			{
				for (n = 0; n < t.length; n++)
				{
					String u = t[n];
					if (keyword1 && !fullAnalyze)
					{
						if (u.equals("OK")) { this.authResult = 1; break; }
						if (u.equals("Fail")) { this.authResult = 2; break; }
						// Any other token after AuthResult cancels the match, including an empty
						// token from a double space.
						keyword1 = false;
					}
					else if (keyword2)
					{
						if (this.authResult != 0)
						{
							// Empty tokens from repeated spaces are passed over. If no form id
							// follows the command, formId stays empty.
							if (u.length() > 0) { formId = u; break; }
						}
						else if (u.equals("Autosubmit")) this.authResult = 3;
						else if (u.equals("Manualsubmit")) this.authResult = 4;
						else keyword2 = false;
					}
					else if (u.length() != 0)
					{
						if (u.equals("AuthResult") && !fullAnalyze) keyword1 = true;
						else if (u.equals("AuthCommand")) keyword2 = true;
					}
				}
			}
			// Once a comment yields a result, later comments are not read. A command with no
			// following form id still gives 3 or 4, with an empty formId.
			if (this.authResult != 0) break;
		}

		if ((this.authResult == 3 || this.authResult == 4))
		{
			// The form used is the first one after the end of the first comment. Its id must equal
			// formId, otherwise the result drops back to 0.
			pos = lowerHtml.indexOf("<!--");
			if (pos < 0) { this.authResult = 0; return this.authResult; }
			pos = lowerHtml.indexOf("-->", pos);
			if (pos < 0) { this.authResult = 0; return this.authResult; }
			pos = lowerHtml.indexOf("<form ", pos);
			if (pos < 0) { this.authResult = 0; return this.authResult; }
			pos2 = lowerHtml.indexOf("</form>", pos);
			if (pos2 < 0) { this.authResult = 0; return this.authResult; }
			// Adding 7 keeps "</form>" in the text. parseFormWithId then requires the form's id to
			// equal formId.
			if (!parseFormWithId(html.substring(pos, pos2 + 7), formId))
			{
				this.authResult = 0;
				return this.authResult;
			}
		}

		// For 1 and 2 the form collections stay empty.
		return this.authResult;
	}

	public boolean findFormByField(String html, String fieldName, String fieldValue)
	{
		int pos, pos2;
		String s;
		String[] t;

		formFields.clear();
		inputFields.clear();

		// The whole page is lowercased first, so form and input values come out lowercase. A match
		// therefore needs fieldName and fieldValue in lowercase.
		remainingHtml = html.toLowerCase(Locale.US);

		while (true)
		{
			// Each pass takes the next form and moves remainingHtml past its "</form>". A null
			// return means no forms are left.
			String target = extractBetween(remainingHtml, "<form ", "</form>");
			if (target == null) break;
			pos = target.indexOf(">");
			String[] formAttrs = target.substring(0, pos).split(" ");
			if (formAttrs == null || formAttrs.length == 0) break;
			for (String attr : formAttrs)
			{
				pos = attr.indexOf("=");
				if (pos >= 0)
				{
					String key = attr.toLowerCase(Locale.US).substring(0, pos);
					String value = attr.toLowerCase(Locale.US).substring(pos + 1);
					if (value.startsWith("\"")) value = value.substring(1);
					if (value.endsWith("\"")) value = value.substring(0, value.length() - 1);
					formFields.put(key, value);
				}
			}

			// The comparison is exact, and a form without that attribute never matches.
			String value = (String)formFields.get(fieldName);
			if (value != null && value.equals(fieldValue))
			{
				// すべての入力制御要素を取得
				pos2 = target.indexOf(">") + 1;
				// Inputs are taken only from the matched form's text, and each ends at its next
				// '>'.
				while ((pos = target.indexOf("<input ", pos2)) > -1)
				{
					pos2 = target.indexOf(">", pos);
					if (pos2 < 0) break;
					s = target.substring(pos + 7, pos2);
					t = s.split(" ");
					if (t == null || t.length == 0) continue;
					HashMap attributes = new HashMap();
					for (String u : t)
					{
						pos = u.indexOf("=");
						if (pos >= 0)
						{
							String key = u.toLowerCase(Locale.US).substring(0, pos);
							String inputValue = u.substring(pos + 1);
							if (inputValue.startsWith("\"")) inputValue = inputValue.substring(1);
							if (inputValue.endsWith("\"")) inputValue = inputValue.substring(0, inputValue.length() - 1);
							attributes.put(key, inputValue);
						}
					}
					if (attributes.size() > 0) inputFields.add(attributes);
				}
				return true;
			}
			else
			{
				// The attributes of a form that did not match are dropped, so the next form starts
				// from empty maps.
				formFields.clear();
				inputFields.clear();
			}
		}

		// Reached when no form carried the attribute value, with both collections empty.
		return false;
	}

	/**
	 * フォームのデータを返す
	 *
	 * @return フォームデータ
	 */
	public HashMap getFormFields()
	{
		// Returns the live map, which the next analyze or findFormByField call clears.
		return formFields;
	}

	/**
	 * 入力コントロール一覧を返す
	 *
	 * @return 入力コントロール一覧
	 */
	public ArrayList getInputFields()
	{
		// Returns the live list, which is emptied by the same calls that clear getFormFields.
		return inputFields;
	}
}
