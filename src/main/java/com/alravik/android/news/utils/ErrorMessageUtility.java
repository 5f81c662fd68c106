/*
 * Maps exceptions to user-facing error text and error dialogs, and builds a short toast for an
 * unavailable image. ErrorMessageType ties each error category to a string resource.
 * getErrorMessageWithException resolves that resource directly. createErrorDialogWithException
 * passes the category and four button-visibility flags to FragmentDialogError. The two mappers
 * differ: only the dialog path treats EmptyFeedException as a server error, recognizes
 * EmptySavedArticlesFeedException, and matches the exception message against two tag strings.
 */
package com.alravik.android.news.utils;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.exceptions.EmptySavedArticlesFeedException;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.exceptions.ProxyBlockConnectionException;
import com.alravik.android.exceptions.UnknownNetworkProblemException;
import com.alravik.android.exceptions.VideoPlaybackException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentDialogError;

import org.json.JSONException;

public class ErrorMessageUtility {

	/**
	 * Aliases of the platform dialog button constants, so callers can name buttons without
	 * importing DialogInterface.
	 */
	public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
	public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

	/**
	 * Each constant carries the string resource id of the message shown for that category.
	 */
	public enum ErrorMessageType {
		NO_NETWORK_ERROR( R.string.error_message_no_network ),
		SERVER_ERROR( R.string.error_message_server_error ),
		UNKNOWN_ERROR( R.string.error_message_unknown_error ),
		VIDEO_PLAYBACK_ERROR( R.string.error_message_video_playback_error ),
		TOO_MANY_LOCATIONS_ERROR( R.string.error_message_too_many_locations ),
		DOWNLOAD_PARTIAL_FAILURE( R.string.error_message_download_partial_failure ),
		NO_SAVED_ARTICLES( R.string.error_message_empty_saved_articles_feed );

		int errorMessageResourceId;

		ErrorMessageType( int errorMessageResourceId ) {
			this.errorMessageResourceId = errorMessageResourceId;
		}

		public int getErrorMessageResourceId() {
			return errorMessageResourceId;
		}
	}

	/**
	 * The four kinds match the four button availability flags taken by
	 * createErrorDialogWithException.
	 */
	public enum ButtonType {
		OK,
		CANCEL,
		RETRY,
		WIRELESS_SETTINGS
	}

	/**
	 * Checks exception types in a fixed order and falls back to the unknown-error text for
	 * anything unmatched. That fallback includes a null exception, since instanceof is false for
	 * null.
	 */
	public static String getErrorMessageWithException( Context context, Exception exception_in ) {
		String returnString;
		if( exception_in instanceof NoNetworkConnectionException ) {
			returnString = context.getString( ErrorMessageType.NO_NETWORK_ERROR.getErrorMessageResourceId() );
		} else if( exception_in instanceof ProxyBlockConnectionException || exception_in instanceof JSONException ) {
			returnString = context.getString( ErrorMessageType.SERVER_ERROR.getErrorMessageResourceId() );
		} else if( exception_in instanceof UnknownNetworkProblemException ) {
			returnString = context.getString( ErrorMessageType.UNKNOWN_ERROR.getErrorMessageResourceId() );
		} else if( exception_in instanceof VideoPlaybackException ) {
			returnString = context.getString( ErrorMessageType.VIDEO_PLAYBACK_ERROR.getErrorMessageResourceId() );
		} else {
			returnString = context.getString( ErrorMessageType.UNKNOWN_ERROR.getErrorMessageResourceId() );
		}
		return returnString;
	}

	public static DialogFragment createErrorDialogWithException( Context context_in, Exception exception_in, boolean isOkButtonAvailable, boolean isCancelButtonAvailable, boolean isRetryButtonAvailable, boolean isWirelessSettingsButtonAvailable ) {
		DialogFragment toReturn;
		// exception_in must not be null here, because its message is read before any type check so
		// it can be compared against the tag strings further down.
		String message = exception_in.getMessage();
		if( exception_in instanceof NoNetworkConnectionException ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.NO_NETWORK_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( exception_in instanceof ProxyBlockConnectionException || exception_in instanceof JSONException || exception_in instanceof EmptyFeedException ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.SERVER_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( exception_in instanceof UnknownNetworkProblemException ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.UNKNOWN_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( exception_in instanceof VideoPlaybackException ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.VIDEO_PLAYBACK_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( exception_in instanceof EmptySavedArticlesFeedException ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.NO_SAVED_ARTICLES, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( message != null && message.equals( StringTags.ERROR_TOO_MANY_LOCATIONS ) ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.TOO_MANY_LOCATIONS_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else if( message != null && message.equals( StringTags.DOWNLOAD_FAILURES ) ) {
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.DOWNLOAD_PARTIAL_FAILURE, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		} else {
			// Anything else, including an exception with no message, gets the unknown-error
			// dialog.
			toReturn = FragmentDialogError.newInstance( ErrorMessageType.UNKNOWN_ERROR, isOkButtonAvailable, isCancelButtonAvailable, isRetryButtonAvailable, isWirelessSettingsButtonAvailable );
		}
		return toReturn;
	}

	/**
	 * Suppresses the lint warning for a toast created without show(), since the toast is returned
	 * for the caller to show.
	 */
	@SuppressLint( "ShowToast" )
	public static Toast createImageUnavailableToast( Context context ) {
		Toast errorToast = Toast.makeText( context, R.string.image_unavailable_toast_message, Toast.LENGTH_SHORT );
		return errorToast;
	}

}
