package com.elleren.comms;

/**
 * The transport of an EcuConfig.
 */
public interface Connection {
}
