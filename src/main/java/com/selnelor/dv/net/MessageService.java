/*
 * Runs a TCP listener on port 5678 as a sticky background service and turns each short JSON
 * message it receives into a broadcast. A single server thread accepts connections and hands each
 * socket to its own RecvThread. That thread reads the payload, parses it and sends an intent
 * carrying the state, event and pasttime integers. The volatile stop flag is shared between the
 * lifecycle callbacks and the server thread. onDestroy sets it and then closes the server socket
 * so that a blocked accept returns.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageService extends Service {

	public static final String MESSAGE_ACTION = "com.selnelor.dv.MESSAGE_ACTION";

	private static final String TAG = "MessageService";
	private ServerSocket mServerSocket = null;
	private static final int SERVER_PORT = 5678;
	private volatile boolean bStopService = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private final Thread mServerThread = new Thread("messageServerThread") {
		@Override
		public void run() {
			// Any failure, including a failed bind, makes the outer loop close and recreate the
			// listening socket, so the thread ends only once the stop flag is set.
			while (true) {
				try {
					if (mServerSocket != null && !mServerSocket.isClosed()) {
						mServerSocket.close();
					}

					mServerSocket = new ServerSocket(SERVER_PORT);
					mServerSocket.setReuseAddress(true);

					while (!bStopService) {
						Log.d(TAG, "Server begin accept");
						Socket s = mServerSocket.accept();
						// A client that sends nothing for 3 seconds makes read throw, so its
						// thread ends without broadcasting.
						s.setSoTimeout(3000);
						(new RecvThread(MessageService.this, s)).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getClass().getSimpleName());
				}

				if (bStopService) {
					break;
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		bStopService = false;

		// While the thread is alive, later start commands only clear the stop flag and do not
		// start it again.
		if (!mServerThread.isAlive()) {
			mServerThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		bStopService = true;

		try {
			// Closing the socket is what ends a pending accept, because interrupt does not unblock
			// a ServerSocket accept.
			if (mServerSocket != null && !mServerSocket.isClosed()) {
				mServerSocket.close();
			}
			if (mServerThread != null && mServerThread.isAlive()) {
				mServerThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private static class RecvThread extends Thread {
		private static final int BUFFER_LENGTH = 512;
		private Context mContext;
		private Socket mSocket;

		public RecvThread(Context c, Socket s) {
			mContext = c;
			mSocket = s;
		}

		@Override
		public void run() {
			int nReceiveLength = 0;
			byte[] buffer = new byte[BUFFER_LENGTH];

			try {
				InputStream inStream = mSocket.getInputStream();
				// Stop once the buffer is full, a zero-length read would never end
				while (nReceiveLength < BUFFER_LENGTH) {
					int len = inStream.read(buffer, nReceiveLength, BUFFER_LENGTH
							- nReceiveLength);
					if (len < 0) {
						break;
					}

					nReceiveLength += len;
				}

				// Reading stops when the peer closes its output or 512 bytes have arrived, so
				// anything past 512 bytes is never read.
				if (nReceiveLength > 0) {
					String recvString = new String(buffer, 0, nReceiveLength);

					Log.d(TAG, "Receive: " + recvString);

					// A payload that is not a JSON object, or that lacks any of the three integer
					// keys, throws and is only logged, so no partial broadcast is sent.
					JSONObject jsonObject = (JSONObject) new JSONTokener(
							recvString).nextValue();
					if (!jsonObject.equals(JSONObject.NULL)) {
						Intent messageIntent = new Intent(MESSAGE_ACTION);

						messageIntent.putExtra("state", jsonObject.getInt("state"));
						messageIntent.putExtra("event", jsonObject.getInt("event"));
						messageIntent.putExtra("pasttime", jsonObject.getInt("pasttime"));

						mContext.sendBroadcast(messageIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getClass().getSimpleName());
			} finally {
				try {
					// The client socket is closed on every path, including parse failures and
					// timeouts.
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


}
