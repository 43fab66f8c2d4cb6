/*
 * Saves and restores the app's last UI and playback state between runs. The last speaker and last
 * playlist are kept as serialized objects through Util's file helpers; menu choice, content
 * positions and names, repeat and random modes and a display flag go into the shared Preferences
 * file under keys built from LAST_DATA_NAME. Each getter returns a fixed fallback when the context
 * is null, and several setters ignore null or negative input so the earlier value survives. Enum
 * values are stored as ordinals, with separate keys for Tidal queues and other queues.
 */
package com.zennolor.avc.diga.techapp.util;

import android.content.Context;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.techapp.queue.Queue.RepeatType;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent.MenuItem;

public class TechAppLastData {
	/**
	 * The prefix gives keys such as "com.zennolor.avc.diga.techapp.util_LastData_LastSpeaker"; a
	 * package rename changes every key.
	 */
	public static final String LAST_DATA_NAME = TechAppLastData.class.getPackage().getName() + "_LastData_";
	
	/**
	 * Tidal and non-Tidal variants of the same item use separate keys so the two queues' states
	 * never overwrite each other.
	 */
	public static final String ID_LAST_SPEAKER = LAST_DATA_NAME + "LastSpeaker";
	public static final String ID_LAST_SELECT_MENU = LAST_DATA_NAME + "LastSource";
	public static final String ID_LAST_CONTENT_POS = LAST_DATA_NAME + "LastContentPos";
	public static final String ID_TIDAL_LAST_CONTENT_POS = LAST_DATA_NAME + "TidalLastContentPos";
	public static final String ID_TIDAL_LAST_CONTENT_NAME = LAST_DATA_NAME + "TidalLastContentName";
	public static final String ID_LAST_CONTENT_NAME = LAST_DATA_NAME + "LastContentName";
	public static final String ID_LAST_REPEAT_STATUS = LAST_DATA_NAME + "LastRepeatStatus";
	public static final String ID_TIDAL_LAST_REPEAT_STATUS = LAST_DATA_NAME + "TidalLastRepeatStatus";
	public static final String ID_LAST_RANDOM_STATUS = LAST_DATA_NAME + "LastRandomStatus";
	public static final String ID_TIDAL_LAST_RANDOM_STATUS = LAST_DATA_NAME + "TidalLastRandomStatus";
	public static final String ID_LAST_DISPLAY_PLAING = LAST_DATA_NAME + "LastDisplayPlaying";
	public static final String ID_LAST_PLAYLIST = LAST_DATA_NAME + "LastOpenPlaylist";
	
	
	/**
	 * Returns without writing when the context or speaker is null or when isTechnics() is true, so
	 * such a speaker leaves the previously stored one in place.
	 */
	public static void putLastSpeaker(Context context, Device speaker) {
		if (context == null) {
			return;
		} else if (speaker == null) {
			return;
		} else if (speaker.isTechnics()) {
			return;
		}
		
		Util.putObjectInFile(context, ID_LAST_SPEAKER, speaker);
	}
	
	public static Device getLastSpeaker(Context context) {
		if (context == null) {
			return null;
		}
		// Reads back the object putLastSpeaker stored under the same key and casts it to Device.
		return (Device)Util.getObjectInFile(context, ID_LAST_SPEAKER);
	}
	
	public static void putLastSelectMenu(Context context, MenuItem menu) {
		if (context == null) {
			return;
		} else if (menu == null) {
			return;
		}
		// Stored as an ordinal, so reordering the MenuItem constants changes which menu a saved
		// value restores.
		Preferences.putIntPreference(context, ID_LAST_SELECT_MENU, menu.ordinal());
	}
	
	public static MenuItem getLastSelectMenu(Context context) {
		if (context == null) {
			return null;
		}
		
		int posValue = Preferences.getIntPreference(context, ID_LAST_SELECT_MENU, MenuItem.HOME.ordinal());
		// A stored value not below the number of constants, e.g. 7 with 5 constants, falls back to
		// HOME instead of indexing past the array.
		if (posValue < MenuItem.values().length) {
			return MenuItem.values()[posValue]; 
		} else {
			return MenuItem.HOME;
		}
	}
	
	public static void putLastContentPos(Context context, int position) {
		if (context == null) {
			return;
		} else if (position < 0) {
			return;
		}
		Preferences.putIntPreference(context, ID_LAST_CONTENT_POS, position);
	}
	
	public static int getLastContentPos(Context context) {
		if (context == null) {
			return -1;
		}
		// Returns -1 when nothing was saved or the context is null.
		return Preferences.getIntPreference(context, ID_LAST_CONTENT_POS, -1);
	}
	
	public static void putTidalLastContentPos(Context context, int position) {
		if (context == null) {
			return;
		} else if (position < 0) {
			return;
		}
		// Same rules as putLastContentPos, written under the Tidal key.
		Preferences.putIntPreference(context, ID_TIDAL_LAST_CONTENT_POS, position);
	}
	
