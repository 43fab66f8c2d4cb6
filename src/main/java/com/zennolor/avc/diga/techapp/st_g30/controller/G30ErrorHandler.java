/*
 * Turns the response pair from a device command into a pass/fail verdict and, on failure, a
 * localized message shown in a dialog. getInstance keeps one shared instance whose activity and
 * response each caller replaces, so a caller should fetch the instance with its own response right
 * before calling a check method. The check methods read the pair in a fixed order (missing pair,
 * error flagged in the first element, missing second element, missing result string, then the
 * result compared with "ok") and stop at the first failure. Dialogs are posted to the activity's
 * UI thread, and the isShow flag, cleared by the dismiss callback, suppresses any further dialog
 * while one is up. The errMessage* methods map a server result code to a string resource for one
 * kind of operation, falling back to the generic process error text.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class G30ErrorHandler.
 */
public class G30ErrorHandler {

    /** The Constant ERROR_USB_DAC_NONE. */
    public final static int ERROR_USB_DAC_NONE = 0;
	
	/** The Constant ERROR_USB_DAC_NOT_CONNECTED. */
	public final static int ERROR_USB_DAC_NOT_CONNECTED = -1;
	
	/** The Constant ERROR_USB_DAC_INTERNAL. */
	public final static int ERROR_USB_DAC_INTERNAL = -2;
	
	/** The Constant ERROR_USB_DAC_OTHER. */
	public final static int ERROR_USB_DAC_OTHER = -3;
	
	/** The Constant ERR_USB_DISCONNECTED. */
	public final static String ERR_USB_DISCONNECTED = "err_usb_disconnect";

	/** The Constant ERR_TOC_NONE. */
	public final static String ERR_TOC_NONE = "err_toc_none";

	/** The Constant ERR_NO_CONTENT_DL. */
	public final static String ERR_NO_CONTENT_DL = "err_no_content_dl";
	
	/** The Constant ERR_ALBUM_EXIST. */
	public final static String ERR_ALBUM_EXIST = "err_album_exist";
	
	/** The Constant ERR_TRAY_OPEN. */
	public final static String ERR_TRAY_OPEN = "err_tray_open";
	
	/** The Constant ERR_NOT_CDDA. */
	public final static String ERR_NOT_CDDA = "err_not_cdda";
	
	/** The Constant ERR_DISK. */
	public final static String ERR_DISK = "err_disk";
	
	/** The Constant ERR_RESPONSE_NULL. */
	public final static String ERR_RESPONSE_NULL = "response_null";
	
	/** The Constant ERR_HDD_NOT_SUPPORTED. */
	public final static String ERR_HDD_NOT_SUPPORTED = "err_hdd_not_supported";
	
	/** The Constant ERR_LOW_USB_HDD. */
	public final static String ERR_LOW_USB_HDD = "err_low_usb_hdd";
	
	/** The Constant ERR_LOW_SSD. */
	public final static String ERR_LOW_SSD = "err_low_ssd";
	
	/** The Constant ERR_INACCESSIBLE_LOAD. */
	public final static String ERR_INACCESSIBLE_LOAD = "err_inaccessible_load";
	
	/** The Constant ERR_ANOTHER_CD_INSERTED. */
	public final static String ERR_ANOTHER_CD_INSERTED = "err_another_cd_inserted";
	
	/** The Constant ERR_DISK_NOT_CONTAIN. */
	public final static String ERR_DISK_NOT_CONTAIN = "err_disk_not_contain";	
	
	/** The Constant ERR_EONKYO_AUTHEN_FAILED. */
	public final static String ERR_EONKYO_AUTHEN_FAILED = "err_eonkyo_auth_failed";
	
	/** The Constant ERR_TYPE_NORMAL. */
	public final static String ERR_TYPE_NORMAL = "err_type_normal";
	
	/** The Constant ERR_TYPE_EDIT. */
	public final static String ERR_TYPE_EDIT = "err_type_edit";
	
	/** The Constant ERR_ACTIVITY_EMPTY. */
	public final static String ERR_ACTIVITY_EMPTY = "activity_empty";

	/** The m response. */
	Pair<G30ErrorResponse, G30Res_Base> mResponse;
	
	/** The is show. */
	private boolean isShow = false;
	
	/** The calback. */
	private SimpleDialog.ErrorHandleCallbacks calback = new SimpleDialog.ErrorHandleCallbacks() {
		
		// Runs when SimpleDialog invokes its error callback. Clearing isShow here is the only way
		// a later displayMessage or displayPlayMessage can open a new dialog; until then every
		// further error is only logged.
		@Override
		public void onDismissSimpleDialog() {
			isShow = false;
		}
	};
	
	/** use for display dialog */
	private Activity mActivity;
	
