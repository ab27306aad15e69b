package org.zenladex.treesfamilies;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a typed file name usable: drops the characters a file system or the album index
 * ("name:note" lines) can't hold.
 */
public class MansInputFilter implements InputFilter {
	private static final String FORBIDDEN = "/\\:*?\"<>|\r\n";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (FORBIDDEN.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
		}
		return kept.length() == end - start ? null : kept.toString();
	}
}
