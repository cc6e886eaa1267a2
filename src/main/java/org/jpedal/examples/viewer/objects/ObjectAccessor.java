/*
 * Lets other code store and fetch the viewer, the status bar, the custom handler and the PDF
 * reader by an integer command value through the FormHandler interface. setObject and getObject
 * share these four fields. Command 26 is passed to SwingSupport.install and never stored, so
 * getObject has no case for it and rejects it like any unknown value.
 */
package org.jpedal.examples.viewer.objects;

import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.gui.swing.SwingPlugin;
import org.jpedal.examples.viewer.gui.swing.SwingSupport;
import org.jpedal.external.CustomHandler;
import org.jpedal.external.FormHandler;
import org.jpedal.external.StatusBar;
import org.jpedal.io.PdfReader;

public class ObjectAccessor implements FormHandler{

    private Viewer viewer;

    /**
     * This field is package-private, unlike the other three, so code in this package can read or
     * replace it without going through setObject.
     */
    CustomHandler handler;

    private PdfReader reader;

    private StatusBar status;
    
    /** stores the object under the given command value */
    @Override
    public void setObject(Object obj, int command) {
    	
        switch (command) {

            // Commands 33 and 25 cast directly, so an object of another type throws
            // ClassCastException and null clears the slot.
            case 33:
                viewer = (Viewer) obj;
                break;

            case 30:
            	
            	// Commands 30 and 32 check the type first, so a wrong type or a null leaves the
            	// current value in place without any error.
            	if(obj instanceof StatusBar)
            		status = (StatusBar) obj;
               
                break;

            case 25:
                handler = (CustomHandler) obj;

                break;

            case 32:

                if(obj instanceof PdfReader)
                    reader = (PdfReader) obj;
                break;

            case 26:
                SwingSupport.install((SwingPlugin) obj);
                break;

            default: 
            	// The message is strings[1] followed by the command value, so an unknown command
            	// such as 99 appears as 99 at the end of the message.
            	throw new IllegalArgumentException(strings[1]+command);

        }

    }

    /** returns the object stored under the given command value */
    @Override
    public Object getObject(int command) {

        Object retValue = null;

        switch (command) {

            case 33:
                retValue = viewer;
                break;

            case 25:
                retValue = handler;
                break;

            case 32:
                retValue = reader;
                break;

            case 30:
            	retValue = status;
            	break;
            	
            default: throw new IllegalArgumentException(strings[0]+command);

        }


        return retValue;
    }


	   private static final String[] strings;
		 
		 static{
			// Two entries built the same way as in ConversionSettings, using the per-position
			// values 0x2e, 0x18, 0x6, 0xe and 0x5. Index 0 serves getObject and index 1 serves
			// setObject.
			String[] values=new String[2];
			int count=0;
			char[] key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x2e); break;
					case 1: key[i] = (char) (key[i]^0x18); break;
					case 2: key[i] = (char) (key[i]^0x6); break;
					case 3: key[i] = (char) (key[i]^0xe); break;
					default: key[i] = (char) (key[i]^0x5);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x2e); break;
					case 1: key[i] = (char) (key[i]^0x18); break;
					case 2: key[i] = (char) (key[i]^0x6); break;
					case 3: key[i] = (char) (key[i]^0xe); break;
					default: key[i] = (char) (key[i]^0x5);
				}
			}
			values[count]=new String(key).intern();
			strings=values;
			}
	
}
