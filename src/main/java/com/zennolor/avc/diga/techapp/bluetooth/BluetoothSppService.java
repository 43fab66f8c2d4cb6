/*
 * Runs one serial-port link at a time on two worker threads. connect starts a ConnectThread that
 * blocks while opening the RFCOMM socket and then hands the socket to connected. connected starts
 * a ConnectedThread that reads until the link ends and then reports through failed. The thread
 * fields and the state are only touched under the instance lock. The threads call back into
 * synchronized methods and compare themselves with the current thread fields, so results from a
 * superseded attempt are discarded. write sends on the caller's thread through the current
 * ConnectedThread.
 */
package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) client over an RFCOMM socket. Each state change is posted to the handler as
 * what = MESSAGE_STATE_CHANGE, arg1 = the new state.
 */
public class BluetoothSppService {
	private static final String TAG = BluetoothSppService.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Well-known Serial Port Profile service UUID; the remote device must offer a service record
	 * with it for the socket to connect.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int MESSAGE_STATE_CHANGE = 1;

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothSppService(Context context, Handler handler) {
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		// Skipping a repeated state keeps the handler free of duplicate messages, for example
		// stop() while already STATE_NONE sends nothing.
		if (mState == state) {
			return;
		}
		MyLog.d(DEBUG, TAG, "setState " + mState + " -> " + state);
		mState = state;
		if (mHandler != null) {
			// arg2 is unused and set to -1; the message is handled on the handler's thread, not on
			// the caller's.
			mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	/**
	 * Drops any link or attempt and starts connecting to the device.
	 */
	public synchronized void connect(BluetoothDevice device) {
		// Old threads are cancelled before the new attempt is recorded, so their later callbacks
		// no longer match mConnectThread and are ignored.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	/**
	 * Drops the link or the attempt.
	 */
	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Sends the bytes if connected; otherwise they are dropped.
	 */
	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			thread = mConnectedThread;
		}
		// The stream write happens outside the lock so a slow send does not block connect, stop or
		// the threads' callbacks; it goes to the thread captured while the state was connected.
		if (thread != null) {
			thread.write(out);
		}
	}

	/**
	 * Runs under the instance lock because only synchronized methods call it; cancel closes the
	 * socket, which makes a blocked connect or read throw and its thread end on its own.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
		if (mConnectThread != from) {
			// stop() or a newer connect() came while this attempt was running.
			closeQuietly(socket);
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	/**
	 * Reports from threads that are no longer current are ignored, so a cancelled thread's exit
	 * cannot reset the state of a newer attempt.
	 */
	private synchronized void failed(Thread from) {
		if (mConnectThread == from) {
			mConnectThread = null;
		} else if (mConnectedThread == from) {
			mConnectedThread = null;
		} else {
			return;
		}
		setState(STATE_NONE);
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			MyLog.e(DEBUG, TAG, "close failed", e);
		}
	}

	/**
	 * Opens the RFCOMM socket; blocks until it connects or fails.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		@Override
		public void run() {
			try {
				if (mAdapter != null) {
					// An ongoing device scan slows an RFCOMM connect, so discovery is stopped
					// first.
					mAdapter.cancelDiscovery();
				}
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException | RuntimeException e) {
				MyLog.e(DEBUG, TAG, "connect failed", e);
				closeQuietly(mmSocket);
				failed(this);
				return;
			}
			connected(this, mmSocket);
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}

	/**
	 * Holds the open link; reads until the remote side closes it.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmIn;
		private OutputStream mmOut;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmIn = socket.getInputStream();
				mmOut = socket.getOutputStream();
			} catch (IOException e) {
				MyLog.e(DEBUG, TAG, "streams failed", e);
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				// Nothing is expected from the unit; reading only notices a closed link.
				while (mmIn != null && mmIn.read(buffer) >= 0) {
				}
			} catch (IOException e) {
				MyLog.d(DEBUG, TAG, "link lost: " + e.getMessage());
			}
			closeQuietly(mmSocket);
			failed(this);
		}

		void write(byte[] buffer) {
			try {
				mmOut.write(buffer);
				mmOut.flush();
			} catch (IOException | RuntimeException e) {
				MyLog.e(DEBUG, TAG, "write failed", e);
			}
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}
}