	/** The instance. */
	private static G30ErrorHandler instance;

	/**
	 * Instantiates a new g30 error handler.
	 *
	 * @param activity the activity
	 * @param res the res
	 */
	private G30ErrorHandler (Activity activity, Pair<G30ErrorResponse, G30Res_Base> res) {
		// Only the getInstance methods call this, so at most one handler exists per process and
		// every caller shares its activity and response.
		mActivity = activity;
		mResponse = res;
	}

	/**
	 * Gets the single instance of G30ErrorHandler.
	 *
	 * @param activity the activity
	 * @param res the res
	 * @return single instance of G30ErrorHandler
	 */
	public static G30ErrorHandler getInstance (Activity activity, Pair res)
	{
		// The first call stores both arguments as given, even null ones, and returns at once
		// without the update logic below.
		if (instance == null) {
			instance = new G30ErrorHandler(activity, res);

            return instance;
		}

        // A stored null activity is replaced by the argument, even when that is also null. A
        // stored non-null activity is replaced only by a different non-null one, so passing null
        // keeps the previous activity instead of clearing it.
        if (instance.mActivity == null) {
            instance.mActivity = activity;
        }
        else {
            if (activity != null && !instance.mActivity.equals(activity)) {
                instance.mActivity = activity;
            }
        }

        // The response is overwritten on every call, including with null, so the next check judges
        // only this caller's pair. The parameter is a raw Pair, so its element types are not
        // checked here. A first element that is not a G30ErrorResponse surfaces as a
        // ClassCastException only when a check method reads it.
        instance.mResponse = res;

		return instance;
	}

	/**
	 * Gets the single instance of G30ErrorHandler.
	 *
	 * @param activity the activity
	 * @return single instance of G30ErrorHandler
	 */
	public static G30ErrorHandler getInstance (Activity activity)
	{
		// On the first call the response starts as null, so any check made before a two-argument
		// getInstance reports the generic process error.
		if (instance == null) {
			instance = new G30ErrorHandler(activity, null);
			return instance;
		}

        // Same activity rule as the two-argument form. The stored response is left as it is, so a
        // check made after this call still judges whatever pair the last caller supplied.
        if (instance.mActivity == null) {
            instance.mActivity = activity;
        }
        else {
            if (activity != null && !instance.mActivity.equals(activity)) {
                instance.mActivity = activity;
            }
        }
		return instance;
	}
	
	/**
	 * Check.
	 *
	 * @return true, if successful
	 */
	public boolean check()
	{
		// Passing null for the exception list means a result other than "ok" or the album-exists
		// code yields false with no dialog; only structural and transport failures are shown.
		return internalCheck(ERR_TYPE_NORMAL, null);
	}
	
	/**
	 * Check.
	 *
	 * @param type the type
	 * @return true, if successful
	 */
	public boolean check (String type)
	{
		// The type string goes to internalCheck in the place of funcMsg. The exception list is
		// null, so an unrecognised result is again returned as false silently.
		return internalCheck(type, null);
	}
	
	/**
	 * Check.
	 *
	 * @param funcMsg the func msg
	 * @param excepts the excepts
	 * @return true, if successful
	 */
	public boolean check (String funcMsg, String[] excepts)
	{
		// excepts lists result codes the caller handles itself. For example, with excepts
		// {"err_busy"}, a result of "err_busy" returns false quietly, while "err_disk" also shows
		// "server return invalid value err_disk".
		return internalCheck(funcMsg, excepts);
	}

	/**
	 * Check Error in Player process.
	 *
	 * @return true, if successful
	 */
	public boolean checkPlayer()
	{
		// Without an activity no string can be loaded and no dialog posted, so the method fails
		// silently. That also keeps displayPlayMessage, which does not test for null, from being
		// reached.
		if (this.mActivity == null) {
			return false;
		}

		// Any missing piece of the pair, including a null result string, is folded into one
		// generic process error. internalCheck instead tests these cases one by one.
		if (mResponse == null || mResponse.first == null || mResponse.second == null
				|| mResponse.second.getResult() == null) {
			displayPlayMessage(mActivity.getString(R.string.stg30_err_process));
			return false;
		}

		// A transport error counts here only when the HTTP code is positive as well as flagged. An
		// error response with code 0 falls through to the result-string test.
		if (mResponse.first.getHttpCode() > 0 && mResponse.first.isError()) {
			displayPlayMessage(mActivity.getString(R.string.stg30_network_err));
			return false;
		}

		// The comparison with "ok" is case-sensitive. Any other value is translated by
		// errMessagePlayer; for example, "err_system" becomes stg30_usbdac_err2, and an unknown
		// code becomes the process error text.
		if (!mResponse.second.getResult().equals("ok")) {
			displayPlayMessage(errMessagePlayer(mResponse.second.getResult()));
			return false;
		}

		return true;
	}

