package com.elleren.comms.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.ConnectionType;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;

/**
 * Base class for ECU byte links. The notify methods post codes to the handler given to start: 1
 * connected, 2 disconnected, 3 connection lost, 4 connect failed.
 */
public abstract class ByteStreamConnection {

	private static volatile boolean logTraffic = false;

	/**
	 * The link started last, which close() closes.
	 */
	private static volatile ByteStreamConnection current;

	/**
	 * readResponse sets this before each read, and subclasses and reader threads use it. -1 means
	 * whatever is available.
	 */
	protected int requestedLength;
	private Handler handler;

	protected SparseArray<byte[]> responseBuffers = new SparseArray<byte[]>();
	protected byte[] readBuffer = new byte[1];

	private boolean connected = false;

	/**
	 * Returns true if the connection is available for use.
	 */
	public final boolean isUsable() {
		// A RuntimeException from isAvailable counts as unusable instead of propagating.
		boolean result = false;
		try {
			result = isAvailable();
		} catch (RuntimeException e) {
			Log.e("ECUConnection",
					"RTE whilst testing usability.", e);
		}
		return result;
	}

	public abstract ConnectionType getType();
	public final boolean isConnected() {
		return connected;
	}
	
	protected abstract boolean isAvailable();

	/**
	 * Attempts to establish the connection to the ecu.
	 */
	protected abstract void connect();

	/**
	 * Attempts to drop the connection to the ecu.
	 */
	protected abstract void disconnect();

	protected abstract void write(byte[] out, int[] delayMillis);

	/**
	 * Reads a given number of response bytes from the ecu.
	 */
	protected abstract byte[] read(int length);

	/**
	 * Stores the handler and dispatches connect.
	 * 
	 * @param handler
	 *            For receiving state messages.
	 */
	public final void start(Handler handler) {
		// The handler has to be stored before connect, because sendMessage uses it and a notify
		// before start would throw.
		this.handler = handler;
		current = this;
		connect();
	}

	/**
	 * Marks the connection as disconnected and dispatches disconnect.
	 */
	public final void stop() {
		connected = false;
		disconnect();
	}

	private void sendMessage(int msgType) {
		Message msg = handler.obtainMessage(msgType);
		Log.d("ECUConnection", "Sending Message " + msg.toString());
		handler.sendMessage(msg);
	}

	protected final void notifyConnected() {
		connected = true;
		sendMessage(1);
	}

	protected final void notifyDisconnected() {
		connected = false;
		sendMessage(2);
	}

	/**
	 * Marks the connection as failed and notifies the handler.
	 */
	protected final void notifyConnectFailed() {
		connected = false;
		sendMessage(4);
	}

	protected final void notifyConnectionLost() {
		connected = false;
		sendMessage(3);
	}

	public final byte[] readResponse(int length) {
		requestedLength = length;
		byte[] result;
		try {

			result = read(length);

			if (logTraffic) {
				// The dump length follows requestedLength. -1 is capped to 50 bytes, and the
				// length never exceeds the returned array.
				int len = requestedLength;
				if (len == -1) {
					len = 50;
					DebugLog.getInstance().debug("Limited to first 50 bytes");
				}

				DebugLog log = DebugLog.getInstance();
				// Hex dump with an ASCII column, 40 bytes per line
				StringBuffer dump = new StringBuffer();
				StringBuffer ascii = new StringBuffer();
				StringBuffer hex = new StringBuffer();
				if (len > result.length) {
					len = result.length;
				}
				for (int i = 0; i < len; i++) {
					char c = (char) result[i];
					hex = hex.append(String.format(" %02x", result[i]));
					if (c >= ' ' && c <= '\u007f') {
						ascii.append(c);
					} else {
						ascii.append('.');
					}
					// Lines break every 40 bytes. Each byte is 3 hex characters, so a full line
					// has 120. The last partial line is padded to 120 to keep the ASCII column
					// aligned; for example, 45 bytes give one full line, then 5 bytes (15
					// characters) padded.
					if ((i + 1) % 40 == 0) {
						dump.append(hex).append(" ").append(ascii).append("\n");
						ascii = new StringBuffer();
						hex = new StringBuffer();
					}
				}
				if (ascii.length() > 0) {
					dump.append(String.format("%1$-120s %2$s\n", hex.toString(), ascii.toString()));
				}
				log.debug(String
						.format("%s: %s %s",
								this.getClass().getName(),
								"READ",
								dump.toString()));
			}

		} catch (RuntimeException e) {
			Log.e("ECUConnection", "RTE whilst attempting a read.", e);
			DebugLog.getInstance().error(
					"RTE: " + e.getMessage() + " " + e.getClass().getName());
			// A runtime failure yields a single zero byte instead of an exception.
			result = new byte[] {0};
		}
		return result;
	}

	public final void writeOrDrop(byte[] out, int[] delayMillis) {
		try {
			// The write delay (the definition's offset when auto) goes before each write.
			EcuConfig definition = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
			int writeDelay = AppSettings.getDelay(R.string.prefkey_inter_write_delay_is_auto_selected,
					R.string.prefkey_inter_write_delay_value, definition == null ? 0 : definition.getOffset());
			if (writeDelay > 0) {
				try { Thread.sleep(writeDelay); } catch (InterruptedException e) { }
			}
			write(out, delayMillis);

		} catch (RuntimeException e) {
			Log.e("ECUConnection",
					"RTE whilst attempting a write.  Dropping the connection!", e);
			stop();
			sendMessage(2);
		}

	}

	/**
	 * Returns the pooled array for this length and puts a fresh one in its place, so one array is
	 * never handed out twice. Two calls with 8 return two different arrays.
	 */
	protected final byte[] takeBuffer(int len) {
		synchronized (responseBuffers) {
			byte[] buf = responseBuffers.get(len);
			if (buf == null) {
				buf = new byte[len];
			}
			responseBuffers.put(len, new byte[len]);
			return buf;
		}

	}

	/**
	 * Closes the link started last, as stop() does.
	 */
	public static void close() {
		final ByteStreamConnection connection = current;
		if (connection != null) {
			connection.stop();
		}
	}

	public static void disableLogging() {
		ByteStreamConnection.logTraffic = false;
	}

	public abstract ActivityRequest getSetupRequest(Activity activity);
	
}
