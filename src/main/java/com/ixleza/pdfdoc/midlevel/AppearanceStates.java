/*
 * Holds the normal, rollover and down appearance states of a field or annotation. Each state is
 * held either as a stream or as a dictionary of sub-states. When a document is read,
 * getSuggestedType picks a type for a state from the dereferenced object.
 * initializePropertyFromRealizedObject then routes the realized value to the stream or dictionary
 * setter of the matching state. The setters keep at most one member of each stream/dictionary pair
 * set, and writeCustomProperty relies on that by writing whichever member is set, preferring the
 * stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/**
 * A data class to store the appearance states of a field or annotation
 * 
 */
@AtalaInternal
public class AppearanceStates extends DelayableObject {
	
    /**
     * Stream form of each state, paired with the matching dictionary field below; every setter
     * clears the other member of its pair, so at most one of the two is non-null.
     */
    private PdfStream normal = null;
    private PdfStream down = null;
    private PdfStream rollover = null;
    
    private DelayableObject normalDict = null;
    private DelayableObject downDict = null;
    private DelayableObject rolloverDict = null;

    /**
     * For the state properties, only a dictionary gets a type, through
     * PdfObjectTypes.objectTypeFromFilePdfDict; a null or any other dereferenced object yields
     * null, so no type is suggested. Every other property name falls through to the base class.
     */
    @Override
    protected Class<?> getSuggestedType(DocumentReader reader, String propertyName, PropertyAccessor propertyType,
    		PdfObject obj, PdfDictionary parent, ObjectReference oref){
    	if (propertyName.equals("") || propertyName.equals("") || propertyName.equals(""))
        {
            // A state may be stored either as a stream or as a dictionary of sub-states,
            // so the type is taken from the dereferenced object itself.
            PdfObject dereferenced = reader.dereferenceFileObjectIfNeeded(obj);
            if (dereferenced == null)
            {
                // The reference could not be resolved, so no type can be derived.
                return null;
            }
            else if (dereferenced.getType() == PdfObjectType.DICTIONARY)
            {
                return PdfObjectTypes.objectTypeFromFilePdfDict(reader,
                	(PdfDictionary) dereferenced, null,  oref);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return super.getSuggestedType(reader, propertyName, propertyType, obj, parent, oref);
        }
    }
    
    /**
     * Returns true once the value is stored. A PdfStream goes to setN, setR or setD, and any other
     * DelayableObject goes to the dictionary setter of the same state, which also clears that
     * state's stream. Because the PdfStream test runs first, a stream never reaches the dictionary
     * setters. Any other value type returns false and nothing is stored.
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(DocumentReader reader,
    		String propertyName, PropertyAccessor propertyType, ObjectWriteOptions writeOptions, Object value){
    	if ((propertyName.equals("")) || (propertyName.equals("")) || 
    			(propertyName.equals("")))
        {
            if (value instanceof PdfStream)
            {
                if (propertyName.equals(""))
                {
                    setN((PdfStream)value);
                }
                else if (propertyName.equals(""))
                {
                    setR((PdfStream)value);
                }
                else
                {
                    setD((PdfStream)value);
                }

                return true;
            }
            else if (value instanceof DelayableObject)
            {
                if (propertyName.equals(""))
                {
                    setNDict((DelayableObject)value);
                }
                else if (propertyName.equals(""))
                {
                    setRDict((DelayableObject)value);
                }
                else
                {
                    setDDict((DelayableObject)value);
                }

                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return super.initializePropertyFromRealizedObject(reader, propertyName, propertyType,
            	writeOptions, value);
        }
    }
    
    /**
     * Writes one state through the base writeProperty. The stream form is used when set, otherwise
     * the dictionary form. Each path passes a new ObjectWriteOptions built from the caller's
     * options with adjusted flags.
     */
    @Override
    protected boolean writeCustomProperty(String propertyName,
    		Object value, ObjectWriteOptions optWriteOptions,
    		HashMap<String, PdfSerializable> extensions, 
    		ObjectReference oref, PdfDocumentWriter writer) throws IOException{
    	if (propertyName.equals(""))
        {
            if (normal != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                // Sets the lowest flag bit and clears the second; for example, flags 6 become (6 |
                // 1) & ~2 = 5, and flags 0 become 1.
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, normal, copyOptions, extensions, oref, writer);
            }
            else if (normalDict != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, normalDict, copyOptions, extensions, oref, writer);
            }
            else
            {
                // With neither form of the normal state set, writing fails with PdfException,
                // unlike the rollover and down branches, which return false.
                throw new PdfException("");
            }
        }
        else if (propertyName.equals(""))
        {
            if (rollover != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, rollover, copyOptions, extensions, oref, writer);
            }
            else if (rolloverDict != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, rolloverDict, copyOptions, extensions, oref, writer);
            }
            // No rollover state of either form, so nothing is written and false is returned.
            return false;
        }
        else if (propertyName.equals(""))
        {
            if (down != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, down, copyOptions, extensions, oref, writer);
            }
            else if (downDict != null)
            {
                ObjectWriteOptions copyOptions = new ObjectWriteOptions(optWriteOptions,
                	optWriteOptions.getDefaultValue());
                copyOptions.setFlags((copyOptions.getFlags() | 1) & ~2);
                return super.writeProperty(propertyName, downDict, copyOptions, extensions, oref, writer);
            }
            // No down state of either form, so nothing is written and false is returned.
            return false;
        }
        else
        {
            // Any property name not matched above raises PdfException with that name in the
            // message.
            throw new PdfException("" + propertyName
            	+ "");
        }
    }
    
    /**
     * Returns the normal appearance stream.
     */
    @PdfProperty(flags = 2)
    public final PdfStream getN() { return normal; }
    
    /**
     * Sets the normal appearance stream and clears the normal dictionary.
     */
    public final void setN(PdfStream value) { 
        // Clearing the dictionary keeps getNDict from reporting a value that writeCustomProperty
        // would no longer write.
        normal = value;
        normalDict = null;
    }
    
    /**
     * Returns the rollover appearance stream.
     */
    @PdfProperty(flags = 6)
    public final PdfStream getR() { return rollover; }

    /**
     * Sets the rollover appearance stream and clears the rollover dictionary.
     */
    public final void setR(PdfStream value) { 
        rollover = value; 
        rolloverDict = null;
    }
    
    /**
     * Returns the down appearance stream.
     */
    @PdfProperty(flags = 6)
    public final PdfStream getD() { return down; }
    
    /**
     * Sets the down appearance stream and clears the down dictionary.
     */
    public final void setD(PdfStream value) { 
        down = value; 
        downDict = null;
    }
    
    /**
     * Returns the normal appearance dictionary.
     */
    public final DelayableObject getNDict() { return normalDict; }

    /**
     * Sets the normal appearance dictionary and clears the normal stream.
     */
    public final void setNDict(DelayableObject value) { 
        // Clearing the stream matters because writeCustomProperty checks the stream first and
        // would otherwise write it instead of this dictionary.
        normalDict = value; 
        normal = null;
    }
    
    /**
     * Returns the down appearance dictionary.
     */
    public final DelayableObject getDDict() { return downDict; }

    /**
     * Sets the down appearance dictionary and clears the down stream.
     */
    public final void setDDict(DelayableObject value) { 
        downDict = value;
        down = null;
    }
    
    /**
     * Returns the rollover appearance dictionary.
     */
    public final DelayableObject getRDict() { return rolloverDict; }

    /**
     * Sets the rollover appearance dictionary and clears the rollover stream.
     */
    public final void setRDict(DelayableObject value) { 
        rolloverDict = value; 
        rollover = null;
    }
}