	/**
	 * Check usbdac error.
	 *
	 * @return 0 : No error
	 * -1: UsbDAC not connected
	 * -2: Internal error of Response
	 * -3: Error activity
	 */
	public int checkUSBDACError()
	{
		// Returns ERROR_USB_DAC_OTHER (-3) without a dialog, because displayPlayMessage needs an
		// activity.
		if (this.mActivity == null) {
			return ERROR_USB_DAC_OTHER;
		}

		// Unlike checkPlayer, a missing or incomplete pair is reported as the DAC not being
		// connected (-1), with the network error text.
		if(mResponse == null || mResponse.first == null || mResponse.second == null
				|| mResponse.second.getResult() == null) {
			displayPlayMessage(mActivity.getString(R.string.stg30_network_err));
			return ERROR_USB_DAC_NOT_CONNECTED;
		}

		if (mResponse.first.getHttpCode() > 0 && mResponse.first.isError()) {
			displayPlayMessage(mActivity.getString(R.string.stg30_network_err));
			return ERROR_USB_DAC_NOT_CONNECTED;
		}

		// The raw result code is shown after the prefix "server return", with no mapping. It
		// returns -2, so callers can tell a device-side refusal from a lost connection.
		if (!mResponse.second.getResult().equals("ok")) {
			displayPlayMessage(("server return " + mResponse.second.getResult()));
			return ERROR_USB_DAC_INTERNAL;

		}
		return ERROR_USB_DAC_NONE;
	}

	/**
	 * This is a guarded entry to displayPlayMessage for callers outside the check methods. The
	 * null test matters because displayPlayMessage calls runOnUiThread on mActivity directly.
	 */
	public void showPlayerMessage(String message)
	{
		if (this.mActivity == null) {
			return;
		}

		displayPlayMessage(message);
	}
	
	/**
	 * Internal check.
	 *
	 * @param funcMsg the func msg
	 * @param excepts the excepts
	 * @return true, if successful
	 */
	private boolean internalCheck(String funcMsg, String[] excepts)
	{
		String errMsg = null;
		
		// Returns false with no dialog when there is no activity. Every later branch needs the
		// activity for resources and for the dialog.
		if (mActivity == null) {
			return false;
		}
		
		if (mResponse == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);

			return false;
		}
		
		// Here any flagged error counts, whatever the HTTP code. The text comes from the error
		// response itself rather than from a resource.
		if (mResponse != null && mResponse.first != null && mResponse.first.isError()) 
		{
			errMsg = mResponse.first.getErrorStringMessage(mActivity);
			displayMessage(errMsg);

			return false;
		}
		
		// The null second element and the null result each get their own branch but show the same
		// process error text, so the order between them affects nothing visible.
		if (mResponse.second == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);

