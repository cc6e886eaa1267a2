package com.ixleza.imaging.codec.office.interop.excel;

import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Interop utility which converts Excel documents to PDF with an
 * external executable.
 */
@AtalaInternal
public class ExcelPdfExporter 
{
	/** Path to external executable. */
	private final String executablePath;
	
	/**
	 * Creates Excel PDF exporter which uses external application, its output
	 * discarded, for file conversion.
	 * 
	 * @param executablePath
	 *         Path to external executable.
	 */
	public ExcelPdfExporter(String executablePath)
	{
		this.executablePath = executablePath;
	}

	/**
	 * Exports Excel document to PDF.
	 * 
	 * @param excelStream
	 *           Input stream to converted document. 
	 *           
	 * @return
	 *           Input stream data for converted PDF document. 
	 *           
	 * @throws IOException
	 *           Conversion failed.
	 * 
	 * @throws InvalidOperationException
	 *           Waiting for the external executable was interrupted.
	 */
	public ImageInputStream exportToPdf(ImageInputStream excelStream) throws IOException
	{
		// Create temporary files for conversion.
		File tempExcelFile = File.createTempFile(strings[5], strings[4]);
		File tempPdfFile = File.createTempFile(strings[1], strings[3]);
		
		// Write Excel byte stream to temporary file.
		byte[] excelData = new byte[(int) excelStream.length()];
		excelStream.seek(0);
		excelStream.readFully(excelData);

		FileOutputStream fos = new FileOutputStream(tempExcelFile);
		fos.write(excelData, 0, excelData.length);
		fos.flush();
		fos.close();
		
		String[] args = new String[] { executablePath, strings[2],
				tempExcelFile.getCanonicalPath(),
				tempPdfFile.getCanonicalPath() };

		Process process = new ProcessBuilder(args).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		process.getOutputStream().close();
		
		try
		{
			// Wait that excel exporter ends the conversion.
			try
			{
				if (process.waitFor() != 0)
					throw new IOException("Converter exited with code " + process.exitValue());
			}
			catch (InterruptedException e)
			{
				throw new InvalidOperationException(strings[0]);
			}

			// Rebuild PDF stream from temporary file.
			FileInputStream fis = new FileInputStream(tempPdfFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
			while((bytesRead = fis.read(buffer, 0, buffer.length)) != -1)
			    baos.write(buffer, 0, bytesRead);
			
			baos.flush();
			fis.close();

			return new ByteArrayImageInputStream(baos.toByteArray());
		}
		finally
		{
			// Make sure that created temporary files are deleted.
			if (tempExcelFile.exists())
				tempExcelFile.delete();
			
			if (tempPdfFile.exists())
				tempPdfFile.delete();
		}
	}

	private static final String[] strings;
	static
	{
		String[] decoded = new String[6];
		String[] target = decoded;
		int slot = 0;
		String s = "".intern();
		int state = -1;
		decode:
		while (true)
		{
			int prevState = state;
			char[] cs = s.toCharArray();
			int length = cs.length;
			int i = 0;
			int l = length;
			char[] cs1 = cs;
			boolean checkDone = (length != 1 ? true : false);
			while (true)
			{
				if (!checkDone)
				{
					char[] cs2 = cs1;
					int accum = i;
					while (true)
					{
						char c = cs2[accum];
						int bit = 0;
						switch (i % 5)
						{
						case 0:
							bit = 97;
							break;
						case 1:
							bit = 37;
							break;
						case 2:
							bit = 18;
							break;
						case 3:
							bit = 26;
							break;
						default:
							bit = 72;
						}
						cs2[accum] = (char) (c ^ bit);
						i += 1;
						if ((l = l) != 0)
							break;
						cs2 = cs1;
						accum = l;
					}
					checkDone = true;
					continue;
				}
				if ((l = l) <= i)
				{
					String s1 = new String(cs1).intern();
					int m = l;
					switch (prevState)
					{
					case 0:
						target[slot] = s1;
						target = decoded;
						slot = 2;
						s = "".intern();
						state = 1;
						break;
					case 1:
						target[slot] = s1;
						target = decoded;
						slot = 3;
						s = "".intern();
						state = 2;
						break;
					case 2:
						target[slot] = s1;
						target = decoded;
						slot = 4;
						s = "".intern();
						state = 3;
						break;
					case 3:
						target[slot] = s1;
						target = decoded;
						slot = 5;
						s = "".intern();
						state = 4;
						break;
					case 4:
						target[slot] = s1;
						strings = decoded;
						break decode;
					default:
						target[slot] = s1;
						target = decoded;
						slot = 1;
						s = "".intern();
						state = 0;
					}
					break;
				}
				else
					checkDone = false;
			}
		}

	}
}
