/*
 * Splits an HTML string into forms and their input tags by plain substring search, matching tag
 * and attribute names without regard to case. The constructor cuts out each span from '<form ' to
 * '</form>' and builds a Form from it. Form reads id and class from its opening tag and builds an
 * Input for each span from '<input ' to '/>', and Input reads id, type, name and value.
 * getFormById and getInputByName then return the first exact, case-sensitive match, or null.
 */
package jp.co.galsalia.WifiConnect;

import java.util.ArrayList;
import java.util.Locale;

public class FormAnalyzer
{
	// --- フィールド ---

	private final ArrayList<Form> forms = new ArrayList<>();

	public class Input
	{
		String id;
		String type;
		String name;
		public String value;

		Input(String inputString)
		{
			// Attributes are split on single spaces, and tokens without exactly one '=' are
			// skipped. For example, 'type="text" name="user" value=""' gives type "text", name
			// "user" and value "".
			String[] list = inputString.split(" ");

			for (String s : list)
			{
				String[] pair = s.split("=");
				if (pair.length != 2) continue;
				if (pair[1].equals("\"\"")) pair[1] = "";
				if (pair[1].startsWith("\"")) pair[1] = pair[1].substring(1);
				if (pair[1].endsWith("\"")) pair[1] = pair[1].substring(0, pair[1].length() - 1);
				if (pair[0].toLowerCase(Locale.US).equals("id")) id = pair[1];
				if (pair[0].toLowerCase(Locale.US).equals("type")) type = pair[1];
				if (pair[0].toLowerCase(Locale.US).equals("name")) name = pair[1];
				if (pair[0].toLowerCase(Locale.US).equals("value")) value = pair[1];
			}
		}
	}

	public class Form
	{
		String id;
		String className;

		private final ArrayList<Input> inputs = new ArrayList<>();

		Form(String inputString)
		{
			int i = inputString.toLowerCase(Locale.US).indexOf(">", 0);
			if (i > -1)
			{
				String openTag = inputString.substring(0, i);
				String[] list = openTag.split(" ");
				for (String s : list)
				{
					String[] pair = s.split("=");
					if (pair.length != 2) continue;
					if (pair[1].equals("\"\"")) pair[1] = "";
					if (pair[1].startsWith("\"")) pair[1] = pair[1].substring(1);
					if (pair[1].endsWith("\"")) pair[1] = pair[1].substring(0, pair[1].length() - 1);
					if (pair[0].toLowerCase(Locale.US).equals("id")) id = pair[1];
					if (pair[0].toLowerCase(Locale.US).equals("class")) className = pair[1];
				}
			}

			// When the form text has no '>', i is -1, so content starts at 0 and the whole string
			// is scanned for inputs.
			String content = inputString.substring(i + 1);

			int index = content.toLowerCase(Locale.US).indexOf("<input ", 0);
			while (index > -1)
			{
				// Only inputs closed with '/>' are collected, and the text between '<input ' and
				// '/>' goes to Input.
				int pos = content.toLowerCase(Locale.US).indexOf("/>", index);
				if (pos < 0) break;
				inputs.add(new Input(content.substring(index + 7, pos)));
				index = content.toLowerCase(Locale.US).indexOf("<input ", pos);
			}

		}

		/**
		 * Returns the first input whose name is exactly equal, or null. Inputs with no name never
		 * match.
		 */
		public Input getInputByName(String elementName)
		{
			for (Input i : inputs)
			{
				if (i.name != null && i.name.equals(elementName)) return i;
			}
			return null;
		}
	}

	// --- コンストラクタ ---

	public FormAnalyzer(String inputString)
	{
		// すべてのフォームを取得
		int index = inputString.toLowerCase(Locale.US).indexOf("<form ", 0);
		while (index > -1)
		{
			int pos = inputString.toLowerCase(Locale.US).indexOf("</form>", index);
			if (pos < 0) break;
			// Adding 6 skips '<form ', and the span stops before '</form>'. The next search
			// resumes at that closing tag.
			forms.add(new Form(inputString.substring(index + 6, pos)));
			index = inputString.toLowerCase(Locale.US).indexOf("<form ", pos);
		}
	}

	// --- publicメソッド ---

	public Form getFormById(String elementId)
	{
		for (Form f : forms)
		{
			// The first form with an equal id wins, and forms with no id attribute never match.
			if (f.id != null && f.id.equals(elementId)) return f;
		}
		return null;
	}
}
