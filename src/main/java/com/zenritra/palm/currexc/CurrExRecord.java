/*
 * Holds one entry of a parsed database image: a constructor stores its offset, the caller sets
 * size from the next entry's offset, then readData fills those bytes, which getBytes and writeData
 * return unchanged.
 */
package com.zenritra.palm.currexc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import palm.conduit.AbstractRecord;

public class CurrExRecord extends AbstractRecord {
	
	int size; //  size of raw record data
	int offset; // offset of record data within database file

	byte[] bytes;
	
	public CurrExRecord(int fileNo, int index, int offset) {
		setId(fileNo);
		setIndex(index);
		this.offset = offset;
	}
	
	public CurrExRecord(int offset, int index) {
		setId(index);
		this.offset = offset;
	}
	
	public byte[] getBytes() throws IOException {
		return bytes;
	}

	public void readData(DataInputStream inputStream) throws IOException {
		
		// Size must be set before this call; readFully throws EOFException if the stream ends
		// first.
		bytes = new byte[size];
		
	    inputStream.readFully(bytes);
	}

	public void writeData(DataOutputStream outputStream) throws IOException {
		outputStream.write(bytes);
	}
}
