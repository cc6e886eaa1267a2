/*
 * Decodes 4-bit run-length encoded BMP pixels one scanline per call. Two-byte codes are expanded
 * into rowBuffer, one 4-bit value per byte, and then packed in pairs into the caller's scanline.
 * rowIndex, runEnd and pendingX carry the position between calls, so decodeNextScanline must be
 * called once per row, in order. A downward delta ends a row early and makes the following calls
 * return without writing. Truncated input and runs that overrun the row raise CodecException.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A class that knows how to decode RLE4.
 */
class Rle4Decoder
{
    private ImageInputStream stream;
    private int width;
    private int height;
    private int rowIndex = 0;
    /**
     * Holds one absolute run; a count of at most 255 pixels needs at most 128 bytes.
     */
    private byte[] runBuffer = new byte[256];
    private byte[] rowBuffer;
    
    public Rle4Decoder(ImageInputStream stream, int width, int height)
    {
        if (stream == null)
            throw new IllegalArgumentException(errorMessages[4]);
        this.stream = stream;
        this.width = width;
        this.height = height;
        // Unpacked row with one 4-bit value per entry; twice width entries are reserved.
        this.rowBuffer = new byte[width*2];
    }
    
    /**
     * After a vertical delta, runEnd is the row where decoding resumes and pendingX is its
     * starting column.
     */
    private int runEnd = 0;
    private int pendingX = 0;
    public void decodeNextScanline(byte[] scanline) throws IOException
    {
	        // Rows jumped over by a delta use up a call without reading the stream or writing the
	        // scanline.
	        if (this.rowIndex < this.runEnd) {
				rowIndex++;
				return;
			}
	        
	        // Once end of bitmap is seen or every row is consumed, further calls leave the
	        // scanline alone.
	        if (this.rowIndex >= this.height)
	        	return;
	
	        int x = pendingX;
	        pendingX = 0;
	        // Cleared so that pixels no run covers pack as zero.
	        java.util.Arrays.fill(this.rowBuffer, (byte)0);
	        while (x <= this.width*2) {
	            try {
			        int firstByte = this.stream.readUnsignedByte();
		            int secondByte = this.stream.readUnsignedByte();
		            
			        // escape code
		            if (firstByte == 0) {
				        switch (secondByte) {
				        case 2:
				        	// delta
				        	int xskip = this.stream.readUnsignedByte();
				        	int yskip = this.stream.readUnsignedByte();
			        		if (yskip > 0) {
			        			// Example: at rowIndex 3 with yskip 2, runEnd is 5 and rowIndex
			        			// becomes 4. The next call only steps to 5, and the call after
			        			// that resumes at pendingX.
			        			this.runEnd = this.rowIndex + yskip;
			        			this.pendingX = x + xskip;
			        			this.rowIndex++;
		        				packRow(scanline, x);
		        				return;
			        		}
			        		x += xskip;
			        		continue;
				        case 1:
				        	// end of bitmap
							this.rowIndex = this.height;
		        			packRow(scanline, x);
		        			return;
				        case 0:
				        	// end of line
							this.rowIndex++;
							packRow(scanline, x);
							return;
				        default:
				        	break;
				        }
	
						// absolute mode: secondByte pixels packed two per byte
						int numToRead = (secondByte >> 1) + (secondByte&1);
						int bytesRead = this.stream.read(this.runBuffer, 0, numToRead);
						if (bytesRead != numToRead) {
				            throw new CodecException(errorMessages[0]);
				        }

						// eat the padding byte.
						if ((bytesRead&1) != 0) {
							this.stream.readByte();
				        }
						if (x + secondByte > this.width*2) {
				            throw new CodecException(errorMessages[2]);
						}
			            for (int i = 0; i < secondByte; i++) {
			            	if ((i&1) == 0) 
			            		this.rowBuffer[x+i] = (byte)((this.runBuffer[i>>1]>>4)&0xf);
			            	else
			            		this.rowBuffer[x+i] = (byte)(this.runBuffer[i>>1]&0xf);
							}
			            x += secondByte;
					} else {
						if (x + firstByte > this.width*2) {
				            throw new CodecException(errorMessages[1]);
						}
			            for (int i = 0; i < firstByte; i++) {
			            	// An encoded run alternates the high and low nibble of secondByte: a
			            	// count of 5 with 0x3A gives 3, A, 3, A, 3.
			            	if ((i&1) == 0)
			            		this.rowBuffer[x+i] = (byte)((secondByte>>4)&0xf);
			            	else
				            	this.rowBuffer[x+i] = (byte)(secondByte&0xf);
						}
					x += firstByte;
					}
	            } catch (EOFException e) {
		            // A stream that ends in the middle of a code is reported as a codec error.
		            throw new CodecException(errorMessages[3]);
	            }
	        }
        	packRow(scanline, x);
    }

    private void packRow(byte[] scanline, int actualWidth) {
    	// convert a width long 8-bit row to a width/2 long 4-bit packed row.
    	int end = Math.min(actualWidth, Math.min(rowBuffer.length, scanline.length * 2));
    	for (int i = 0; i < end; i+=2) {
	    	// Puts each even entry in the high nibble and the next entry in the low nibble of one
	    	// output byte.
	    	scanline[i>>1] = (byte)((rowBuffer[i]<<4)|rowBuffer[i+1]);
		}
	}

	// decodes a message stored with a rolling XOR key
	private static String decode(String encoded) {
		char chars[] = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ ((i % 5) == 0 ? 0x5B : ((i % 5) == 1 ? 0x48 : ((i % 5) == 2 ? 0x06 : ((i % 5) == 3 ? 0x5F : 0x6A)))));
		}
		return (new String(chars)).intern();
	}

	private static final String[] errorMessages = new String[] {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};
}
