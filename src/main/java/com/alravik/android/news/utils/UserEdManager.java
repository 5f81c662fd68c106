/*
 * Shows a one-time user-education overlay inside a given ViewGroup and records its acknowledgement
 * in preferences. tryDisplayUserEd first removes any overlay this instance already shows, then
 * inflates and attaches the requested layout only if PreferencesManager reports fewer than one
 * acknowledgement for the tag. Tapping the layout's OK button increments that count and removes
 * the overlay. The view, button, root, tag and context fields are shared state between these
 * calls, and hideAndResetUserEd clears all of them.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alravik.android.news.R;
import com.alravik.android.news.utils.PreferencesManager.UserEdTag;

public class UserEdManager {
    private static final String LOG_TAG = UserEdManager.class.getSimpleName();

    /**
     * Holds the application context, not the caller's, while an overlay is showing; null
     * otherwise.
     */
    private Context context;
    private ViewGroup rootView;
    private View userEdView;
    private UserEdTag userEdTag;
    private Button userEdOkButton;

    /**
     * Returns true only when the overlay was added. The inflated layout must contain
     * R.id.buttonUserEdOk, since the button is used without a null check.
     */
    public boolean tryDisplayUserEd(final Context context, final ViewGroup viewGroup, final int userEdToDisplay, final UserEdTag userEdTag) {
        Log.d(LOG_TAG, "tryDisplayUserEd");
        hideAndResetUserEd();

        // Test hook: writes the same acknowledgement count to all six tags once, then clears the
        // flag so later calls skip it.
        if (TestingRuntimeVariablesUtility.UserEdManager.bypassTryDisplayUserEd) {
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_ARTICLE_LIST_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_ARTICLES_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_GALLERY_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_WEATHER_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_WEATHER_MAP_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            PreferencesManager.setTimesUserEdAcknowledged(context, UserEdTag.TIMES_WEATHER_LOC_MANAGEMENT_USER_ED_ACKNOWLEDGED, TestingRuntimeVariablesUtility.UserEdManager.tryDisplayUserEd);
            TestingRuntimeVariablesUtility.UserEdManager.bypassTryDisplayUserEd = false;
        }

        final int timesDisplayed = PreferencesManager.getTimesUserEdAcknowledged(context, userEdTag);
        // An acknowledgement count of 0 or less means the user has never dismissed this overlay
        // for the tag, so it is shown.
        if (timesDisplayed < 1) {
            Log.d(LOG_TAG, "timesDisplayed < 1");
            this.context = context.getApplicationContext();

            this.rootView = viewGroup;
            this.userEdTag = userEdTag;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates against the parent for its layout params without attaching, then adds the
            // view explicitly so hideAndResetUserEd can remove that same view.
            userEdView = inflater.inflate(userEdToDisplay, viewGroup, false);

            viewGroup.addView(userEdView);

            userEdOkButton = (Button) userEdView.findViewById(R.id.buttonUserEdOk);
            userEdOkButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(LOG_TAG, "userOkClicked");
                            onUserAcknowledgeSwipeEducation();
                        }
                    }
            );

            return true;
        }

        return false;
    }

    /**
     * Can be called repeatedly or before anything is shown: each step is null-guarded, and every
     * field is reset so the manager keeps no views or context afterwards.
     */
    public void hideAndResetUserEd() {
        Log.d(LOG_TAG, "hideAndResetUserEd");
        if (rootView!= null && userEdView != null) {
            Log.d(LOG_TAG, "hideAndResetUserEd 1");

            rootView.removeView(userEdView);
        }
        if (userEdOkButton != null) {
            Log.d(LOG_TAG, "hideAndResetUserEd 2");

            userEdOkButton.setOnClickListener(null);
        }
        context = null;
        rootView = null;
        userEdView = null;
        userEdOkButton = null;
        userEdTag = null;
    }

    /**
     * Relies on context and userEdTag set by a successful tryDisplayUserEd, so it only works while
     * an overlay is showing. A negative stored count becomes 1 and 0 becomes 1, so the next
     * tryDisplayUserEd for that tag returns false.
     */
    public void onUserAcknowledgeSwipeEducation() {
        final int timesDisplayed = PreferencesManager.getTimesUserEdAcknowledged(context, userEdTag);
        PreferencesManager.setTimesUserEdAcknowledged(context, userEdTag, timesDisplayed<0 ? 1 : timesDisplayed+1);
        hideAndResetUserEd();
    }
}
