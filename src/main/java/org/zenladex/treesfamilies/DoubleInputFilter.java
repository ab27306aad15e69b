/*
 * Restricts text typed into a field to digits and at most one decimal point, discarding the whole
 * insertion when any inserted character fails.
 */
package org.zenladex.treesfamilies;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class DoubleInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		Log.v("===", "===" + source.toString());
		// Looks for a point only in the kept text before and after the replaced range, so
		// replacing the existing point with a new one is allowed.
		boolean hasPoint = dest.subSequence(0, dstart).toString().indexOf('.') >= 0
				|| dest.subSequence(dend, dest.length()).toString().indexOf('.') >= 0;
		for (int i = start; i < end; i++) {
			if (source.charAt(i) == '.') {
				if (hasPoint) return "";
				hasPoint = true;
				continue;
			}
			if (source.charAt(i) == '\r') return "";
			if (!Character.isDigit(source.charAt(i))) return "";
		}
		return null;
	} 
}