			return false;
		}

		if (mResponse.second.getResult() == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);

			return false;
		}
		
		// Success is an exact "ok" or the album-exists code in any letter case. Album-exists
		// therefore passes as true, and callers go on as though the operation succeeded.
		if (mResponse.second != null 
				&& mResponse.second.getResult() != null
     				&& (mResponse.second.getResult().equals("ok")
     					|| mResponse.second.getResult().equalsIgnoreCase(ERR_ALBUM_EXIST) ))
		{
			return true;
		}
		
		// At this point the result is non-null and is neither success value, so the method returns
		// false. At most one dialog is added.
		String data = mResponse.second.getResult();
		
		// Arrays.asList(...).contains uses equals, so codes in excepts must match the case of the
		// result exactly. A null excepts suppresses the dialog entirely.
		if (excepts != null && !Arrays.asList(excepts).contains(data)) {
			displayMessage(("server return invalid value " + data));
		}
		
		return false;
	}
	
	/**
	 * Valid data return.
	 *
	 * @return true, if successful
	 */
	public boolean validDataReturn() {
		// Judges only the structure of the response, never the result value. Any non-null result,
		// even an error code, passes as true.
		String errMsg = null;
		if (mActivity == null) {
			// No dialog can be shown without an activity, so only the response itself is judged.
			return mResponse != null && (mResponse.first == null || !mResponse.first.isError())
					&& mResponse.second != null && mResponse.second.getResult() != null;
		}
		// From here the order and texts match internalCheck. A transport error uses the response's
		// own message, and a missing second element or result uses the process error text.
		if (mResponse == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);
			
			return false;
		}
		if (mResponse != null && mResponse.first != null && mResponse.first.isError()) 
		{
			errMsg = mResponse.first.getErrorStringMessage(mActivity);
			displayMessage(errMsg);
			
			return false;
		}
		if (mResponse.second == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);
			
			return false;
		}

		if (mResponse.second.getResult() == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			displayMessage(errMsg);
			
			return false;
		}
		
		// Reached for every non-null result string, so callers must inspect the result value
		// themselves.
		return true;
	}
	
	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		// Returns null when the response is "ok" or album-exists, because errMsg keeps its initial
		// value. Callers can treat null as "nothing to report". This method only builds text and
		// never shows a dialog.
		String errMsg = null;

		if (mActivity == null) {
			// This literal is returned instead of a resource because no activity is available to
			// load one.
			return "activity emply";
		}
		
		if (mResponse == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			return errMsg;
		}
		
		// Same order as internalCheck, so getErrorMessage gives the text that check() would have
		// shown for the same pair.
		if (mResponse != null && mResponse.first != null && mResponse.first.isError()) 
		{
			errMsg = mResponse.first.getErrorStringMessage(mActivity);
			return errMsg;
		}
		
		if (mResponse.second == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			return errMsg;
		}

		if (mResponse.second.getResult() == null) {
			errMsg = mActivity.getResources().getString(R.string.stg30_err_process);
			return errMsg;
		}
		
		if (mResponse.second != null 
				&& mResponse.second.getResult() != null
     				&& !mResponse.second.getResult().equals("ok")//success
     				&& !mResponse.second.getResult().equalsIgnoreCase(ERR_ALBUM_EXIST)) // album exists
		{
			// Reached only once the result is known to be non-null, which createErrMessage relies
			// on.
			errMsg = createErrMessage();
		}
		
		return errMsg;
	}
	
	/**
	 * Display message.
	 *
	 * @param message the message
	 */
	public void displayMessage(final String message) {
		// The work is posted to the UI thread. The try block covers only the posting, so an
		// exception thrown later inside run() is not caught here.
		try {
			if (mActivity == null) {
				return;
			}
			
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The activity may have been cleared through setmActivity between posting and
					// running, so it is checked again on the UI thread.
					if(mActivity == null){
						return;
					}

					// Every error is logged, even when a dialog is already showing and this one is
					// dropped.
					Log.d("prdcv", "Error: " + message);
					// isShow is read and set only inside these UI-thread runnables. Two errors
					// posted back to back therefore give one dialog: the second sees the flag set
					// and returns after logging.
					if (isShow) {
						return;
					}
					SimpleDialog dialog = new SimpleDialog(mActivity,message,null); 
					// This passes false, while displayPlayMessage passes true; that flag and the
					// order of the two setters are the only differences between how the two
					// methods build their dialog.
					dialog.setNotError(false);
					dialog.setErrorCallback(calback);
					dialog.show(mActivity.getFragmentManager(), null);
					// Set after show(). It stays true until the dismiss callback clears it.
					isShow = true;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Display play message.
	 *
	 * @param message the message
	 */
	public void displayPlayMessage(final String message) {
		
		// There is no null test before this call and no try block, so callers must ensure
		// mActivity is set. checkPlayer, checkUSBDACError and showPlayerMessage do so.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mActivity == null) {
					return;
				}
				Log.d("prdcv", "Error: " + message);
				
				if (isShow) {
					return;
				}
				
				SimpleDialog dialog = new SimpleDialog(mActivity, message, null);
				dialog.setErrorCallback(calback);
				dialog.setNotError(true);
				dialog.show(mActivity.getFragmentManager(), null);
				
				// Shares the isShow flag with displayMessage, so a dialog from either method
				// blocks dialogs from both.
				isShow = true;
			}
		});
	}
	
	/**
	 * Creates the error message.
	 *
	 * @return the string
	 */
	private String createErrMessage() {
		// Requires that mResponse, its second element and the result are all non-null.
		// getErrorMessage checks all three before calling.
		return errMessageNormal(mResponse.second.getResult());
	}
	
	/**
	 * Creates the error message.
	 *
	 * @return the string
	 */
	private String createErrMessageEdit() {
		// Same precondition as createErrMessage. It maps the result through the edit table instead
		// of the normal one.
		return errMessageEdit(mResponse.second.getResult());
	}

	/**
	 * Err busy by another process.
	 *
	 * @param device the device
	 * @return the string
	 */
	private String errBusyByAnotherProcess(UpnpDevice device)
	{
		// LinkedHashMap keeps the insertion order, so the keywords reach the status request as cmd
		// then type.
		Map<String, Object> keywords = new LinkedHashMap<String, Object>();
		keywords.put("cmd", "get_status");
		keywords.put("type", "operation_inf");
		UpnpDevice defaultDevice = G30DeviceManager.getInstance().getUpnpDevice();
		// A null device falls back to the manager's current device.
		UpnpDevice G30Device =  device==null ? defaultDevice : device;
		G30ErrorResponse device_status =null;
		Pair result = null;
		result = G30DeviceManager.getInstance().getOperationStatusSync(G30Device,keywords);
		// The result is copied into a pair of Objects and its first element cast to
		// G30ErrorResponse. A null result or a first element of another type throws here rather
		// than returning "".
		Pair<Object, Object> res1 = new Pair<Object, Object>(result.first,result.second);
		device_status = (G30ErrorResponse)res1.first;
		// Only a successful status query is inspected, using FUNCTION_ALL so that any active
		// operation yields its message. A failed query yields "".
		if (!device_status.isError())
		{
			return messageBusyByAnotherProcessExclusion((G30Response_GetOperationStatus)result.second,FUNCTIONS.FUNCTION_ALL );
		}
		
		return "";
	}


	/**
	 * Filter values for messageBusyByAnotherProcessExclusion. FUNCTION_ALL matches every status
	 * branch. NOTHING, USB_DAC and HDD have no branch of their own, so passing only those always
	 * yields "".
	 */
	public static enum FUNCTIONS
	{
		FUNCTION_NOTHING,
		FUNCTION_RIPPING,
		FUNCTION_IMPORT,
		FUNCTION_BACKUP,
		FUNCTION_RESTORE,
		FUNCTION_EONKYO,
		FUNCTION_TTRACK,
		FUNCTION_USB_DAC,
		FUNCTION_HDD,

		FUNCTION_ALL
	};
	
	/**
	 * Message busy by another process exclusion.
	 *
	 * @param objs the response data
	 * @param func the func
	 * @return the string
	 */
	public String messageBusyByAnotherProcessExclusion(G30Response_GetOperationStatus objs, FUNCTIONS ...func)
	{ 	
		// The statuses are tested in a fixed priority: backup, restore, import, ripping, eonkyo,
		// ttrack. Only the first active one is considered. Example: with backup and import both
		// active and func = FUNCTION_IMPORT, the chain stops at backup, finds no match and returns
		// "".
		String err_msg = "";
		
		// Each status getter reached in the chain must return non-null, since equalsIgnoreCase is
		// called on it. "ACTIVE" and "active" are treated alike.
		if (objs.getBackup_status().equalsIgnoreCase("active"))
		{
			// With empty varargs the loop does nothing and the result stays "". Repeated values
			// just reassign the same string.
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_BACKUP || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_backingup);									  
				}
			}
		}
		else if (objs.getRestore_status().equalsIgnoreCase("active")){
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_RESTORE || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_restoring);													  
				}
			}
		} 
		else if (objs.getImport_status().equalsIgnoreCase("active")){
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_IMPORT || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_importing);
				}
			}
		} 
		else if (objs.getRipping_status().equalsIgnoreCase("active")){
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_RIPPING || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_cdrecing);
				}
			}
		}
		else if (objs.getEonkyo_status().equalsIgnoreCase("active")){
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_EONKYO || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_eonkyo);
				}
			}
		} 
		else if (objs.getTtrack_status().equalsIgnoreCase("active")){
			for (FUNCTIONS f : func) {
				if (f == FUNCTIONS.FUNCTION_TTRACK || f == FUNCTIONS.FUNCTION_ALL)
				{
					err_msg = mActivity.getResources().getString(R.string.stg30_err_ttrracks);
				}
			}
		}
		
		return err_msg;
	}
	
	
	/**
	 * Gets the string.
	 *
	 * @param strId the str id
	 * @return the string
	 */
	private String getString(int strId) {
		// All errMessage* lookups go through this or the same call written out, so each of them
		// requires mActivity to be non-null.
		return mActivity.getResources().getString(strId);
	}
	
	/**
	 * Err message normal.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessageNormal(String err_value) {
		
		// Null or empty input gives the process error text. A non-empty code that matches no
		// branch gives stg30_show_infofail, not the process error.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			
			// Every comparison ignores case, so "ERR_TRAY_OPEN" matches just as "err_tray_open"
			// does.
			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED)) 
			{
				result = getString(R.string.stg30_err_nousb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_TRAY_OPEN))
			{
				//TRAY_OPEN
				result = getString(R.string.stg30_recerror_nocd);
				return result;
			}
			
			// A busy device is reported with the same generic process text as an empty code.
			if (err_value.equalsIgnoreCase("err_busy"))
			{
				result = getString(R.string.stg30_err_process);
				return result;
			}
			
			// Tray open and no disc inserted share the stg30_recerror_nocd text.
			if (err_value.equalsIgnoreCase(ERR_DISK_NOT_CONTAIN))
			{
				result = getString(R.string.stg30_recerror_nocd);
				return result;
			}
						
			result = getString(R.string.stg30_show_infofail);			
		}

		else
		{
			result = getString(R.string.stg30_err_process);
		}
		
		return result;
	}
	
	/**
	 * Err message player.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessagePlayer(String err_value)
	{
		// Unlike errMessageNormal, both unknown and empty codes fall through to the process error
		// text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			
			// The three codes err_critical, err_param and err_system all map to the same
			// stg30_usbdac_err2 text.
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_usbdac_err2);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_param"))
			{
				result = getString(R.string.stg30_usbdac_err2);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_system"))
			{
				result = getString(R.string.stg30_usbdac_err2);
				return result;
			}			
			

			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED)) 
			{
				result = getString(R.string.stg30_err_nousb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none")) 
			{
				result = getString(R.string.stg30_restoreerr);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		// Both branches of this expression resolve to the same stg30_err_process resource.
		return result == null ? mActivity.getResources().getString(R.string.stg30_err_process) : result;
	}
	
	/**
	 * Err message edit.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessageEdit(String err_value) {
		// An unknown non-empty code gives stg30_show_infofail; only a null or empty code gives the
		// process error text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {

			if (err_value.equalsIgnoreCase(ERR_TOC_NONE))
			{
				result = getString(R.string.stg30_cddb_fail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_edit_fail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}
			
			result = getString(R.string.stg30_show_infofail);
			return result;
		}

		result = getString(R.string.stg30_err_process);
		
		return result;
	}

	/**
	 * Err message edit jacket.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessageEditJacket(String err_value) {
		// Only "err_critical" ignores case here; "err_param" and "err_disk" must match exactly.
		// Example: "ERR_PARAM" falls through to the process error instead of stg30_edit_fail.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")  
					|| err_value.equals("err_param")
					|| err_value.equals("err_disk") )
			{
				result = mActivity.getResources().getString(R.string.stg30_edit_fail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = mActivity.getResources().getString(R.string.stg30_recerror_nossd);
				return result;
			}
			
			result = mActivity.getResources().getString(R.string.stg30_err_process);
			return result;
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message infomation.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessageInfomation(String err_value) {
		// Same table as errMessageEditJacket, except the failure codes map to stg30_show_infofail.
		// The same mixed case-sensitivity applies.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")  
					|| err_value.equals("err_param")
					|| err_value.equals("err_disk") )
			{
				result = mActivity.getResources().getString(R.string.stg30_show_infofail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = mActivity.getResources().getString(R.string.stg30_recerror_nossd);
				return result;
			}
			
			result = mActivity.getResources().getString(R.string.stg30_err_process);
			return result;
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message delete.
	 *
	 * @param err_value the err_value
	 * @return the string
	 */
	public String errMessageDelete(String err_value) {
		// Same shape again, with stg30_deletefail for the three failure codes.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")  
					|| err_value.equals("err_param")
					|| err_value.equals("err_disk") )
			{
				result = mActivity.getResources().getString(R.string.stg30_deletefail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = mActivity.getResources().getString(R.string.stg30_recerror_nossd);
				return result;
			}
			
			result = mActivity.getResources().getString(R.string.stg30_err_process);
			return result;
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message import.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageImport(String err_value, UpnpDevice resource) {
		// The device argument is not consulted; the text depends only on the code. A full-disk
		// code maps to stg30_err_fullssd, and a missing internal storage code to stg30_restoreerr.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_importfail);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_err_usbng);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_system"))
			{
				result = getString(R.string.stg30_importfail);
				return result;
			}	
						
			if (err_value.equalsIgnoreCase(ERR_DISK))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED))
			{
				result = getString(R.string.stg30_err_nousb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_restoreerr);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message ripping.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageRipping(String err_value, UpnpDevice resource) {
		// Unlike errMessageRippingCtl, "err_system" has no branch here and gives the process error
		// text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_cdrec_errcritical);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_recerror_norec);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_invalid_sector"))
			{
				// Invalid sector and inaccessible load both map to stg30_recerror_stop.
				result = getString(R.string.stg30_recerror_stop);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_NOT_CDDA))
			{
				result = getString(R.string.stg30_recerror_norec);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_INACCESSIBLE_LOAD))
			{
				result = getString(R.string.stg30_recerror_stop);		
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK_NOT_CONTAIN))
			{
				result = getString(R.string.stg30_recerror_nocd);				
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_TRAY_OPEN))
			{
				result = getString(R.string.stg30_recerror_nocd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message ripping ctl.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageRippingCtl(String err_value, UpnpDevice resource) {
		// Same table as errMessageRipping, plus "err_system", which maps to stg30_recerror_stop.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_cdrec_errcritical);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_recerror_norec);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_system"))
			{
				result = getString(R.string.stg30_recerror_stop);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_invalid_sector"))
			{
				result = getString(R.string.stg30_recerror_stop);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_NOT_CDDA))
			{
				result = getString(R.string.stg30_recerror_norec);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_INACCESSIBLE_LOAD))
			{
				result = getString(R.string.stg30_recerror_stop);		
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK_NOT_CONTAIN))
			{
				result = getString(R.string.stg30_recerror_nocd);				
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_TRAY_OPEN))
			{
				result = getString(R.string.stg30_recerror_nocd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message backup.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageBackup(String err_value, UpnpDevice resource) {
		// "err_critical" ignores case but "err_system" is compared exactly. A full disk maps to
		// the USB-full text here, whereas restore uses the SSD-full text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")  
					|| err_value.equals("err_system"))
			{
				result = getString(R.string.stg30_backupfailed);
				return result;
			}	
						
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_err_usbng);
				return result;
			}
			
			// A write-protect error gets the same generic backup failure text as a critical error.
			if (err_value.equalsIgnoreCase("err_wr_protect"))
			{
				result = getString(R.string.stg30_backupfailed);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = getString(R.string.stg30_backuperr_fullusb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED))
			{
				result = getString(R.string.stg30_err_nousb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_restoreerr);
				return result;
			}
		}
		
		result = getString(R.string.stg30_err_process);
		
		return result;
	}

	/**
	 * Err message restore.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageRestore(String err_value, UpnpDevice resource) {
		// Mirrors errMessageBackup without a write-protect branch. "err_disk" maps to
		// stg30_err_fullssd.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")  
					|| err_value.equals("err_system"))
			{
				result = getString(R.string.stg30_restorefail);
				return result;
			}	
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_err_usbng);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED))
			{
				result = getString(R.string.stg30_err_nousb);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_restoreerr);
				return result;
			}
		}
		
		result = getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message firmware.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageFirmware(String err_value, UpnpDevice resource) {
		// "err_disk" maps to stg30_firmup_noneed here rather than to any full-disk text. The same
		// mapping appears in the soft upgrade methods.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = getString(R.string.stg30_firmup_noneed);							  
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}			
		}
		
		result = getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message eonkyo.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageEonkyo(String err_value, UpnpDevice resource) {
		// Unlike errMessageEonkyoCtl, "err_system" is not mapped and gives the process error text.
		// "err_ssl" shares the download-error text with "err_critical".
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_eonkyodlerr);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_no_contents"))
			{
				result = getString(R.string.stg30_eonkyo_errcontent);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = getString(R.string.stg30_eonkyo_errkey);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_ssl"))
			{
				result = getString(R.string.stg30_eonkyodlerr);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message technics.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageTechnics(String err_value, UpnpDevice resource) {
		// Mirrors errMessageEonkyo with the ttracks strings. "err_auth_ng" maps to
		// stg30_ttracks_errinfo.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = getString(R.string.stg30_ttracksdlerr);
				return result;
				
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase(ERR_DISK))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_no_contents"))
			{
				result = getString(R.string.stg30_ttracks_errcontent);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = getString(R.string.stg30_ttracks_errinfo);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_ssl"))
			{
				result = getString(R.string.stg30_ttracksdlerr);
				return result;
			}
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}

	/**
	 * Err message eonkyo ctl.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageEonkyoCtl(String err_value, UpnpDevice resource) {
		// Same table as errMessageEonkyo, plus "err_system" joined to "err_critical", both
		// compared ignoring case.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical") 
					|| err_value.equalsIgnoreCase("err_system"))
			{
				result = getString(R.string.stg30_eonkyodlerr);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_no_contents"))
			{
				result = getString(R.string.stg30_eonkyo_errcontent);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = getString(R.string.stg30_eonkyo_errkey);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_ssl"))
			{
				result = getString(R.string.stg30_eonkyodlerr);
				return result;
			}
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message tecnics ctl.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageTechnicsCtl(String err_value, UpnpDevice resource) {
		// Same table as errMessageTechnics, plus "err_system" mapped to the download-error text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical") 
					|| err_value.equalsIgnoreCase("err_system"))
			{
				result = getString(R.string.stg30_ttracksdlerr);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = getString(R.string.stg30_err_fullssd);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_no_contents"))
			{
				result = getString(R.string.stg30_ttracks_errcontent);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = getString(R.string.stg30_ttracks_errinfo);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_ssl"))
			{
				result = getString(R.string.stg30_ttracksdlerr);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = getString(R.string.stg30_recerror_nossd);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message samba friendly.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageSambaFriendly(String err_value, UpnpDevice resource) {
		// Only "err_param" has its own text; every other code, including null, gives the process
		// error.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_param"))
			{
				result = getString(R.string.stg30_net_errasc);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}

	/**
	 * Err message process.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageProcess(String err_value, UpnpDevice resource) {
		// Always returns the process error text, whatever arguments are passed.
		String result = "";

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message open.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageOpen(String err_value, UpnpDevice resource) {
		// Always returns stg30_err_open, whatever arguments are passed.
		String result = "";

		result = getString(R.string.stg30_err_open);
		return result;
	}
	
	/**
	 * Err message proxy.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageProxy(String err_value, UpnpDevice resource) {
		// Same shape as errMessageSambaFriendly, with a different text for "err_param".
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_param"))
			{
				result = getString(R.string.stg30_net_errchara);
				return result;
			}
		}

		result = getString(R.string.stg30_err_process);
		
		
		
		return result;
	}
	
	/**
	 * Err message soft upgrade.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageSoftUpgrade(String err_value, UpnpDevice resource) {
		// "err_critical" and "err_system" both give stg30_firmup_err, and "err_disk" gives
		// stg30_firmup_noneed.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical") 
					|| err_value.equalsIgnoreCase("err_system"))
			{
				result = mActivity.getResources().getString(R.string.stg30_firmup_err);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = mActivity.getResources().getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = mActivity.getResources().getString(R.string.stg30_firmup_noneed);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = mActivity.getResources().getString(R.string.stg30_restoreerr);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message soft upgrade state.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageSoftUpgradeState(String err_value, UpnpDevice resource) {
		// Narrower than errMessageSoftUpgrade: "err_system" and missing internal storage are not
		// mapped and give the process error text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical") )
			{
				result = mActivity.getResources().getString(R.string.stg30_firmup_err);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = mActivity.getResources().getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_disk"))
			{
				result = mActivity.getResources().getString(R.string.stg30_firmup_noneed);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message format.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageFormat(String err_value, UpnpDevice resource) {
		// All four failure codes are compared ignoring case and share stg30_format_err.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical")
					|| err_value.equalsIgnoreCase("err_param")
					|| err_value.equalsIgnoreCase("err_system")
					|| err_value.equalsIgnoreCase("err_wr_protect"))
			{
				result = mActivity.getResources().getString(R.string.stg30_format_err);
				return result;
			}
					
			if (err_value.equalsIgnoreCase("err_int_storage_none"))
			{
				result = mActivity.getResources().getString(R.string.stg30_restoreerr);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err Audio USB state.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageAudioUSBState(String err_value, UpnpDevice resource) {
		// Only a USB disconnect gets its own text; everything else, including null, is the process
		// error.
		String result = "";
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase(ERR_USB_DISCONNECTED))
			{
				result = mActivity.getResources().getString(R.string.stg30_err_nousb);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);

		return result;
	}
	
	/**
	 * Err message eonkyo acc.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageEonkyoAcc(String err_value, UpnpDevice resource) {
		// Three codes (critical, param and failed authentication) all map to the eonkyo key error
		// text.
		String result = "";
		
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = mActivity.getResources().getString(R.string.stg30_eonkyo_errkey);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_param"))
			{
				result = mActivity.getResources().getString(R.string.stg30_eonkyo_errkey);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = mActivity.getResources().getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = mActivity.getResources().getString(R.string.stg30_eonkyo_errkey);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}
	
	/**
	 * Err message tecnics acc.
	 *
	 * @param err_value the err_value
	 * @param resource the resource
	 * @return the string
	 */
	public String errMessageTecnicsAcc(String err_value, UpnpDevice resource) {
		// Mirrors errMessageEonkyoAcc with the ttracks info text.
		String result = "";
		if (err_value != null && !err_value.isEmpty()) {
			if (err_value.equalsIgnoreCase("err_critical"))
			{
				result = mActivity.getResources().getString(R.string.stg30_ttracks_errinfo);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_param"))
			{
				result = mActivity.getResources().getString(R.string.stg30_ttracks_errinfo);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_non_supported"))
			{
				result = mActivity.getResources().getString(R.string.stg30_g30network_error);
				return result;
			}
			
			if (err_value.equalsIgnoreCase("err_auth_ng"))
			{
				result = mActivity.getResources().getString(R.string.stg30_ttracks_errinfo);
				return result;
			}
		}

		result = mActivity.getResources().getString(R.string.stg30_err_process);
		
		return result;
	}

	/**
	 * Gets the mActivity.
	 *
	 * @return the mActivity
	 */
	public Activity getmActivity() {
		// This may return null; the check methods then return false or ERROR_USB_DAC_OTHER without
		// showing anything.
		return mActivity;
	}

	/**
	 * Sets the mActivity.
	 *
	 * @param mActivity the new activity
	 */
	public void setmActivity(Activity mActivity) {
		// Unlike getInstance, this can clear the activity. After a null is set, the checks fail
		// silently, runnables already posted return early, and the errMessage* lookups throw a
		// NullPointerException.
		this.mActivity = mActivity;
	}
}
