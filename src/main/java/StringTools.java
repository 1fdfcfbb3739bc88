import java.util.Vector;

class StringTools
{
	// Splits text at each separator into at most max parts; the last part keeps the rest.
	static String[] split(char separator, String text, int max)
	{
		Vector parts = new Vector(10, 10);
		int start = 0;
		int end;
		while(parts.size() < max - 1 && (end = text.indexOf(separator, start)) != -1)
		{
			parts.add(text.substring(start, end));
			start = end + 1;
		}
		parts.add(text.substring(start));
		String result[] = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// '*' matches any run of characters and '?' any one character.
	static boolean matchesPattern(String text, String pattern)
	{
		return matchAt(text, 0, pattern, 0);
	}

	static boolean matchAt(String text, int t, String pattern, int p)
	{
		if(p == pattern.length())
			return t == text.length();
		char c = pattern.charAt(p);
		if(c == '*')
		{
			for(int i = t; i <= text.length(); i++)
				if(matchAt(text, i, pattern, p + 1))
					return true;
			return false;
		}
		if(t == text.length() || (c != '?' && c != text.charAt(t)))
			return false;
		return matchAt(text, t + 1, pattern, p + 1);
	}
}
