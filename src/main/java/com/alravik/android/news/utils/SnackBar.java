package com.alravik.android.news.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * A message bar with one action button at the bottom of an activity's content. A message stays
 * for a few seconds; a tap on the action reports the message's token to the listener.
 */
public class SnackBar {

    public interface OnMessageClickListener {
        void onMessageClick(Parcelable token);

        /**
         * The message went away without its action being tapped.
         */
        void snackComplete();
    }

    private static final long MESSAGE_DURATION_MS = 3500;

    private final View container;
    private final TextView messageView;
    private final Button actionButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMessageClickListener listener;
    private Parcelable token;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    public SnackBar(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        container = activity.getLayoutInflater().inflate(R.layout.snack_bar, content, false);
        content.addView(container);
        messageView = (TextView) container.findViewById(R.id.snackBarMessage);
        actionButton = (Button) container.findViewById(R.id.snackBarAction);
        container.setVisibility(View.GONE);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onMessageClick(token);
                }
            }
        });
    }

    public void setOnClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public void show(String message, String actionLabel) {
        show(message, actionLabel, null);
    }

    public void show(String message, String actionLabel, Parcelable token) {
        this.token = token;
        messageView.setText(message);
        actionButton.setText(actionLabel);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, MESSAGE_DURATION_MS);
    }

    /**
     * Ends the message on show, if any, so the next one can take its place.
     */
    public void next() {
        if (container.getVisibility() == View.VISIBLE) {
            complete();
        }
    }

    private void complete() {
        hide();
        if (listener != null) {
            listener.snackComplete();
        }
    }

    private void hide() {
        handler.removeCallbacks(hideRunnable);
        container.setVisibility(View.GONE);
    }
}
