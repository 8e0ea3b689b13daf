/*
 * Builds the raw command bytes for one RAM block (page) of an EcuConfig, and queues command
 * sequences on the application. Each builder picks the block's command format for the job (burn,
 * activate, read, verify or write) and calls its format method with the page's value buffer, a
 * count and an offset. writeConstant chooses a write strategy from the block's supported commands.
 * The post methods only wrap their arguments in ConfigCommand, ListenerCommand or ConstantWriter
 * and pass them to ElleRenApplication.queueSequence.
 */
package com.elleren.command3;

import com.elleren.ElleRenApplication;
import com.elleren.channel.PagedChannel;
import com.elleren.command.CommandListener;
import com.elleren.command.ConfigCommand;
import com.elleren.command.ConstantWriter;
import com.elleren.command.ListenerCommand;
import com.elleren.ecu.EcuConfig;

import java.util.Arrays;

public final class CommandBytes
{
	public static int invalidValue =  -255;
	public static int[] tableMappedWriteDelays = new int[] { 0x0, 0x0, 0xC8 };
	
	public static byte[] burnPage(EcuConfig project, int index)
	{
		// No value buffer is passed and count and offset are 0, so any c and o placeholders are
		// packed as 0.
		return project.getRamBlocks()[index].getBurnCommand().format(null, 0, project.getRamBlocks()[index], 0, project);
	}
	
	public static byte[] activatePage(EcuConfig project, int page)
	{
		// The block size goes in as the offset argument, so an o placeholder in the activate
		// template carries the page size rather than 0.
		return project.getRamBlocks()[page].getActivateCommand().format(null, 0, project.getRamBlocks()[page], project.getRamBlocks()[page].getSize(), project);
	}
	
	public static byte[] readBlock(EcuConfig project, int index, int count, int offset)
	{
		// count and offset fill the c and o placeholders; value bytes come from the page buffer
		// only if the read template has a v placeholder.
		return project.getRamBlocks()[index].getReadWholeCommand().format(project.getValueBuffer()[index], count, project.getRamBlocks()[index], offset, project);
	}
	
	public static byte[] verifyPage(EcuConfig project, int index) {
		return project.getRamBlocks()[index].getVerifyCommand().format(null, 0, project.getRamBlocks()[index], 0, project);
	}
	
	private static byte[] writeValue(EcuConfig project, int page, int offset) {
		// Count 1 copies exactly one value width from the page buffer, starting at offset, into
		// the v placeholder.
		return project.getRamBlocks()[page].getWriteValueCommand().format(project.getValueBuffer()[page], 1, project.getRamBlocks()[page], offset, project);
	}

	public static byte[] writeChunk(EcuConfig project, int index, int offset, int size) {
		// size is passed as the count, so a v width of 1 copies size bytes of the page buffer,
		// starting at offset.
		return project.getRamBlocks()[index].getWriteChunkCommand().format(project.getValueBuffer()[index], size, project.getRamBlocks()[index], offset, project);
	}
	
	public static byte[] writeConstant(EcuConfig project, PagedChannel pagedChannel, int subIndex) {
		
		// A sub-index of 0 or more sends one element (getSize); a negative one sends the whole
		// constant (getDataSize). Then -1 becomes 0, so the whole constant starts at element 0's
		// offset.
		int sizeToSend = 0;
		if (subIndex >= 0) {
			sizeToSend = pagedChannel.getSize();
		} else {
			sizeToSend = pagedChannel.getDataSize();
		}
		
		if(subIndex == -1) {
			subIndex = 0;
		}
		
		byte[] buffer = null;
		// Strategies in order: one write-value if its width holds the whole size, else
		// write-chunk, else repeated write-value, else write-whole. If none is supported, null is
		// returned.
		if (project.getRamBlocks()[pagedChannel.getPage()].getWriteValueCommand().isSupported()
				&& project.getRamBlocks()[pagedChannel.getPage()].getWriteValueCommand().getValue().getSize() >= sizeToSend) {
			
			buffer = writeValue(project, pagedChannel.getPage(), pagedChannel.getOffset(subIndex));
		} 
		else if (project.getRamBlocks()[pagedChannel.getPage()].getWriteChunkCommand().isSupported()) {
			
			buffer = writeChunk(project, pagedChannel.getPage(), (pagedChannel.getOffset(subIndex)), sizeToSend);
		} 
		else if (project.getRamBlocks()[pagedChannel.getPage()].getWriteValueCommand().isSupported()) {
			
			// send the value in pieces no larger than the write-value command accepts, one whole
			// write-value command after another
			buffer = new byte[0];
			// sizeToSend must be a multiple of the write-value width. Otherwise the last piece runs
			// past the constant.
			for(int i = 0; i < sizeToSend; i += project.getRamBlocks()[pagedChannel.getPage()].getWriteValueCommand().getValue().getSize()) {
				byte[] pack = writeValue(project, pagedChannel.getPage(), pagedChannel.getOffset(subIndex) + i);
				// Each piece is appended, so with width 2 and sizeToSend 6 three commands for
				// offsets +0, +2 and +4 are joined end to end.
				buffer = Arrays.copyOf(buffer, buffer.length + pack.length);
				System.arraycopy(pack, 0, buffer, buffer.length - pack.length, pack.length);
			}
		} 
		else if (project.getRamBlocks()[pagedChannel.getPage()].getWriteWholeCommand().isSupported()) {
			int page = pagedChannel.getPage();
			// The whole page buffer is sent from offset 0, whichever constant changed.
			buffer = project.getRamBlocks()[page].getWriteWholeCommand().format(project.getValueBuffer()[page], project.getRamBlocks()[page].getSize(), project.getRamBlocks()[page], 0, project);
		}
		
		return buffer;
	}
	
	public static void postCommand(EcuConfig project, int paramBlockId)
	{
		ElleRenApplication.queueSequence(new ConfigCommand(project, paramBlockId));
	}
	
    public static void postListenerCommand(EcuConfig project, int paramBlockId, CommandListener listener)
    {
        ElleRenApplication.queueSequence(new ListenerCommand(listener, project, paramBlockId));
    }
    
    public static void postConstantWrite(EcuConfig project, PagedChannel pagedChannel)
    {
    	// -1 is the sub-index that writeConstant treats as the whole constant.
    	ElleRenApplication.queueSequence(new ConstantWriter(project, pagedChannel, -1));
    }
    
    public static void postConstantWriteAt(EcuConfig project, PagedChannel pagedChannel, int subIndex)
    {
    	ElleRenApplication.queueSequence(new ConstantWriter(project, pagedChannel, subIndex));
    }
}
