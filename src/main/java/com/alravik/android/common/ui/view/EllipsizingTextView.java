/*
 * Keeps the full text apart from what is shown, and rebuilds the shortened text only just before
 * drawing. Changes to the text, the line limit or the size mark the result stale. onDraw then
 * measures the full text with a StaticLayout at the current content width. If it needs more lines
 * than allowed, words are cut from the end until the text plus an ellipsis fits. The
 * programmaticChange flag keeps the view's own setText from being taken as new full text.
 */
package com.alravik.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts text longer than its maxLines at a word and ends it with an ellipsis,
 * on any number of lines.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    // no initializers: TextView's constructor already sets the text through onTextChanged
    private CharSequence fullText;
    private boolean programmaticChange;
    /**
     * Set by any change that can alter the cut, and cleared when resetText runs.
     */
    private boolean stale;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullText = text;
            stale = true;
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        stale = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        stale = false;
        CharSequence workingText = fullText;
        int maxLines = getMaxLines();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // No cut is made when there is no text, no line limit (zero or less, or
        // Integer.MAX_VALUE), or no width yet; the full text is shown instead.
        if (fullText != null && maxLines > 0 && maxLines != Integer.MAX_VALUE && width > 0) {
            Layout layout = createLayout(fullText, width);
            if (layout.getLineCount() > maxLines) {
                // Starts from the text up to the end of the last allowed line; for example, with
                // maxLines 2 that is the end of line index 1.
                String text = fullText.toString().substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Each pass drops the last word, or a single character when no space is left after
                // index 0, until text plus ellipsis fits. An empty result leaves just the
                // ellipsis.
                while (text.length() > 0 && createLayout(text + ELLIPSIS, width).getLineCount() > maxLines) {
                    int lastSpace = text.lastIndexOf(' ');
                    text = (lastSpace > 0 ? text.substring(0, lastSpace) : text.substring(0, text.length() - 1)).trim();
                }
                workingText = text + ELLIPSIS;
            }
        }
        // Skipping an equal text avoids a setText that would start another layout and draw.
        if (!TextUtils.equals(workingText, getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
    }

    /**
     * Uses the view's own paint and line spacing, so the line count matches what the TextView
     * draws.
     */
    private Layout createLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
