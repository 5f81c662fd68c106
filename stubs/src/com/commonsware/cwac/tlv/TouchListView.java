// Stand-in for CWAC TouchListView (com.commonsware.cwac.tlv.TouchListView).
// A ListView whose rows are dragged to a new place by a grab strip at their right end (48dp):
// a copy of the row follows the finger, a line marks where it will land, and on release the
// DropListener gets the from/to positions. After the owner removes a row, unExpandViews(true)
// rebuilds the rows on screen.
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private final float density = getResources().getDisplayMetrics().density;
	private final Paint floatPaint = new Paint();
	private final Paint linePaint = new Paint();
	private DropListener dropListener;
	private Bitmap dragBitmap;
	private int dragFrom;
	private int dragTo;
	private int dragTop;
	private int touchOffset;

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatPaint.setAlpha(180);
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	/** Ends any drag; after a deletion the rows on screen are rebuilt from the adapter. */
	public void unExpandViews(boolean deletion) {
		stopDrag();
		if (deletion) {
			invalidateViews();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && x >= getWidth() - 48 * density) {
				View row = getChildAt(position - getFirstVisiblePosition());
				dragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
				row.draw(new Canvas(dragBitmap));
				dragFrom = position;
				dragTo = position;
				dragTop = row.getTop();
				touchOffset = y - row.getTop();
				invalidate();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int edge = getHeight() / 6;
				if (y < edge) {
					scrollListBy(-(int) (8 * density));
				} else if (y > getHeight() - edge) {
					scrollListBy((int) (8 * density));
				}
				dragTop = y - touchOffset;
				int position = pointToPosition(getWidth() / 2, y);
				if (position != INVALID_POSITION) {
					dragTo = position;
				} else if (getChildCount() > 0 && y > getChildAt(getChildCount() - 1).getBottom()) {
					dragTo = getCount() - 1;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int from = dragFrom;
				int to = dragTo;
				stopDrag();
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && from != to && dropListener != null) {
					dropListener.drop(from, to);
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			View target = getChildAt(dragTo - getFirstVisiblePosition());
			if (target != null) {
				int lineY = dragTo > dragFrom ? target.getBottom() : target.getTop();
				canvas.drawRect(0, lineY - density, getWidth(), lineY + density, linePaint);
			}
			canvas.drawBitmap(dragBitmap, 0, dragTop, floatPaint);
		}
	}

	private void stopDrag() {
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
			invalidate();
		}
	}
}
