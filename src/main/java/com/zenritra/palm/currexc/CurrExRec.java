package com.zenritra.palm.currexc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import palm.conduit.AbstractRecord;

public class CurrExRec extends AbstractRecord {

	byte[] bytes;
	int offset;
	int size;

	public CurrExRec(int fileNo, int index, int offset) {
		setId(fileNo);
		setIndex(index);
		this.offset = offset;
	}

	public CurrExRec(int offset, int index) {
		this.offset = offset;
		setId(index);
	}

	public void readData(DataInputStream inputStream) throws IOException {

		bytes = new byte[size];

		inputStream.readFully(bytes);
	}
	
	public void writeData(DataOutputStream outputStream) throws IOException {
		outputStream.write(bytes);
	}
	
}
