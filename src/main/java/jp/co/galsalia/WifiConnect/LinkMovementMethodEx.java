/*
 * Extends link handling in a TextView so a tap on a URLSpan goes to OnUrlClickListener as a parsed
 * Uri, when a listener is present. Other clickable spans run their own onClick.
 */
package jp.co.galsalia.WifiConnect;

import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

class LinkMovementMethodEx extends LinkMovementMethod
{
	/**
	 * While this is null, URL links fall back to the span's own onClick.
	 */
	private OnUrlClickListener listener = null;

	public interface OnUrlClickListener
	{
		void onUrlClick(TextView view, Uri uri);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();

			// The touch point is turned into layout coordinates by taking away padding and adding
			// scroll. This lets the layout map it to a character offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Only the first span at that offset is used.
			ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0)
			{
				if (action == MotionEvent.ACTION_UP)
				{
					if (link[0] instanceof URLSpan && listener != null)
					{
						URLSpan urlSpan = (URLSpan)link[0];
						Uri uri = Uri.parse(urlSpan.getURL());
						listener.onUrlClick(widget, uri);
					}
					else
					{
						link[0].onClick(widget);
					}
					Selection.removeSelection(spannable);
				}
				else if (action == MotionEvent.ACTION_DOWN)
				{
					// On touch down the link is highlighted as a selection, and the selection is
					// removed on release.
					Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
				}
				// Returning true consumes touches on a link, so the base class does not handle
				// them too.
				return true;
			}
			else
			{
				// A touch outside any link clears a leftover highlight and is passed to the base
				// class.
				Selection.removeSelection(spannable);
			}
		}

		return super.onTouchEvent(widget, spannable, event);
	}
}
