package mc03;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stand-in for a device: the MC03 Bluetooth serial adapter with one module behind it, for runs and
 * tests under Robolectric. It is not the real adapter. It makes Bluetooth present and on, bonds one
 * device named "MC03 stand-in", and is the shadow of every BluetoothSocket (registered in
 * robolectric.properties): each write on the socket's stream is one frame, answered at once from
 * a register memory, as the adapter answers over its serial link. Data
 * travels least significant byte first, so memory holds each value in that order.
 */
@Implements(BluetoothSocket.class)
public class Mc03Adapter extends ShadowBluetoothSocket {

	public static final String DEVICE_NAME = "MC03 stand-in";
	/** Status codes of a refusal (the byte after the module address). */
	static final int STATUS_NO_MODULE = 0x03, STATUS_BAD_LENGTH = 0x04, STATUS_BAD_DATA = 0x05,
			STATUS_UNKNOWN_MODE = 0x07;
	static final int VERSION = 0x12;

	private static final Object lock = new Object();
	private static final byte[] memory = new byte[0x10000];
	private static String moduleInterface;
	private static int moduleAddress;
	private static String mode;
	private static boolean adapterAnswers;
	private static byte[] pending = new byte[0];
	/** The one socket the adapter is connected to; closing any other socket (even a dropped one
	 * closed by the finalizer) leaves it open. */
	private static Mc03Adapter open;

	/**
	 * Bluetooth on, the adapter bonded and answering, memory cleared, no mode set; a module on
	 * the given interface ("SPI", "I2C2", "I2C1") and address, or none for a null interface.
	 */
	public static void install(String communicationInterface, int address) {
		synchronized (lock) {
			moduleInterface = communicationInterface;
			moduleAddress = address;
			mode = null;
			adapterAnswers = true;
			pending = new byte[0];
			open = null;
			java.util.Arrays.fill(memory, (byte) 0);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(DEVICE_NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	public static void setBluetoothEnabled(boolean enabled) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
	}

	/** A silent adapter refuses every connection. */
	public static void setAdapterAnswers(boolean answers) {
		synchronized (lock) {
			adapterAnswers = answers;
		}
	}

	/** Stores a value of length bytes at a register, least significant byte first. */
	public static void setValue(int register, int length, long value) {
		synchronized (lock) {
			for (int i = 0; i < length; i++)
				memory[register + i] = (byte) (value >> (8 * i));
		}
	}

	/** Reads a value of length bytes from a register, least significant byte first. */
	public static long getValue(int register, int length) {
		synchronized (lock) {
			long value = 0;
			for (int i = length - 1; i >= 0; i--)
				value = (value << 8) | (memory[register + i] & 0xff);
			return value;
		}
	}

	/** The mode the last service frame set: "SPI", "I2C2", "I2C1" or null. */
	public static String mode() {
		synchronized (lock) {
			return mode;
		}
	}

	/** The adapter's answer to one frame. */
	public static byte[] answer(byte[] frame) {
		synchronized (lock) {
			int command = frame[0] & 0xff;
			int address = frame.length > 1 ? frame[1] & 0xff : 0;
			if (frame.length < 3)
				return status(command, address, STATUS_BAD_LENGTH);
			switch (command) {
				case 0x10:
					return service(address);
				case 0x40:
					boolean answers = moduleInterface != null && moduleInterface.equals(mode)
							&& address == moduleAddress;
					return new byte[]{0x40, (byte) address, (byte) (answers ? 1 : 0), 0};
				case 0x42:
				case 0x44:
					if (mode == null)
						return status(command, address, STATUS_UNKNOWN_MODE);
					if (!mode.equals(moduleInterface) || address != moduleAddress)
						return status(command, address, STATUS_NO_MODULE);
					return data(frame, mode.equals("I2C1") ? 1 : 2);
				default:
					return status(command, address, STATUS_BAD_DATA);
			}
		}
	}

	private static byte[] service(int register) {
		int value = 0;
		switch (register) {
			case 0x20: mode = "I2C1"; break;
			case 0x22: mode = "I2C2"; break;
			case 0x24: mode = "SPI"; break;
			case 0x28: mode = null; break;
			case 0x00: value = VERSION; break;
			case 0x2F: value = mode == null ? 0 : mode.equals("I2C1") ? 0x20 : mode.equals("I2C2") ? 0x22 : 0x24; break;
			default: return status(0x10, register, STATUS_BAD_DATA);
		}
		return new byte[]{0x10, (byte) register, 0x01, (byte) value};
	}

	/** Read: cmd addr reg len 01. Write: cmd addr reg len data... 01. reg takes regBytes bytes. */
	private static byte[] data(byte[] frame, int regBytes) {
		int command = frame[0] & 0xff;
		if (frame.length < regBytes + 4)
			return status(command, frame[1] & 0xff, STATUS_BAD_LENGTH);
		int register = regBytes == 1 ? frame[2] & 0xff : ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
		int length = frame[2 + regBytes] & 0xff;
		int header = 3 + regBytes;
		boolean write = command == 0x42;
		if (frame.length != header + (write ? length : 0) + 1)
			return status(command, frame[1] & 0xff, STATUS_BAD_LENGTH);
		if (register + length > memory.length)
			return status(command, frame[1] & 0xff, STATUS_BAD_DATA);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(frame, 0, header);
		if (write) {
			System.arraycopy(frame, header, memory, register, length);
			reply.write(0);
		} else {
			reply.write(memory, register, length);
		}
		return reply.toByteArray();
	}

	private static byte[] status(int command, int address, int code) {
		return new byte[]{(byte) (command | 0x80), (byte) address, (byte) code, 0};
	}

	@Implementation
	protected void connect() throws IOException {
		synchronized (lock) {
			if (!adapterAnswers || !BluetoothAdapter.getDefaultAdapter().isEnabled())
				throw new IOException("MC03 stand-in: the adapter does not answer");
			open = this;
			pending = new byte[0];
		}
	}

	@Implementation
	protected boolean isConnected() {
		synchronized (lock) {
			return open == this;
		}
	}

	@Implementation
	protected void close() {
		synchronized (lock) {
			if (open == this)
				open = null;
			lock.notifyAll();
		}
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[]{(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				byte[] frame = java.util.Arrays.copyOfRange(b, off, off + len);
				synchronized (lock) {
					if (open != Mc03Adapter.this)
						throw new IOException("socket closed");
					byte[] reply = answer(frame);
					ByteArrayOutputStream all = new ByteArrayOutputStream();
					all.write(pending, 0, pending.length);
					all.write(reply, 0, reply.length);
					pending = all.toByteArray();
					lock.notifyAll();
				}
			}
		};
	}

	@Implementation
	protected InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				synchronized (lock) {
					long end = System.currentTimeMillis() + 2000;
					while (open == Mc03Adapter.this && pending.length == 0 && System.currentTimeMillis() < end) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
					if (open != Mc03Adapter.this || pending.length == 0)
						throw new IOException("no reply");
					int n = Math.min(len, pending.length);
					System.arraycopy(pending, 0, b, off, n);
					pending = java.util.Arrays.copyOfRange(pending, n, pending.length);
					return n;
				}
			}

			@Override
			public int available() {
				synchronized (lock) {
					return pending.length;
				}
			}
		};
	}
}
