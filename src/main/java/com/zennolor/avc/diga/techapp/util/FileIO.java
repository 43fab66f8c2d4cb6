/*
 * Persists serialized objects, a UUID byte array and a login-info object, as private internal
 * files of the wrapped context, and deletes them one at a time or all at once. Writes go through
 * save, which serializes into a ".tmp" sibling and then renames it onto the target name. Reads go
 * through load, which deserializes the whole file and leaves the cast to the typed loader. Save
 * errors are printed and swallowed, while load errors propagate to the caller.
 */
package com.zennolor.avc.diga.techapp.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.tidal.TidalLoginInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileIO extends ContextWrapper {

	private static final String FILENAME_UUID = "Uuid";
	private static final String FILENAME_TIDAL_LOGIN_INFO = "TidalLoginInfo";
	private static final String TMP_EXTENSION = ".tmp";
	
	public FileIO(Context base) {
		super(base);
	}
	
	private void save(String filename, Object object) {
		ObjectOutputStream outputStream = null;
		
		try {
			String tmpFilename = new String(filename + TMP_EXTENSION);
			FileOutputStream fileOutputStream = openFileOutput(tmpFilename, Context.MODE_PRIVATE);
			outputStream = new ObjectOutputStream(fileOutputStream);
			outputStream.writeObject(object);
			outputStream.close();
			
			// Write to a temporary file first, then rename it over the target
			this.getFileStreamPath(tmpFilename).renameTo(this.getFileStreamPath(filename));
			
		} catch (Exception e) {
			e.printStackTrace();
			// The stream is null when openFileOutput or the ObjectOutputStream constructor threw,
			// so closing happens only when construction got that far.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * Throws FileNotFoundException when the file was never saved or was deleted; the typed loaders
	 * below cast the result, so a file holding another type fails at their cast.
	 */
	private Object load(String filename) throws FileNotFoundException, Exception {
		FileInputStream fi = openFileInput(filename);
		try {
			ObjectInputStream ois = new ObjectInputStream(fi);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} finally {
			fi.close();
		}
	}
	
	/**
	 * Removes every file in the private files directory, not only those this class writes, so
	 * leftover ".tmp" files and other components' files go too.
	 */
	public void deleteAll() {
		String[] names = fileList();
		for (String name : names) {
			this.deleteFile(name);
		}
	}

	/**
	 * A null or empty name is ignored rather than passed to deleteFile.
	 */
	public void delete(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		this.deleteFile(name);
	}
	
	public void saveUuid(byte[] uuidBytes) {
		this.save(FILENAME_UUID, uuidBytes);
	}
	public byte[] loadUuid() throws FileNotFoundException, Exception {
		return (byte[])this.load(FILENAME_UUID);
	}
	
	public void saveTidalLoginInfo(TidalLoginInfo loginInfo) {
		this.save(FILENAME_TIDAL_LOGIN_INFO, loginInfo);
	}
	public TidalLoginInfo loadTidalLoginInfo() throws FileNotFoundException, Exception {
		return (TidalLoginInfo)this.load(FILENAME_TIDAL_LOGIN_INFO);
	}
	public void deleteTidalLoginInfo() {
		this.delete(FILENAME_TIDAL_LOGIN_INFO);
	}
}
