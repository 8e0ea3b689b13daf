/*
 * Dispatches on packet kind: each packet's accept calls the one method that matches its class.
 */
package com.elleren.protocol;

public interface PacketVisitor
{
	void visitOldPacket(OldProtocolPacket packet);

	void visitNewPacket(NewProtocolPacket packet);

	void visitDtaPacket(DtaPacket packet);
}