	public static int getTidalLastContentPos(Context context) {
		if (context == null) {
			return -1;
		}
		return Preferences.getIntPreference(context, ID_TIDAL_LAST_CONTENT_POS, -1);
	}
	
	public static void putLastContentName(Context context, String name) {
		if (context == null) {
			return;
		} else if (name == null) {
			return;
		}
		Preferences.putStringPreference(context, ID_LAST_CONTENT_NAME, name);
	}
	
	public static String getLastContentName(Context context) {
		if (context == null) {
			return "";
		}
		// An empty string rather than null stands for no saved name.
		return Preferences.getStringPreference(context, ID_LAST_CONTENT_NAME, "");
	}
	
	public static void putTidalLastContentName(Context context, String name) {
		if (context == null) {
			return;
		} else if (name == null) {
			return;
		}
		Preferences.putStringPreference(context, ID_TIDAL_LAST_CONTENT_NAME, name);
	}
	
	public static String getTidalLastContentName(Context context) {
		if (context == null) {
			return "";
		}
		return Preferences.getStringPreference(context, ID_TIDAL_LAST_CONTENT_NAME, "");
	}
	
	public static void putLastRepeatStatus(Context context, Queue queue) {
		if (context == null) {
			return;
		} 
		// The queue is dereferenced without a null check; isTidal picks the key, and
		// getTidalRepeatStatus or getRepeatStatus reads the matching one back.
		if (queue.isTidal()) {
			Preferences.putIntPreference(context, ID_TIDAL_LAST_REPEAT_STATUS, queue.getRepeat().ordinal());
		} else {
			Preferences.putIntPreference(context, ID_LAST_REPEAT_STATUS, queue.getRepeat().ordinal());
		}
	}
	
	/**
	 * Returns the raw ordinal rather than the enum, so callers map it to RepeatType; NONE's
	 * ordinal is returned when nothing was saved.
	 */
	public static int getRepeatStatus(Context context) {
		if (context == null) {
			return RepeatType.NONE.ordinal();
		}
		return Preferences.getIntPreference(context, ID_LAST_REPEAT_STATUS, RepeatType.NONE.ordinal());
	}
	
	public static int getTidalRepeatStatus(Context context) {
		if (context == null) {
			return RepeatType.NONE.ordinal();
		}
		return Preferences.getIntPreference(context, ID_TIDAL_LAST_REPEAT_STATUS, RepeatType.NONE.ordinal());
	}
	
	public static void putLastRandomStatus(Context context, Queue queue) {
		if (context == null) {
			return;
		} 
		// Same Tidal or non-Tidal key split as putLastRepeatStatus, storing the random switch
		// ordinal.
		if (queue.isTidal()) {
			Preferences.putIntPreference(context, ID_TIDAL_LAST_RANDOM_STATUS, queue.getRandom().ordinal());
		} else {
			Preferences.putIntPreference(context, ID_LAST_RANDOM_STATUS, queue.getRandom().ordinal());
		}
		
	}
	
	public static int getRandomStatus(Context context) {
		if (context == null) {
			return RandomSwitch.OFF.ordinal();
		}
		// Returns OFF's ordinal when nothing was saved, mirroring getRepeatStatus.
		return Preferences.getIntPreference(context, ID_LAST_RANDOM_STATUS, RandomSwitch.OFF.ordinal());
	}
	
	public static int getTidalRandomStatus(Context context) {
		if (context == null) {
			return RandomSwitch.OFF.ordinal();
		}
		return Preferences.getIntPreference(context, ID_TIDAL_LAST_RANDOM_STATUS, RandomSwitch.OFF.ordinal());
	}
	
	public static void putLastDisplayPlaying(Context context, boolean flag) {
		if (context == null) {
			return;
		} 
		Preferences.putBooleanPreference(context, ID_LAST_DISPLAY_PLAING, flag);
	}
	
	public static boolean getLastDisplayPlaying(Context context) {
		if (context == null) {
			return false;
		}
		return Preferences.getBooleanPreference(context, ID_LAST_DISPLAY_PLAING, false);
	}
	
	public static void putLastPlaylist(Context context, Playlist plist) {
		if (context == null) {
			return;
		} 
		// A null playlist deletes the stored file instead of leaving the previous playlist in
		// place.
		if (plist == null) {
			Util.deleteObjectInFile(context, ID_LAST_PLAYLIST);
			return;
		} 
		Util.putObjectInFile(context, ID_LAST_PLAYLIST, plist);
	}
	
	public static Playlist getLastPlaylist(Context context) {
		if (context == null) {
			return null;
		} 
		// Reads back the object putLastPlaylist stored and casts it to Playlist.
		return (Playlist)Util.getObjectInFile(context, ID_LAST_PLAYLIST);
	}
}
