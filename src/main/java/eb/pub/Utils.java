/*
 * Small static helpers: null-safe emptiness checks, the first element of a collection, and hiding
 * the soft keyboard on a touch outside the focused text field.
 */
package eb.pub;

import java.util.Collection;
import java.util.Iterator;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils
{
	public static boolean isEmpty(String s)
	{
		// Only length 0 counts, so a blank "  " is not empty.
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}

	/** The first element, or null for an empty collection. */
	public static <T> T getFirstValue(Collection<T> c)
	{
		if (isEmpty(c))
			return null;
		Iterator<T> it = c.iterator();
		// For an unordered collection such as a HashSet, "first" is whatever its iterator yields
		// first.
		return it.next();
	}

	/** Hides the soft keyboard when a touch-down falls outside the focused EditText. */
	public static void hideKeyboard(MotionEvent ev, View focused, Context ctx)
	{
		if (ev == null || ev.getAction() != MotionEvent.ACTION_DOWN || !(focused instanceof EditText) || ctx == null)
			return;
		Rect r = new Rect();
		focused.getGlobalVisibleRect(r);
		// Raw coordinates are screen-based, like the global visible rectangle, so a tap inside the
		// field leaves the keyboard open.
		if (r.contains((int) ev.getRawX(), (int) ev.getRawY()))
			return;
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}
}
