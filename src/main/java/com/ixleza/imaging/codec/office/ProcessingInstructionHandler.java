package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ProcessingInstructionHandler extends DefaultHandler
{
	/** Processing Instruction target. */
	private static final String piTarget;
	
	/** Search text for PI data. */
	final String searchText;
	
	/** Flag set when the search text is found. */
	final AtomicBoolean found;

	/**
	 * Creates new Processing Instruction parser.
	 * 
	 * @param searchText
	 *         Search text for PI data.
	 *         
	 * @param found
	 *         Flag to set when the search text is found.
	 */
	ProcessingInstructionHandler(String searchText, AtomicBoolean found)
	{
		super();
		this.searchText = searchText;
		this.found = found;
	}	
	
	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		// Do nothing for other Processing Instructions.
		if (!target.equals(piTarget))
			return;
		
		// Check if PI data contains the search text.
		if (data.contains(searchText))
			found.set(true);
	}	
	
	// Decodes the obfuscated PI target.
	static
	{
		char[] cs = "".toCharArray();
		int length = cs.length;
		int i = 0;
		int l = length;
		char[] cs1 = cs;
		boolean checkDone = length != 1;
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
						bit = 42;
						break;
					case 2:
						bit = 5;
						break;
					case 3:
						bit = 80;
						break;
					default:
						bit = 62;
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
				piTarget = s1;
				break;
			}
			else
				checkDone = false;
		}
	}
}
