package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * <p>This holds onto the image data
 * for JDCT, JSAMPARRAY, or JSAMPROW, or JSAMPIMAGE.
 *
 * This is meant to replace all that fancy pointer stuff passed into libjpeg
 * with something more accessible in JAVA.
 *
 * It's backed by a byte[][] array of 8-bit samples.
 *
 * <p>This subsumes both JDIMENSION sample_row_array_ptr and JSAMPARRAY.
 *
 * <code>SampleBuffer sbuff = new SampleBuffer( width, height );</code>
 *
 * <p>The samples are stored row by row,
 * meaning the first index is the row (height), and the second the column (width).
 *
 *
 * <p>In theory, you could use this anywhere you can access and/or set the values in an array like:
 * <code>byte[][] image; or JDIMENSION sample_row_array_ptr;</code>
 *
 *
 */
@AtalaInternal
public class SampleBuffer {

   
	private ErrorProcessor errorProcessor = null;
    private byte samples[][];
    
	public static byte[][] AllocJpegSamples(int width, int height)
	{
	  byte[][] result;
	  int r;


	result = new byte[height][];
	      for (r = 0; r < height; r++) {
	        result[r] = new byte[width];
	      }
	      return result;
	}
	
    
    public SampleBuffer( int width, int height) {
        samples = AllocJpegSamples(width, height);
    }
    
    public ErrorProcessor getErrorProcessor() {
		return errorProcessor;
	}


	public void setErrorProcessor( ErrorProcessor sp ) {
		this.errorProcessor = sp;
	}


    
    // a message that is issued when some bad 'array' index is used
    // in a bad way
    private static final String badAccessMessage;
	static
	{
	  // the message is stored encoded and decoded once at class load
	  char[] chars = "".toCharArray();
	  for (int k = 0; k < chars.length; k++) {
	    int key;
	    switch (k % 5) {
	      case 0:
	        key = 96;
	        break;
	      case 1:
	        key = 59;
	        break;
	      case 2:
	        key = 13;
	        break;
	      case 3:
	        key = 13;
	        break;
	      default:
	        key = 30;
	        break;
	    }
	    chars[k] = (char) (chars[k] ^ key);
	  }
	  badAccessMessage = new String(chars).intern();
	}	

    /**
     * Access to this samplebuffer (kind of like a jpeg_common struct).
     * This is like a JDIMENSION, except now
     * the libjpeg library should access the samples via 2-dimensional array ([][])
     * That is, the accessor [n] is used once.
     *
     * You provide VertPos (the first row) and Rows (how many rows you want to process),
     * and get back a byte[Rows][] array sharing the rows of this buffer.
     * If the requested rows exceed the buffer, the error processor is notified,
     * or an IllegalStateException is thrown when there is none.
     *
     * @param VertPos row to start accessing
     * @param Rows number of rows to access
     * @return the requested rows
     */
    public byte[][] Access( int VertPos, int Rows ) 
	{

      byte[][] result;
      int i;
      if ((VertPos + Rows) > this.samples.length) {
       if (errorProcessor != null) {
            this.errorProcessor.ERREXIT(MessageCode.JERR_BAD_VIRTUAL_ACCESS);
        } else {
            throw new IllegalStateException(badAccessMessage);
        }
      }

      result = new byte[Rows][];
      for (i = 0; i < Rows; i++) {
        result[i] = this.samples[VertPos + i];
      }
      return result;
    }

   

}
