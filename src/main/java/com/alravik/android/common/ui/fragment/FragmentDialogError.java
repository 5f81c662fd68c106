/*
 * Builds an error alert dialog whose message and buttons are set by arguments stored in a Bundle
 * when the fragment is created. Every public newInstance overload funnels into one private factory
 * that writes the bundle, and onCreateDialog reads it back to assemble an AlertDialog. Each button
 * click is reported to the host activity, with the caller's id, so one activity can tell several
 * of these dialogs apart.
 */
package com.alravik.android.common.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alravik.android.common.R;

public class FragmentDialogError extends DialogFragment {
	
	public enum ButtonType { OK, CANCEL, RETRY };
	/**
	 * Must be implemented by the host activity, because each click handler casts getActivity() to
	 * this type; a host that does not implement it gets a ClassCastException on click.
	 */
	public interface ErrorDialogListener {
		public void onDialogButtonClicked(int id, ButtonType buttonType);
	}

	/**
	 * Bundle keys shared by the private factory and onCreateDialog; a key renamed in one place
	 * must be renamed in the other.
	 */
	private static final String RESOURCE_ID = "RESOURCE_ID";
	private static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	private static final String USE_OK_TAG = "USE_OK_TAG";
	private static final String USE_CANCEL_TAG = "USE_CANCEL_TAG";
	private static final String USE_RETRY_TAG = "USE_RETRY_TAG";
	private static final String ID_TAG = "ID_TAG";
	
	/**
	 * Shows only an OK button.
	 */
	public static DialogFragment newInstance(int id, int errorMessageResourceId) {
		return newInstance(id, errorMessageResourceId, true, false, false);
	}
	
	public static DialogFragment newInstance(int id, String errorMessage) {
		return newInstance(id, errorMessage, true, false, false);
	}

	public static DialogFragment newInstance(int id, int errorMessageResourceId, boolean useOk, boolean useCancel, boolean useRetry) {
		return newInstance(id, errorMessageResourceId, null, useOk, useCancel, useRetry);
	}

	/**
	 * Passes -1 as the resource id; it is not read, because onCreateDialog prefers a non-null
	 * string message.
	 */
	public static DialogFragment newInstance(int id, String errorMessage, boolean useOk, boolean useCancel, boolean useRetry) {
		return newInstance(id, -1, errorMessage, useOk, useCancel, useRetry);
	}	
	
	private static DialogFragment newInstance(int id, int errorMessageResourceId, String errorMessage, boolean useOk, boolean useCancel, boolean useRetry) {
		FragmentDialogError frag = new FragmentDialogError();
		Bundle args = new Bundle();
		// The string is stored only when given, so getString returns null for resource-based
		// dialogs and onCreateDialog falls back to RESOURCE_ID.
		if (errorMessage != null) {
			args.putString(ERROR_MESSAGE, errorMessage);
		}
		args.putInt(RESOURCE_ID, errorMessageResourceId);
		args.putBoolean(USE_OK_TAG, useOk);
		args.putBoolean(USE_CANCEL_TAG, useCancel);
		args.putBoolean(USE_RETRY_TAG, useRetry);
		args.putInt(ID_TAG, id);		
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    int errorMessageResourceId = getArguments().getInt(RESOURCE_ID);
	    String errorMessage = getArguments().getString(ERROR_MESSAGE);
	    boolean useOk = getArguments().getBoolean(USE_OK_TAG);
	    boolean useCancel = getArguments().getBoolean(USE_CANCEL_TAG);
	    boolean useRetry = getArguments().getBoolean(USE_RETRY_TAG);
	    // Declared final so the anonymous click listeners below can capture it.
	    final int id = getArguments().getInt(ID_TAG);
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		if (errorMessage != null) {
			alertDialogBuilder.setMessage(errorMessage);
		}
		else {
			alertDialogBuilder.setMessage(errorMessageResourceId);
		}
		// Cancel and OK share the positive slot, so if both flags are true only Cancel appears;
		// with neither set, no positive button is added.
		if (useCancel) {
			alertDialogBuilder.setPositiveButton(android.R.string.cancel , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((ErrorDialogListener)getActivity()).onDialogButtonClicked(id, ButtonType.CANCEL);
				}
			});
		}
		else if (useOk) {
			alertDialogBuilder.setPositiveButton(android.R.string.ok , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((ErrorDialogListener)getActivity()).onDialogButtonClicked(id, ButtonType.OK);
				}
			});
		}

		// Retry takes the negative slot, so it can appear next to either Cancel or OK; its label
		// comes from this library's own string resource.
		if (useRetry) {
			alertDialogBuilder.setNegativeButton(R.string.error_message_dialog_retry_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((ErrorDialogListener)getActivity()).onDialogButtonClicked(id, ButtonType.RETRY);
				}
			});
		}

		return alertDialogBuilder.create();
		
	}
}
