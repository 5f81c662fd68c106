/*
 * Inflates an error panel with a message TextView and three buttons, and tracks in dataHasBeenSet
 * whether any content has been applied. Every message setter, and every configureButton call with
 * a label, marks the panel as set. reset clears the text, hides all buttons and then clears the
 * mark.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

public class InlineErrorView extends RelativeLayout {
    private TextView textViewError;
    private Button button1, button2, button3;
    private boolean dataHasBeenSet = false;

    public InlineErrorView(Context context) {
        super(context);
        init(context);
    }

    public InlineErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InlineErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean hasBeenSet() {
        return dataHasBeenSet;
    }

    /**
     * The flag is cleared last because setErrorMessage(null) sets it to true.
     */
    public void reset() {
        setErrorMessage(null);
        configureButton(0, null, null);
        configureButton(1, null, null);
        configureButton(2, null, null);

        dataHasBeenSet = false;
    }

    public void setErrorMessage(CharSequence errorMessage) {
        textViewError.setText(errorMessage);
        dataHasBeenSet = true;
    }

    public void setErrorMessage(final int errorMessage) {
        textViewError.setText(errorMessage);
        dataHasBeenSet = true;
    }

    /**
     * The colour stays on the TextView after later calls; neither reset nor the setters without a
     * colour restore it.
     */
    public void setErrorMessage(CharSequence errorMessage, int color) {
        textViewError.setText(errorMessage);
        textViewError.setTextColor(color);
        dataHasBeenSet = true;
    }

    public void setErrorMessage(final int errorMessage, int color) {
        textViewError.setText(errorMessage);
        textViewError.setTextColor(color);
        dataHasBeenSet = true;
    }

    /**
     * Indexes 0 to 2 select the three buttons; any other index returns without changing anything.
     */
    public void configureButton(int buttonIndex, CharSequence buttonLabel, OnClickListener buttonListener) {
        Button button;
        switch (buttonIndex) {
            case 0:
                button = button1;
                break;
            case 1:
                button = button2;
                break;
            case 2:
                button = button3;
                break;
            default:
                return;
        }

        // A non-null label shows the button with the given listener; null hides it with GONE,
        // drops its listener and leaves dataHasBeenSet unchanged.
        if (buttonLabel != null) {
            button.setText(buttonLabel);
            button.setOnClickListener(buttonListener);
            button.setVisibility(View.VISIBLE);
            dataHasBeenSet = true;
        } else {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
    }

    public void configureButton(int buttonIndex, int buttonLabelResId, OnClickListener buttonListener) {
        // The resource id is resolved to a string, so a valid id always shows the button.
        configureButton(buttonIndex, getContext().getString(buttonLabelResId), buttonListener);
    }

    private void init(Context context) {
        // The layout is inflated with this view as its parent, so its views become children and
        // the lookups below find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inline_error, this);

        button1 = (Button) findViewById(R.id.buttonError1);
        button2 = (Button) findViewById(R.id.buttonError2);
        button3 = (Button) findViewById(R.id.buttonError3);
        textViewError = (TextView) findViewById(R.id.textViewError);
    }
}
