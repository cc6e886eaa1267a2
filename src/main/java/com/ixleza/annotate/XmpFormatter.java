/*
 * Writes an array of layer objects as a nested XML event stream, and reads an XML document back
 * into an object. serialize writes a fixed header of elements and attributes, a timestamp and the
 * scale, then hands each layer to writeBean. writeBean and writeProperties find values by calling
 * the public methods that carry the property annotation, and branch on each value's type to write
 * text, CDATA, nested elements or a Java-serialized base64 form. deserialize parses the input with
 * DOM and passes the first matching element to the formatter the factory picks for that document.
 * Element and attribute names come from a static string table that is filled when the class loads.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ResourceName;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmpFormatter {
	/**
	 * Scale written into the header; this class only reads it, and the header joins X and Y with
	 * no separator, so 1.0f and 1.0f give the text 1.01.0.
	 */
	private java.awt.geom.Point2D.Float scale=new java.awt.geom.Point2D.Float(1.0f,1.0f);
	/**
	 * Each new formatter runs the product license check, so constructing one depends on that check
	 * passing.
	 */
	public XmpFormatter(){ImagingProduct.checkLicense();}
	/**
	 * Requires o to be a LayerData array, because the cast below throws ClassCastException for
	 * anything else after the header has already gone out. Every start event here is matched by an
	 * end event in reverse order, so any new element must be added in matching pairs.
	 */
	public void serialize(OutputStream os,Object o) throws XMLStreamException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException	{
        if(os==null)throw new NullPointerException(strings[29]);
        if(o==null)throw new NullPointerException(strings[25]);
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		// Turns on a writer property named by a table entry before the writer is created, so it
		// applies to every event written below.
		factory.setProperty(strings[34], true);
        XMLEventWriter stream = factory.createXMLEventWriter(os);
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();
        stream.add(eventFactory.createStartDocument());
        // The two outer elements carry a prefix and a namespace, and they are ended in reverse
        // order just before the end-document event.
        writeStartElement(stream, eventFactory, "", strings[26], strings[37]);
        writeStartElement(stream, eventFactory, strings[47], strings[40], strings[24]);
        openElement(stream,eventFactory,strings[35]);
        // Attribute events must come right after their start element and before any content, so
        // these two belong to the element opened just above.
        writeNamespacedAttribute(stream, eventFactory,strings[15], strings[43], null, "");
        writeNamespacedAttribute(stream, eventFactory,strings[19], strings[33], null, strings[41]);
        // For a LayerData array the marker is an empty string, so the element text is the table
        // string alone.
        String arrayMarker=getArrayMarker(o);
        writeElement(stream, eventFactory, strings[27], strings[21]+arrayMarker);
        {
            openElement(stream, eventFactory,strings[31]); 
            	// The write time goes out as CDATA in the pattern used by formatDate.
            	writeCData(stream, eventFactory, currentTimestamp());
            closeElement(stream, eventFactory,strings[23]);
        }
        closeElement(stream,eventFactory,strings[14]);
        openElement(stream, eventFactory,strings[22]);
        writeNamespacedAttribute(stream, eventFactory,strings[48], strings[46], null, strings[18]);
        writeNamespacedAttribute(stream, eventFactory,strings[38], strings[32], null, strings[20]);
        writeElement(stream, eventFactory, strings[30], scale.getX()+""+scale.getY());
        LayerData[] lds=(LayerData[])o;
        if(lds!=null){
        	openElement(stream, eventFactory, strings[44]);
        	// Each layer gets its own wrapping element because inlinePackage is false, and
        	// writeBean skips null entries without writing anything.
        	for(LayerData ld:lds)writeBean(stream, eventFactory, ld, false);
        	closeElement(stream, eventFactory, strings[36]);
        }
        closeElement(stream, eventFactory, strings[17]);
        writeEndElement(stream, eventFactory, strings[16], strings[39], strings[28]);
        writeEndElement(stream, eventFactory, "", strings[45], strings[42]);
        stream.add(eventFactory.createEndDocument());
        // Flush before close so every buffered event reaches os; os itself is never closed here,
        // so the caller still owns it.
        stream.flush();
        stream.close();
    }

	/**
	 * With inlinePackage false the bean is wrapped in an element named by its simple class name,
	 * with package attributes; with true its properties go straight into the caller's open
	 * element. A bean that is not Serializable throws NullPointerException with a table message.
	 */
	private void writeBean(XMLEventWriter wr, XMLEventFactory factory, Object bean,boolean inlinePackage) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {
		if(bean==null)return;
		Class<? extends Object> clazz=bean.getClass();
		try{
			if (!(bean instanceof Serializable)) throw new NullPointerException(strings[51]);
		    if(!inlinePackage){
				openElement(wr,factory,clazz.getSimpleName());
			    String pkg = clazz.getPackage().getName();
				// The first package attribute is left out when the package equals a table entry;
				// the second one is written in every case.
				if(!pkg.equals(strings[52]))writeAttribute(wr, factory, strings[49], pkg);
			    writeAttribute(wr, factory, strings[50], clazz.getPackage().getName());
		    }
		    writeProperties(wr,factory,clazz,bean);
		}finally{
			// The finally block writes the end element even when a property getter throws, and the
			// exception then propagates to the caller.
			if(!inlinePackage)closeElement(wr,factory,clazz.getSimpleName());
		}
	}

	/**
	 * Getter order follows Class.getMethods, which has no fixed order, so element order can differ
	 * between JVMs. Annotated methods must take no arguments. A null value is skipped, but it
	 * still counts as a property found, so the fallback below is not used.
	 */
	void writeProperties(XMLEventWriter wr,XMLEventFactory factory,Class<? extends Object> clazz, Object bean)throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {
		boolean propertiesFound=false;
		for(Method m:clazz.getMethods())if(m.isAnnotationPresent(AtalaXmpProp.class)){
			propertiesFound=true;
			Object fieldValue=m.invoke(bean);
			if(fieldValue==null)continue;
			AtalaXmpProp annotation = m.getAnnotation(AtalaXmpProp.class);
			// An empty format string means the value is written by type; any other string is a
			// template for writeFormatted.
			boolean formattable=(!annotation.format().equals(""));
			openElement(wr, factory, propertyName(m));//open element
		    // A package attribute is added only when the value's package does not start with the
		    // table prefix; the class-name attribute is always added.
		    if(fieldValue.getClass()!=null&&fieldValue.getClass().getPackage()!=null&&(!fieldValue.getClass().getPackage().getName().startsWith(strings[64])))writeAttribute(wr, factory, strings[65], fieldValue.getClass().getPackage().getName());//write the value's package attribute
		    writeAttribute(wr, factory, strings[66], fieldValue.getClass().getName());//write extra field class attribute
			// Branch order decides the form: collections and arrays come first even when a format
			// is set, and only then the template. A formatted String therefore goes through the
			// template instead of plain CDATA.
			if(fieldValue instanceof Collection) writeCollection(wr, factory, (Collection<?>)fieldValue, propertyName(m),annotation.format());
            else if(fieldValue.getClass().isArray()) writeCollection(wr, factory, toList(fieldValue), propertyName(m),annotation.format());
            else if(formattable) writeFormatted(wr, factory, fieldValue, annotation.format());
            else if(fieldValue instanceof Hashtable){
            	@SuppressWarnings("unchecked")
				Hashtable<Object,String> t=(Hashtable<Object,String>)fieldValue;
            	// Each entry becomes an element named by the key's string form, and Hashtable
            	// iteration order is not fixed.
            	for(Object k:t.keySet()){
            		String n=String.valueOf(k);
            		writeElement(wr, factory,n,t.get(k));
            	}
            }
            else if(fieldValue instanceof String) writeCData(wr, factory, fieldValue.toString());
            else if(fieldValue instanceof Number) writeCharacters(wr, factory, fieldValue.toString());
            else if(fieldValue instanceof Boolean) writeCharacters(wr, factory, fieldValue.toString());
            else if(fieldValue instanceof Byte) writeCharacters(wr, factory, fieldValue.toString());
            else if(fieldValue instanceof Date) writeCData(wr, factory, formatDate((Date)fieldValue));
            else writeBean(wr,factory,fieldValue,true);
			closeElement(wr, factory, propertyName(m));
		}
		// If the class has no annotated getter, the whole bean goes out as Java serialization
		// bytes in base64, or as its toString text when it is not Serializable.
		if(!propertiesFound)//No annotated properties: write the Java serialized form or the plain text
			if(bean instanceof Serializable){
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				BufferedOutputStream bs=new BufferedOutputStream(baos);
				ObjectOutputStream os=new ObjectOutputStream(bs);
				os.writeObject(bean);
				// The BufferedOutputStream holds bytes back, so without this flush the byte array
				// could be missing the end of the serialized form.
				os.flush();
				writeBase64(wr, factory,baos.toByteArray());
			}else{
				writeCharacters(wr, factory, bean.toString());
			}
	}
	/**
	 * Boxes each primitive array element into a list. The cast in each branch fixes which
	 * primitive type that branch handles. Object arrays are copied element by element, and nested
	 * arrays become nested lists. Any other type throws IllegalArgumentException.
	 */
	private ArrayList<?> toList(Object o){
       ArrayList<Object> a=new ArrayList<Object>();
       if(o.getClass().getName().equals(strings[55]))for(int i=0;i<((boolean[])o).length;i++)
    	   	a.add(((boolean[])o)[i]);
       else if(o.getClass().getName().equals(strings[53]))for(int i=0;i<((byte[])o).length;i++)
    	   	a.add(((byte[])o)[i]);
       else if(o.getClass().getName().equals(strings[54]))for(int i=0;i<((char[])o).length;i++)
    	   	a.add(((char[])o)[i]);
       else if(o.getClass().getName().equals(strings[58]))for(int i=0;i<((short[])o).length;i++)
    	   	a.add(((short[])o)[i]);
       else if(o.getClass().getName().equals(strings[61]))for(int i=0;i<((int[])o).length;i++)
    	   	a.add(((int[])o)[i]);
       else if(o.getClass().getName().equals(strings[57]))for(int i=0;i<((float[])o).length;i++)
    	   	a.add(((float[])o)[i]);
       else if(o.getClass().getName().equals(strings[56]))for(int i=0;i<((double[])o).length;i++)
    	   	a.add(((double[])o)[i]);
       else if(o.getClass().getName().equals(strings[60]))for(int i=0;i<((long[])o).length;i++)
    	   	a.add(((long[])o)[i]);
       else if (o.getClass().getName().contains(strings[59]))for(int i = 0; i < ((Object[])o).length; i++)
       	if (((Object[])o)[i].getClass().isArray())
       		a.add(toList(((Object[])o)[i]));
       	else
       		a.add(((Object[])o)[i]);
       else throw new IllegalArgumentException(strings[62]);
       return a;
	}
	/**
	 * Builds one CDATA string from a template. The first segment is copied as literal text. Every
	 * later segment is split again: its first piece names a property read through
	 * getPropertyValue, and a second piece, if there is one, is appended as literal text, while
	 * any further pieces are not written.
	 */
	private void writeFormatted(XMLEventWriter wr, XMLEventFactory factory, Object f, String format) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, XMLStreamException {
		String str="",propertyValue=null;boolean isFirstSegment=true;
		for(String s:format.split("")){
			if(isFirstSegment){
				str+=s;
			}else{
				String[] props=s.split("");
				propertyValue=getPropertyValue(props[0],f);
				str+=propertyValue;
				if(props.length==2)str+=props[1];
			}
			// only the first segment is literal text, every later one starts with a property name
			isFirstSegment=false;
		}
		wr.add(factory.createCData(str));
	}
	/**
	 * Builds a method name from the table prefix and the property, lets
	 * ResourceName.resolveMethodName map it for this class with no arguments, then calls that
	 * public method. A getter that returns null makes toString throw NullPointerException.
	 */
	private String getPropertyValue(String property,Object o) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Class<? extends Object> c=o.getClass();
		String methodName=strings[63]+property;
		Class<?>[] args=new Class[0];
		String key=ResourceName.resolveMethodName(methodName, c, args);
		Method m = c.getMethod(key, args);
		Object r=m.invoke(o);
		return r.toString();
	}
	private void writeBase64(XMLEventWriter wr, XMLEventFactory factory, byte[] bytes) throws XMLStreamException{
		// The bytes are written as ordinary character data, not CDATA.
		String s=DatatypeConverter.printBase64Binary(bytes);
		wr.add(factory.createCharacters(s));
	}
	private void writeCharacters(XMLEventWriter wr, XMLEventFactory factory, String s)throws XMLStreamException{
		wr.add(factory.createCharacters(s));
	}
	/**
	 * With no format, items whose class name ends in one of eight table suffixes are written as
	 * bare text one after another with no separator, and other items become full bean elements.
	 * With a format, each item gets its own element named after the property, with package and
	 * class attributes, holding the formatted text.
	 */
	private void writeCollection(XMLEventWriter wr, XMLEventFactory factory, Collection<?> c, String forMethod, String format) throws XMLStreamException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException {
		for(Object item:c){
			if((format==null)||format.equals("")){
	            if (item.getClass().getName().endsWith(strings[6])) {
	                String s = ""+item.toString()+"";
	                writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[5])) {
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[8])) {
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[0])) {
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[10])) {
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[1])){
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[12])){
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else if(item.getClass().getName().endsWith(strings[7])){
	                String s=""+item.toString()+"";
	           		writeCharacters(wr, factory, s);
	            }else{
	            	writeBean(wr, factory, item, false);
	            }
			}else{
				openElement(wr, factory, forMethod+strings[2]);
				Class<? extends Object> itemClass=item.getClass();
				String pkg = itemClass.getPackage().getName();
				// The package attribute is left out when the item's package equals a table entry.
				if(!pkg.equals(strings[11]))writeAttribute(wr, factory,strings[4], pkg);
				writeAttribute(wr, factory,strings[9], itemClass.getName());
				writeFormatted(wr, factory, item, format);
				closeElement(wr, factory, forMethod+strings[3]);
			}
		}
	}
	private String propertyName(Method m) {
		String str = m.getName();
		// Drops exactly three characters when the name starts with the table prefix; otherwise the
		// whole method name becomes the element name.
		if(str.startsWith(strings[67]))str=str.substring(3);
		return str;
	}
	/**
	 * The attribute has no prefix and an empty namespace.
	 */
	private void writeAttribute(XMLEventWriter wr,XMLEventFactory factory, String name, String value)throws XMLStreamException {
		writeNamespacedAttribute(wr,factory,"", name, "", value);
	}
	private String currentTimestamp(){
		return formatDate(new Date());
	}
	private String formatDate(Date date){
		// A new SimpleDateFormat is made on each call because the class is not thread-safe; it
		// uses the JVM's default time zone and locale.
		return new SimpleDateFormat(strings[13]).format(date);
	}
	private void writeCData(XMLEventWriter wr, XMLEventFactory factory, String s) throws XMLStreamException {
		wr.add(factory.createCData(s));
	}
	/**
	 * Writes plain character data between a matching start and end element of the same name.
	 */
	private void writeElement(XMLEventWriter wr, XMLEventFactory factory, String name, String content) throws XMLStreamException{
        openElement(wr, factory, name);
		wr.add(factory.createCharacters(content));
        closeElement(wr, factory, name);
	}
	private void closeElement(XMLEventWriter wr, XMLEventFactory factory, String element) throws XMLStreamException {
		writeEndElement(wr, factory, "", element, "");
	}
	private void writeEndElement(XMLEventWriter wr, XMLEventFactory factory, String prefix, String name, String namespace) throws XMLStreamException{
        // createEndElement takes the prefix, the namespace URI and then the local name, so name
        // and namespace swap places relative to this method's parameters.
        wr.add(factory.createEndElement(prefix, namespace,name));
	}
	private String getArrayMarker(Object o){
		if(o instanceof LayerData[]) return "";
		else return null;
	}
	private void writeNamespacedAttribute(XMLEventWriter wr, XMLEventFactory factory, String prefix, String name,  String namespace, String value) throws XMLStreamException {
        // createAttribute takes prefix, namespace URI, local name and value, which is a different
        // order from this method's parameters.
        wr.add(factory.createAttribute(prefix,namespace,name, value));
	}
	private void openElement(XMLEventWriter wr, XMLEventFactory factory, String name) throws XMLStreamException {
		writeStartElement(wr,factory,"",name,"");
	}
	private void writeStartElement(XMLEventWriter wr, XMLEventFactory factory, String prefix, String name,  String namespace) throws XMLStreamException {
        wr.add(factory.createStartElement(prefix,namespace, name));
	}
	/**
	 * A null stream throws before parsing. Any failure inside, such as bad XML or a formatter
	 * error, is rethrown as IllegalArgumentException with the cause kept. If no element has the
	 * tag name, item(0) is null and this base formatter returns null.
	 */
	public Object deserialize(InputStream stream){
		if(stream==null)throw new NullPointerException(strings[70]);
		try{
			Document d=CreateDocument(stream);
			NodeList l=d.getElementsByTagName(strings[69]);
			XmpFormatter f = XmpFormatterFactory.getFormatterForDocument(d);
			return f.DeserializeObject(l.item(0));
		}catch(Exception e){
			throw new IllegalArgumentException(strings[68],e);
		}
	}
	// the plain form reads a node as its text; the formatters read their own forms
	public Object DeserializeObject(Node node) {
		// getTextContent joins the text of the node and all its descendants, so nested elements
		// are flattened into one trimmed string.
		return node == null ? null : getTextContentWithNoWhiteSpace(node);
	}
	public static boolean isWhiteSpace(Node node) {
		// True only for text nodes whose content is empty after trimming; elements are never
		// counted as whitespace.
		return node.getNodeType() == Node.TEXT_NODE && node.getTextContent().trim().isEmpty();
	}
	public static String getTextContentWithNoWhiteSpace(Node node) {
		return node.getTextContent().trim();
	}
	/**
	 * Protected so a subclass can change how input is parsed. setFeature throws
	 * ParserConfigurationException when the parser does not support a feature, and deserialize
	 * turns that into IllegalArgumentException.
	 */
	protected Document CreateDocument(InputStream stream) throws SAXException, IOException, ParserConfigurationException{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of the input
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder b=f.newDocumentBuilder();
		return b.parse(stream);
	}
/**
 * Name and message table that every writer and reader method here indexes into; it is filled once
 * in the static block below.
 */
private static final String[] strings=new String[71];
static {
String[] encoded=new String[]{
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "", "",
""};
// Each character is XORed with one of five key characters chosen by its position modulo 5, so
// positions 0 and 5 use the same key.
for(int i=0;i<encoded.length;i++){
char[] val=encoded[i].toCharArray();
for(int j=0;j<val.length;j++)
	val[j]^=(j%5==0)?'d':
		((j%5==1)?'S':
		((j%5==2)?'\177':
		((j%5==3)?'\r':'w')));
		// Interning makes equal entries share one instance, but the code above still compares them
		// with equals.
		strings[i] = new String(val).intern();
	}
	}
}
