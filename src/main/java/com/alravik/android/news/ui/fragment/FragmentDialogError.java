/*
 * Builds an alert dialog that shows an error message resource with buttons chosen by flags, and
 * reports button clicks to the host activity. Both factory methods pack the message id and four
 * flags into the arguments, and onCreateDialog reads them back, so the dialog is rebuilt the same
 * way after recreation. Each click calls errorDialogFragmentButtonClicked on the current activity,
 * which must implement ErrorDialogFragmentListener.
 */
package com.alravik.android.news.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.ErrorMessageUtility;

public class FragmentDialogError extends DialogFragment {
	
	/**
	 * This is the contract for the host activity: showing and dismissing the error dialog, plus
	 * the button callback inherited from ErrorDialogFragmentButtonListener.
	 */
	public static interface ErrorDialogFragmentListener extends ErrorDialogFragmentButtonListener {
		
		public void showErrorDialogWithException(Exception e);

		public void showErrorDialogWithException(Exception e, boolean showOkButton, boolean showCancelButton, boolean showRetryButton, boolean showWirelessSettingsButton);

		public void dismissErrorDialog();
		
	}
	
	public static interface ErrorDialogFragmentButtonListener {
		public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType);
	}
	
	/**
	 * Argument keys for the four button flags; the message id is stored under
	 * StringTags.GENERIC_INT.
	 */
	private static final String USE_OK_TAG = "USE_OK_TAG";
	
	private static final String USE_CANCEL_TAG = "USE_CANCEL_TAG";
	
	private static final String USE_RETRY_TAG = "USE_RETRY_TAG";
	
	private static final String USE_WIRELESS_SETTINGS_TAG = "USE_WIRELESS_SETTINGS_TAG";
	
	/**
	 * Takes the message from the error type's resource id, and is otherwise the same as the int
	 * overload.
	 */
	public static DialogFragment newInstance(ErrorMessageUtility.ErrorMessageType errorMessageType, boolean showOkButton, boolean showCancelButton, boolean showRetryButton, boolean showWirelessSettingsButton) {
		final DialogFragment frag = new FragmentDialogError();
		
		final Bundle args = new Bundle();

	 	args.putInt(StringTags.GENERIC_INT, errorMessageType.getErrorMessageResourceId());
	 	args.putBoolean(USE_OK_TAG, showOkButton);
	 	args.putBoolean(USE_CANCEL_TAG, showCancelButton);
	 	args.putBoolean(USE_RETRY_TAG, showRetryButton);
	 	args.putBoolean(USE_WIRELESS_SETTINGS_TAG, showWirelessSettingsButton);
	 	
	 	frag.setArguments(args);
	 	
		return frag;
	}
	
	public static DialogFragment newInstance(int errorMessageResourceId, boolean showOkButton, boolean showCancelButton, boolean showRetryButton, boolean showWirelessSettingsButton) {
		final DialogFragment frag = new FragmentDialogError();
		
		final Bundle args = new Bundle();

	 	args.putInt(StringTags.GENERIC_INT, errorMessageResourceId);
	 	args.putBoolean(USE_OK_TAG, showOkButton);
	 	args.putBoolean(USE_CANCEL_TAG, showCancelButton);
	 	args.putBoolean(USE_RETRY_TAG, showRetryButton);
	 	args.putBoolean(USE_WIRELESS_SETTINGS_TAG, showWirelessSettingsButton);
	 	
	 	frag.setArguments(args);
	 	
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
	 	// Arguments must have been set through newInstance; absent flags read as false.
	 	final int errorMessageResourceId = getArguments().getInt(StringTags.GENERIC_INT);
	 	final boolean showOkButton = getArguments().getBoolean(USE_OK_TAG);
	 	final boolean showCancelButton = getArguments().getBoolean(USE_CANCEL_TAG);
	 	final boolean showRetryButton = getArguments().getBoolean(USE_RETRY_TAG);
	 	final boolean showWirelessSettingsButton = getArguments().getBoolean(USE_WIRELESS_SETTINGS_TAG);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).
				setMessage(errorMessageResourceId);
		
		// Cancel and OK share the positive button slot, so cancel wins when both flags are set.
		// For example, showOkButton and showCancelButton both true give a single Cancel button
		// that reports CANCEL.
		if (showCancelButton) {
			alertDialogBuilder.setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					// getActivity() is read at click time, so after recreation the callback goes
					// to the activity currently hosting the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
						((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.CANCEL);						
					}
				}
			);
		} else if (showOkButton) {
			alertDialogBuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.OK);						
						}
					}
				);	
		}
		
		// Retry uses the negative slot and wireless settings uses the neutral slot, so either can
		// appear alongside the positive button. With every flag false, the dialog has no buttons.
		if (showRetryButton) {
			alertDialogBuilder.setNegativeButton(R.string.error_message_dialog_retry_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.RETRY);						
					}
				}
			);
		}
		
		if (showWirelessSettingsButton) {
			alertDialogBuilder.setNeutralButton(R.string.error_message_dialog_wireless_settings_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.WIRELESS_SETTINGS);						
						}
					}
				);
		}
		
		// Any combination of the flags yields at most three buttons, one per dialog slot.
		return alertDialogBuilder.create();
	}
}
