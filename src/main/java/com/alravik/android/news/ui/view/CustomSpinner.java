/*
 * A spinner that opens its choices in a CustomSpinnerDialog instead of the platform popup.
 * performClick builds the dialog over a view of the adapter's drop-down rows and checks the
 * current selection; the spinner is the dialog's click listener, so a choice sets the selection
 * and dismisses. The last dialog is kept in a field, which the state queries read and cancelDialog
 * clears.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A spinner whose choices open in a {@link CustomSpinnerDialog} rather than the platform popup.
 * The dialog's state (open, scroll position) can be read and restored across a stop.
 */
public class CustomSpinner extends Spinner implements DialogInterface.OnClickListener {

    /**
     * Not cleared when onClick dismisses, so every query checks isShowing rather than null.
     */
    private CustomSpinnerDialog dialog;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        // With no adapter there is nothing to show, so no dialog opens and the click is reported
        // as unhandled.
        if (adapter == null) {
            return false;
        }
        // The dialog's list shows the adapter's drop-down rows.
        dialog = new CustomSpinnerDialog(getContext(), new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return adapter.getDropDownView(position, convertView, parent);
            }
        }, this, 0);
        // The current selection is checked so the list opens with it marked.
        dialog.listView.setItemChecked(getSelectedItemPosition(), true);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Values below zero, which DialogInterface uses for its buttons, only dismiss and leave
        // the selection unchanged.
        if (which >= 0) {
            setSelection(which);
        }
        dialogInterface.dismiss();
    }

    public boolean isExpanded() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * {first visible position, top offset} of the open dialog's list, or null when closed.
     */
    public int[] expandedScrollPosition() {
        // The caller saves this array before a stop.
        return isExpanded() ? dialog.getScrollPosition() : null;
    }

    public void setExpandedScrollPosition(int[] scrollPosition) {
        // Ignored while closed, so the caller must reopen the dialog through performClick before
        // restoring the position.
        if (isExpanded()) {
            dialog.setScrollPosition(scrollPosition);
        }
    }

    public void cancelDialog() {
        // Dismissing and dropping the reference keeps the dialog from outliving the spinner.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
