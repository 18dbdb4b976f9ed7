/*
 * Opens an RFCOMM connection to a bonded Bluetooth device whose name contains "MC03" and exchanges
 * request and response byte frames over it as an IDataStream. The constructor picks the device and
 * calls initConnection. That method tries a secure socket, then an insecure one, then three
 * reflective attempts, and stops at the first that connects. The socket, both streams and the
 * 1024-byte buffer are shared by SendDataWithResponse and dispose.
 */
package ru.rennevia.moduleconfigurator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;

public class BluetoothReader implements IDataStream {

    private final static String TAG = "BluetoothReader";
    /**
     * Every socket-creation path in initConnection uses this UUID.
     */
    private static final UUID READER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice _device;
    private BluetoothSocket _socket;
    private InputStream mmInStream;
    private OutputStream mmOutStream;
    /**
     * Reused by every SendDataWithResponse call, and each call writes into it from index 0.
     */
    byte[] buffer = new byte[1024];  // buffer store for the stream


    /**
     * Throws only when no devices are bonded. A failed connection does not throw; it leaves
     * _socket null, so callers check IsConnected.
     */
    public BluetoothReader() throws Exception {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Set<BluetoothDevice> pairedDevices =
                BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        BluetoothDevice[] btDevices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

        // An empty bonded set ends construction before any connection attempt.
        if (btDevices != null && btDevices.length == 0) {
            throw new Exception("Not found bounded bluetooth devices");
        }
        for (BluetoothDevice device : btDevices) {
            // The first name match wins, in the order the bonded set iterates.
            if (device.getName().contains("MC03")) {
                _device = device;
                break;
            }
        }
        initConnection();
    }

    @Override
    public boolean IsConnected() {
        // True only after one of the connection strategies has succeeded. A failed attempt or
        // dispose resets _socket to null.
        return _socket != null;
    }

    private void initConnection() {
        boolean result = false;
        try {
            _socket = _device.createRfcommSocketToServiceRecord(READER_UUID);
            _socket.connect();
            mmInStream = _socket.getInputStream();
            mmOutStream = _socket.getOutputStream();
            result = true;
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            try {
                // The socket that failed to connect is closed and nulled, so IsConnected stays
                // false and the next strategy starts fresh.
                if (_socket != null)
                    _socket.close();
            } catch (IOException ee) {
            }
            _socket = null;
        }

        // A secure connection that succeeds skips both fallbacks.
        if (result) {
            return;
        }

        try {
            _socket = _device.createInsecureRfcommSocketToServiceRecord(READER_UUID);
            _socket.connect();
            mmInStream = _socket.getInputStream();
            mmOutStream = _socket.getOutputStream();
            result = true;
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            try {
                if (_socket != null)
                    _socket.close();
            } catch (IOException ee) {
            }
            _socket = null;
        }

        // count goes 0 to 1, 2, 3 across the loop passes, so the loop runs at most three times. It
        // stops early once result is true; for example, success on the second pass leaves count at
        // 2.
        int count = 0;

        // Fall back to the hidden createRfcommSocket(int) method, up to three attempts
        while (count <= 2 && !result) {
            count++;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                Log.i("cancelDiscovery", Boolean.valueOf(adapter.cancelDiscovery()).toString());
                // Gets createRfcommSocket(int) by reflection and calls it with channel 1. Lookup
                // or invoke errors land in the broad catch and get the same cleanup.
                Method m = _device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                _socket = (BluetoothSocket) m.invoke(_device, 1);
                _socket.connect();
                mmInStream = _socket.getInputStream();
                mmOutStream = _socket.getOutputStream();
                result = true;
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
                try {
                    if (_socket != null)
                        _socket.close();
                } catch (IOException ee) {
                }
                _socket = null;
            }
        }
    }

    @Override
    public UnsignedByteArray SendDataWithResponse(UnsignedByteArray data) throws Exception {
        if (data == null) {
            throw new Exception("request cannot be null");
        }
        if (data.length() <= 0) {
            throw new Exception("request cannot be empty");
        }
        try {
            data.Log("Request -via bt-");
            mmOutStream.write(data.GetRawData());
            // Gives the device 20 ms to start replying before the first read.
            Thread.sleep(20);
            int readBytes = 0;
            // Each pass reads up to 100 bytes, appends them at readBytes, waits 20 ms, and repeats
            // while bytes are already available. For example, if the first read returns 100 and 50
            // more are waiting, a second pass gives readBytes = 150.
            do {
                readBytes += mmInStream.read(buffer, readBytes, 100);
                Thread.sleep(20);
            }
            while (mmInStream.available() > 0);
            // The response is the first readBytes bytes of the shared buffer.
            UnsignedByteArray result = new UnsignedByteArray(buffer, 0, readBytes);
            result.Log("Response -via bt-");
            return result;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    public void dispose() {
        try {
            if (_socket != null) {
                _socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Dispose socket");
            e.printStackTrace();
        }
        _socket = null;
        _device = null;
    }
}
