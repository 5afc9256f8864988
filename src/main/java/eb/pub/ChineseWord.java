/*
 * Converts text to toneless lower-case pinyin one character at a time with pinyin4j, for search
 * keys. Each Chinese character becomes its first reading, or only that reading's first letter. Any
 * character without a reading is lower-cased and kept.
 */
package eb.pub;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text for search (pinyin4j), lower case without tones; other characters are kept
 * (lower-cased).
 */
public class ChineseWord
{
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static
	{
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 绿 gives "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** "张三" → "zs". */
	public static String getFirstPinYin(String hanzi)
	{
		return convert(hanzi, true);
	}

	/** "张三" → "zhangsan". */
	public static String getFullPinYin(String hanzi)
	{
		return convert(hanzi, false);
	}

	private static String convert(String s, boolean first)
	{
		// Null gives "" rather than throwing.
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			String[] py = null;
			try
			{
				// Characters with several readings return them all, but only py[0] is used, so the
				// choice follows pinyin4j's order.
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				// The exception can only come from the format fixed above, so it is rethrown
				// unchecked instead of being declared.
				throw new IllegalStateException(e);
			}
			// pinyin4j answers null for characters that are not Chinese, e.g. "A1张" gives "a1z" in
			// first-letter mode.
			if (py == null || py.length == 0)
				sb.append(Character.toLowerCase(c));
			else
				sb.append(first ? py[0].substring(0, 1) : py[0]);
		}
		return sb.toString();
	}
}
