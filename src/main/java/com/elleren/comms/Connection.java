package com.elleren.comms;

/**
 * The transport of an EcuConfig; implemented by comms.link.ByteStreamConnection.
 */
public interface Connection {
}
