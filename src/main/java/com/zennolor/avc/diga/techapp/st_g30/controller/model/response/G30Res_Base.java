/*
 * Holds the result code string that every device response carries and turns it into user-facing
 * text. The response subclasses inherit the result field, its accessors and
 * getResultStringMessage, and add fields of their own. The string constants are the values that
 * result and the subclasses' fields are compared against. The fixed serialVersionUID keeps the
 * serialized form readable across builds as long as the fields stay the same.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import android.content.Context;

import com.zennolor.avc.diga.techapp.R;

import java.io.Serializable;

public class G30Res_Base implements Serializable {

	private static final long serialVersionUID = -593593304390505737L;

    // result constants
	public static final String RESULT_OK = "ok";
	/**
	 * ERR_CRITICAL, ERR_PARAM, ERR_BUSY and ERR_NON_SUPPORTED each have their own localized text
	 * in getResultStringMessage.
	 */
	public static final String ERR_CRITICAL = "err_critical";
	public static final String ERR_PARAM = "err_param";
	public static final String ERR_BUSY = "err_busy";
	public static final String ERR_NON_SUPPORTED = "err_non_supported";

	// action constants
	public static final String ACTION_READY = "ready";
	public static final String ACTION_START = "start";
	public static final String ACTION_GET_INFO = "get_info";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_GET_DETAIL = "get_detail";
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_GET_LIST = "get_list";
	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_SEEK = "seek";
	public static final String ACTION_GET_NUM = "get_num";
	public static final String ACTION_FF = "ff";
	public static final String ACTION_REW = "rev";
	public static final String ACTION_BROWSE_CONTENT = "browse_content";


	/**
	 * No method in this class reads these status strings; they are comparison values for fields of
	 * the response types, and must be matched with equals because they are String constants.
	 */
	public static final String STATUS_OFF = "off";
	public static final String STATUS_ON = "on";
	public static final String STATUS_UNKNOWN = "unknown";
	public static final String STATUS_UNKNOWN_NO_INFO = "unknown_no_info";
	public static final String STATUS_UNKNOWN_SERVER_NOT_ACCESS = "unknown_server_not_access";


	// constants for CDROM FUNCTIONS
	public static final String ERR_SYSTEM = "err_system";
	public static final String ERR_INVALID_SECTOR = "err_invalid_sector";
	public static final String ERR_NOT_CDDA = "err_not_cdda";
	public static final String ERR_DISK = "err_disk";
	public static final String ERR_INACCESSIBLE_LOAD = "err_inaccessible_load";
	public static final String ERR_DISK_NOT_CONTAIN = "err_disk_not_contain";
	public static final String ERR_TRAY_OPEN = "err_tray_open";
	public static final String ERR_WRITING = "err_writing";
	public static final String ERR_NO_CONTENT = "err_no_contents";
	public static final String ERR_ALBUM_EXIST = "err_album_exist";
	public static final String ERR_COM_NON_SUPPORTED = "err_com_non_supported";
	public static final String ERR_WR_PROTECT = "err_wr_protect";

	// ------------------------------------------------------
	public static final String ERR_USB_DISCONNECT = "err_usb_disconnect";
	public static final String ERR_INT_STORAGE_NONE = "err_int_storage_none";

	// constants RIPING FUNCTION
	public static final String RIPPING_FUNCTION_STATE_STOP = "stop";

	/**
	 * ERR_TOC_NONE, ERR_AUTH_NG, ERR_SSL, ERR_NO_CONTENT, ERR_COM_NON_SUPPORTED, ERR_WR_PROTECT,
	 * ERR_USB_DISCONNECT and ERR_INT_STORAGE_NONE have no branch in getResultStringMessage, so
	 * that method returns their raw code string.
	 */
	public static final String ERR_TOC_NONE = "err_toc_none";

	// ------------------------------------------------------
	public static final String ERR_AUTH_NG = "err_auth_ng";

	public static final String ERR_SSL = "err_ssl";

	// switch states
	public static final String SWITCH_OPEN = "open";
	public static final String SWITCH_CLOSE = "close";

	// storage location
	public static final String STORAGE_INTERNAL = "internal";
	public static final String STORAGE_USB = "usb";

	// file system
	public static final String FILE_SYSTEM_NTFS = "ntfs";
	public static final String FILE_SYSTEM_FAT32 = "fat32";

	/**
	 * Constructors
	 */
	public G30Res_Base() {

	}

	/**
	 * Constructors
	 * @param result
	 */
	public G30Res_Base(String result) {
		// Goes through the setter, so a subclass that overrides setResult also sees the value
		// given here.
		setResult(result);
	}

	/**
	 * Result code from the device; it stays null until set, and getResultStringMessage turns null
	 * into an empty string.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	/**
	 * The method to get text from result level
	 * @param context
	 */
	public String getResultStringMessage(Context context){
		
		// A null result returns "" without touching context. A non-null result that matches a
		// known code calls context.getString, so it needs a real Context.
		if(getResult()!=null){		
			// Matching uses equals, so it is exact and case-sensitive: "ok" yields the st_ok text,
			// while "OK" matches nothing and comes back unchanged from the final else.
			if(getResult().equals(RESULT_OK)){
				return context.getString(R.string.st_ok);
			}
			else if(getResult().equals(ERR_CRITICAL)){
			    return context.getString(R.string.st_err_critical);

			}
		        else if(getResult().equals(ERR_PARAM)){
		            return context.getString(R.string.st_err_param);

			}
		        else if(getResult().equals(ERR_BUSY)){
		            return context.getString(R.string.st_err_busy);

			}
		        else if(getResult().equals(ERR_NON_SUPPORTED)){
                        return context.getString(R.string.st_err_non_supported);

                }
		        else if(getResult().equals(ERR_SYSTEM)){
	                    return context.getString(R.string.st_err_system);

			}
		        else if(getResult().equals(ERR_INVALID_SECTOR)){
                            return context.getString(R.string.st_err_invalid_sector);

                }

			else if(getResult().equals(ERR_NOT_CDDA)){
	                    return context.getString(R.string.st_err_not_cdda);

		        }
			else if(getResult().equals(ERR_DISK)){
                            return context.getString(R.string.st_err_disk);

                }
	                else if(getResult().equals(ERR_INACCESSIBLE_LOAD)){
                            // This code is shown with the stg30_recerror_stop text, not with a
                            // resource named after the code itself.
                            return context.getString(R.string.stg30_recerror_stop);

                }
			else if(getResult().equals(ERR_DISK_NOT_CONTAIN)){
	                    return context.getString(R.string.st_err_disk_not_contain);

		        }
	                else if(getResult().equals(ERR_TRAY_OPEN)){
                            return context.getString(R.string.st_err_tray_open);

                }
			else if(getResult().equals(ERR_WRITING)){
	                    return context.getString(R.string.st_err_writing);
                }
			else if(getResult().equals(ERR_ALBUM_EXIST)){
	                    return context.getString(R.string.st_err_album_exist);
                }
			else{
			    // Fallback for any code without a branch, for example err_usb_disconnect: the raw
			    // result string is returned as it is. Giving a code its own text means adding a
			    // branch above.
			    return getResult();

			}
		}
		else{
			// Returns an empty string, not null, so callers can display or concatenate the result
			// without a null check.
			return "";
		}
	}
	
}
