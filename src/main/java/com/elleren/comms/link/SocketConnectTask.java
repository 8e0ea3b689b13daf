/*
 * Opens the TCP link on its own thread. It resolves the address and port that
 * SocketConnection.isAvailable stored, opens the socket and hands the socket and both streams back
 * to the connection. It then sets a read timeout and reports success; an unknown host or any other
 * IOException reports a failed connect instead.
 */
package com.elleren.comms.link;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

final class SocketConnectTask implements Runnable {
	final SocketConnection connection;
	
	SocketConnectTask(SocketConnection connection) {
		super();
		this.connection = connection;
	}
	
	@Override
	public final void run() {
        try {
            InetAddress serverAddr = InetAddress.getByName(connection.ecuAddress);
            Socket socket = new Socket(serverAddr, connection.ecuPort);
            connection.socket = socket;
            connection.input = socket.getInputStream();
            connection.output = socket.getOutputStream();
            // Set after the streams are handed over, so later blocking reads wait at most 5000 ms.
            socket.setSoTimeout(5000);
            connection.notifyConnected();
        } 
        catch (UnknownHostException e) {
            e.printStackTrace();
            connection.notifyConnectFailed();
        } 
        catch (IOException e) {
            e.printStackTrace();
            connection.notifyConnectFailed();
        }
	}
}
