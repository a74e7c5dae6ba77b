/*
 * Rewrites text so emoji are kept, spelled out as code points, or removed, walking the text one
 * code point at a time.
 */
package com.galtanix.commons.emoji;

public class EmojiParser {

	/**
	 * Handling 0 keeps the text as it is, 1 writes each emoji as its code point, like [U+1F600],
	 * and 2 drops the emoji.
	 */
	public static CharSequence parse(String text, int handling) {
		// Any other handling value returns the input unchanged.
		if (handling != 1 && handling != 2) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			if (!isEmoji(codePoint)) {
				result.appendCodePoint(codePoint);
			} else if (handling == 1) {
				result.append(String.format("[U+%04X]", codePoint));
			}
			// Steps over both chars of a surrogate pair, so a supplementary emoji is never split.
			i += Character.charCount(codePoint);
		}
		return result;
	}

	/**
	 * The pictographs above U+1F000 and the miscellaneous symbols and dingbats (U+2600 to U+27BF).
	 */
	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF);
	}
}
