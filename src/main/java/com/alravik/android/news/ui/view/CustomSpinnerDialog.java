/*
 * Shows the given ListAdapter in a dialog with no title as a single-choice list, and dims the
 * window behind it by an amount read from a string resource. Item taps go to two optional
 * listeners: the DialogInterface listener gets the position, and the OnItemSelectedListener gets
 * the adapter item. The scroll offset can be read and later restored as an index and a top offset.
 */
package com.alravik.android.news.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alravik.android.news.R;

public class CustomSpinnerDialog extends Dialog
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String LOG_TAG = "CustomSpinnerDialog";
    public android.content.DialogInterface.OnClickListener mListener;
    public Context mContext;
    public ListView listView;
    public View maxSizeDialogContainer;

    private OnItemSelectedListener onItemSelectedListener;

    private float dialogFloatDimValue;

    public CustomSpinnerDialog(Context context, final ListAdapter spinnerAdapter,
                               DialogInterface.OnClickListener listener, final int theme) {
        super(context, theme);
        // The resource string is parsed as a float; text that is not a number makes
        // Float.parseFloat throw, and the dialog is not built.
        dialogFloatDimValue = Float.parseFloat(context.getResources().getString(R.string.dialogWindowDimValue));
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_spinner_dialog);
        mListener = listener;
        mContext = context;
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(spinnerAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Window windowBelow = CustomSpinnerDialog.this.getWindow();
        WindowManager.LayoutParams lp = windowBelow.getAttributes();
        lp.dimAmount = dialogFloatDimValue;
        windowBelow.setAttributes(lp);

    }

    public void setScrollPosition(int[] scrollSettings) {
        if (listView != null && scrollSettings != null) {
            // Expects at least two elements, the first visible position and its top offset in
            // pixels, as returned by getScrollPosition.
            listView.setSelectionFromTop(scrollSettings[0], scrollSettings[1]);
        }
    }

    public int[] getScrollPosition(){
        int[] scrollPosition = null;
        if(listView != null){
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // The result is null when the list has no visible children, so a round trip through
            // setScrollPosition then does nothing. Example: item 12 scrolled 35 px past the top
            // gives {12, -35}.
            int top = (v == null) ? 0 : v.getTop();
            if(v != null){
                scrollPosition = new int[]{index, top};
            }
        }
        return scrollPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener{
        public void onItemSelected(Object item);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Reported with which = -1, which lies outside the range of list positions.
            mListener.onClick(this, -1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The position is reported first, then the item the adapter holds at that position.
            mListener.onClick(this, position);
        }

        Object item = parent.getItemAtPosition(position);
        if(onItemSelectedListener != null){
            onItemSelectedListener.onItemSelected(item);
        }
    }
}
