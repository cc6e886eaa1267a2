/*
 * Decodes 8-bit run-length encoded BMP pixels one scanline per call, writing straight into the
 * caller's array. rowIndex, runEnd and pendingX carry the position between calls, so rows must be
 * requested in order. A downward delta makes later calls return with the scanline unchanged.
 * Overrunning runs and truncated input raise CodecException.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A class that knows how to decode RLE8.
 */
class Rle8Decoder
{
    private ImageInputStream stream;
    private int width;
    private int height;
    private int rowIndex = 0;
    /**
     * Holds one absolute run of up to 255 literal bytes.
     */
    private byte[] runBuffer = new byte[256];
    
    public Rle8Decoder(ImageInputStream stream, int width, int height)
    {
        if (stream == null)
            throw new IllegalArgumentException(errorMessages[0]);
        this.stream = stream;
        this.width = width;
        this.height = height;
    }
    
    private int runEnd = 0;
    private int pendingX = 0;
    public void decodeNextScanline(byte[] scanline) throws IOException
    {
	        // Rows jumped over by a delta use up a call and leave the scanline as the caller
	        // passed it.
	        if (this.rowIndex < this.runEnd) {
				rowIndex++;
				return;
			}
	        
	        if (this.rowIndex >= this.height)
	        	return;
	
	        int x = pendingX;
	        pendingX = 0;
	        // The scanline is never cleared here, so any pixel no run writes keeps its earlier
	        // contents.
	        while (x <= this.width) {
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
			        			// The row that reads the delta counts as rowIndex. Calls for the
			        			// rows before rowIndex + yskip return at once, and decoding
			        			// resumes at column x + xskip.
			        			this.runEnd = this.rowIndex + yskip;
			        			this.pendingX = x + xskip;
			        			this.rowIndex++;
		        				return;
			        		}
			        		x += xskip;
			        		continue;
				        case 1:
				        	// end of bitmap
							this.rowIndex = this.height;
		        			return;
				        case 0:
				        	// end of line
							this.rowIndex++;
							return;
				        default:
				        	break;
				        }
	
						// absolute mode: secondByte literal pixels follow
						int bytesRead = this.stream.read(this.runBuffer, 0, secondByte);
						if (bytesRead != secondByte) {
				            throw new CodecException(errorMessages[3]);
				        }
	
						// eat the padding byte.
						if ((bytesRead&1) != 0) {
							this.stream.readByte();
				        }
						if (bytesRead + x > this.width) {
				            throw new CodecException(errorMessages[1]);
						}
						System.arraycopy(this.runBuffer, 0, scanline, x, bytesRead);
						x += bytesRead;
					} else {
						if (x + firstByte > this.width) {
				            throw new CodecException(errorMessages[2]);
						}
			            for (int i = 0; i < firstByte; i++) {
			           		// Encoded mode repeats secondByte firstByte times: 4 with 0x07 writes
			           		// four 0x07 bytes.
			           		scanline[x+i] = (byte)secondByte;
						}
						x += firstByte;
					}
	            } catch (EOFException e) {
		            // A stream that ends in the middle of a code is reported as a codec error.
		            throw new CodecException(errorMessages[4]);
	            }
	        }
    }

	// decodes a message stored with a rolling XOR key
	private static String decode(String encoded) {
		char chars[] = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ ((i % 5) == 0 ? 0x15 : ((i % 5) == 1 ? 0x73 : ((i % 5) == 2 ? 0x30 : ((i % 5) == 3 ? 0x11 : 0x4C)))));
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
