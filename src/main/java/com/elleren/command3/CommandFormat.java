package com.elleren.command3;

import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.Page;
import com.elleren.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Command template whose placeholders are %[width] followed by o, c, v, i or p. parse must run
 * before format.
 */
public final class CommandFormat {
	
	private boolean supported = false;
	private byte[] template = null;
	private byte[] formattedCommand;
	
	private CommandParameter offsetParam = new CommandParameter(this);
	private CommandParameter count = new CommandParameter(this);
	private CommandParameter value = new CommandParameter(this);
	private CommandParameter pageId = new CommandParameter(this);
	private CommandParameter pageNum = new CommandParameter(this);
	
	/**
	 * A missing or zero width means 1 byte. A normalized "r%2o%2c" gives template "r" and four
	 * placeholder bytes, offset at byte 1 and count at byte 3, each 2 bytes wide, for 5 bytes in
	 * all.
	 */
	public void parse(String command) {
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		
		String normalize = ByteUtils.normalize(command);
		byte[] cmdBytes;
		try {
			cmdBytes = normalize.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Unreachable in practice, because every Java platform supports ISO-8859-1.
			cmdBytes = new byte[0];
		}
		
		int offset = 0;
		int index = 0;
		while(index < cmdBytes.length) {
			// A '%' that is the last byte is kept as a literal.
			if(cmdBytes[index] == '%' && index < cmdBytes.length - 1) {
				index++;
				int paramSize = 0;
				
				// The loop stops at the last byte to stay in range. A command ending in digits
				// uses that digit as the type letter, which matches no case.
				while(cmdBytes[index] >= '0' && cmdBytes[index] <= '9') {
					paramSize = (paramSize * 10) + (cmdBytes[index] - '0');
					
					if(index == cmdBytes.length - 1) {
						break;
					}
					index++;
				}
				
				if(paramSize == 0) {
					paramSize = 1;
				}
				
				CommandParameter commandParameter = null;
				switch(cmdBytes[index]) {
					case 'o':
						commandParameter = this.offsetParam;
						break;
					case 'c':
						commandParameter = this.count;
						break;
					case 'v':
						commandParameter = this.value;
						break;
					case 'i':
						commandParameter = this.pageId;
						break;
					case 'p':
						commandParameter = this.pageNum;
						break;
				}
				
				// An unknown type letter adds no bytes and leaves offset where it was.
				if(commandParameter != null) {
					commandParameter.setOffset(offset);
					commandParameter.setSize(paramSize);
					
					offset += paramSize;
					// The template keeps the placeholder's place, so later literals stay behind it.
					for(int k = 0; k < paramSize; k++) {
						bytes.add((byte) 0);
					}
				}
			}
			else {
				bytes.add(cmdBytes[index]);
				offset++;
			}
			index++;
		}
		
		this.template = new byte[bytes.size()];
		for(int i = 0; i < this.template.length; i++) {
			this.template[i] = bytes.get(i);
		}
		// An empty normalized command is unsupported and gives an empty template.
		supported = normalize.length() > 0;
	}
	
	/**
	 * Output length is the template (literals and the c, o, i, p and one value width) plus the
	 * value width times count less one. For example, value width 1 and count 4 give 4 value bytes.
	 * value may be null only when no value bytes are copied.
	 */
	public byte[] format(byte[] value, int count, final Page page, int offset, EcuConfig config) {
		byte[] bytes = new byte[this.template.length + (this.value.size * (count - 1))];
		
		System.arraycopy(this.template, 0, bytes, 0, this.template.length);
		
		if(this.count.size > 0) {
			ByteUtils.packValue(count, bytes, this.count.offset, this.count.size, config);
		}
		
		if(this.offsetParam.size > 0) {
			ByteUtils.packValue(offset, bytes, this.offsetParam.offset, this.offsetParam.size, config);
		}
		
		if(this.pageId.size > 0) {
			for(int index = 0; index < this.pageId.size; index++) {
				// Each identifier character is truncated to one byte. The identifier needs at
				// least pageId width characters.
				bytes[this.pageId.offset + index] = (byte)page.getPageIdentifier().charAt(index);
			}
		}
		
		if(this.pageNum.size > 0) {
			ByteUtils.packValue(page.getOffset(), bytes, this.pageNum.offset, this.pageNum.size, config);
		}
		
		
		if(this.value.size > 0) {
			for(int index = 0; index < this.value.size * count; index++) {
				// Value bytes are read from value starting at offset, not at 0.
				bytes[this.value.offset + index] = value[offset + index];
			}
		}

		// Kept only for toString.
		this.formattedCommand = bytes;

		return bytes;
	}
	
	public boolean isSupported() {
		return this.supported;
	}
	
	public CommandParameter getValue() {
		return this.value;
	}
	
	@Override
	public String toString() {
		return "CommandFormat [mIsSupported="
			+ supported + ", mTemplate="
			+ Arrays.toString(template) + ", mOffset=" + offsetParam
			+ ", mCount=" + count + ", mValue=" + value
			+ ", mPageId=" + pageId + ", mPageNum="
			+ pageNum + ", formattedCommand="
			+ Arrays.toString(formattedCommand) + "]";
	}
}
