package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.TrappedValue;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.DocumentInfo;
import com.ixleza.pdfdoc.midlevel.PdfTrailer;
import com.ixleza.pdfdoc.midlevel.ContentStreamSource;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * Contains general metadata for an entire PDF document.
 */
public class PdfDocumentMetadata
{
    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfDocumentMetadata_0
    // //////////////////////////////////////////////////////////////////////////////////////

    private String title = null;
    private String subject = null;
    private String author = null;
    private String keywords = null;

    private String creator = null;
    private String producer = null;

    private DateTime creationDate;
    private DateTime modificationDate;

    private PdfTrapSetting documentTrapping;

    private HashMap<String, String> customFields = new HashMap<String, String>();

    private static final String[] MESSAGES;

    static
    {
        // The messages are stored scrambled and restored with a repeating five-value XOR mask.
        String[] scrambled = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] messages = new String[scrambled.length];
        for (int index = 0; index < scrambled.length; index++)
        {
            char[] chars = scrambled[index].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                int mask;
                switch (pos % 5)
                {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            messages[index] = new String(chars).intern();
        }
        MESSAGES = messages;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfDocumentMetadata_0
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes a new instance of the {@code PdfDocumentMetadata} class.
     */
    public PdfDocumentMetadata()
    {
        clear();
    }

    /**
     * Initializes a new instance of the {@code PdfDocumentMetadata} class.
     * This is a convenience method.
     *
     * @param title The value to assign to the Title property
     * @param author The value to assign to the Author property
     * @param subject The value to assign to the Subject property
     * @param keywords The value to assign to the Keywords property
     * @param creator The value to assign to the Creator property
     * @param producer The value to assign to the Producer property
     * @param creationDate The value to assign to the CreationDate property
     * @param modificationDate The value to assign to the ModificationDate property
     */
    public PdfDocumentMetadata(String title, String author, String subject, String keywords, String creator, String producer, DateTime creationDate, DateTime modificationDate)
    {
        setTitle(title);
        setAuthor(author);
        setSubject(subject);
        setKeywords(keywords);
        setCreator(creator);
        setProducer(producer);
        setCreationDate(creationDate);
        setModificationDate(modificationDate);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Title
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the title of the document.
     */
    final public String getTitle()
    {
        return title;
    }
    /**
     * Sets the title of the document.
     */
    final public void setTitle(String value)
    {
        title = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Subject
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the subject of the PDF document.
     */
    final public String getSubject()
    {
        return subject;
    }
    /**
     * Sets the subject of the PDF document.
     */
    final public void setSubject(String value)
    {
        subject = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Author
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the author that published the PDF document.
     */
    final public String getAuthor()
    {
        return author;
    }
    /**
     * Sets the author that published the PDF document.
     */
    final public void setAuthor(String value)
    {
        author = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Keywords
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the keywords that can be used with this document.
     */
    final public String getKeywords()
    {
        return keywords;
    }
    /**
     * Sets the keywords that can be used with this document.
     */
    final public void setKeywords(String value)
    {
        keywords = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Creator
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the creator of the document.
     */
    final public String getCreator()
    {
        return creator;
    }
    /**
     * Sets the creator of the document.
     */
    final public void setCreator(String value)
    {
        creator = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Producer
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the producing software that created the PDF file.
     */
    final public String getProducer()
    {
        return producer;
    }
    /**
     * Sets the producing software that created the PDF file.
     */
    final public void setProducer(String value)
    {
        producer = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// CreationDate
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Truncate the DateTime to second precision, keeping its time zone.
     *
     * @return the truncated DateTime, or null if dt is null
     */
    public static DateTime toSecondsPrecision(DateTime dt)
    {
        if (dt == null)
            return null;

        return new DateTime(dt.getYear(),
                dt.getMonthOfYear(),
                dt.getDayOfMonth(),
                dt.getHourOfDay(),
                dt.getMinuteOfHour(),
                dt.getSecondOfMinute(),
                dt.getZone());
    }

    final public DateTime getCreationDate()
    {
        return creationDate;
    }

    /**
     * Sets the creation date time on the document.
     */
    final public void setCreationDate(DateTime value)
    {
        creationDate = toSecondsPrecision(value);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// ModificationDate
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the modification date time of the document.
     */
    final public DateTime getModificationDate()
    {
        return modificationDate;
    }
    /**
     * Sets the modification date time of the document.
     */
    final public void setModificationDate(DateTime value)
    {
        modificationDate = toSecondsPrecision(value);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// DocumentTrapping
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets or sets a value indicating whether trapping has been applied, or is required
     * for this document.
     *
     */
    final public PdfTrapSetting getDocumentTrapping()
    {
        return documentTrapping;
    }
    /**
     * Gets or sets a value indicating whether trapping has been applied, or is required
     * for this document.
     *
     */
    final public void setDocumentTrapping(PdfTrapSetting value)
    {
        documentTrapping = value;
    }

    public HashMap<String, String> getCustomFields()
    {
        return customFields;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Methods
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Add a new custom field to the PDF document's metadata.
     */
    public final void addCustomField(String key, String value)
    {
        if (key == null)
            throw new IllegalArgumentException(MESSAGES[1]);

        if (value == null)
            throw new IllegalArgumentException(MESSAGES[0]);

        customFields.put(key, value);
    }

    /**
     * Gets a custom field value.  Returns null if key does not exist.
     */
    public String getCustomField(String key)
    {
        if (key == null)
            throw new IllegalArgumentException(MESSAGES[3]);

        return customFields.get(key);
    }

    /**
     * Removes a field from the document properties.
     */
    public void removeCustomField(String key)
    {
        if (key == null)
            throw new IllegalArgumentException(MESSAGES[9]);

        if (!customFields.containsKey(key))
            throw new IllegalArgumentException(MESSAGES[11] + key + MESSAGES[10]);

        customFields.remove(key);
    }

    /**
     * Updates a custom field from the document properties.
     */
    public void updateCustomField(String key, String newValue)
    {
        if (key == null)
            throw new IllegalArgumentException(MESSAGES[5]);

        if (newValue == null)
            throw new IllegalArgumentException(MESSAGES[4]);

        customFields.put(key, newValue);
    }

    /**
     * Sets the values in the document information collection to their defaults.
     *
     * <p>Defaults are:</p>
     *  <ul>
     *  <li>Producer is set to the default producer text</li>
     *  <li>Creation and Modify date are set to now</li>
     *  <li>Document trapping is set to NONE</li>
     *  <li>All other values are null and the custom fields are cleared</li>
     *  </ul>
     */
    public void clear()
    {
        setTitle(null);
        setSubject(null);
        setAuthor(null);
        setKeywords(null);
        setCreator(null);
        setProducer(MESSAGES[2]);
        setCreationDate(DateTime.now());
        setModificationDate(getCreationDate());
        setDocumentTrapping(PdfTrapSetting.NONE);
        getCustomFields().clear();
    }

    /**
     * Loads the {@code PdfDocumentMetadata} from a stream.
     *
     * @param stream The input stream.
     * @param ownerPassword The password for the PDF to be read from.
     *
     * @return A {@code PdfDocumentMetadata} provided in the stream.
     */
    public static PdfDocumentMetadata fromStream(ImageInputStream stream, String ownerPassword) throws IOException
    {
        if (stream == null)
            throw new IllegalArgumentException(MESSAGES[8]);

        ContentStreamSource contentSource = new ContentStreamSource(stream);

        if (!contentSource.isPdf())
            throw new IllegalArgumentException(MESSAGES[7]);

        DocumentReader mlDocument = new DocumentReader(stream, ownerPassword);
        PdfTrailer trailer = mlDocument.getTrailer();

        if (trailer == null)
            throw new PdfException(MESSAGES[6]);

        DocumentInfo information = trailer.getInfo();
        if (information == null)
        {
            PdfDocumentMetadata metadata = new PdfDocumentMetadata();
            metadata.setProducer(null);
            return metadata;
        }

        return PdfDocumentMetadata.fromPdfDocumentInformation(information);
    }

    /**
     * Loads the {@code PdfDocumentMetadata} from a stream.
     *
     * @param stream The input stream.
     *
     * @return A {@code PdfDocumentMetadata} provided in the stream.
     */
    public static PdfDocumentMetadata fromStream(ImageInputStream stream) throws IOException
    {
        return fromStream(stream, null);
    }

    @AtalaInternal
    public static PdfDocumentMetadata fromPdfDocumentInformation(DocumentInfo information)
    {
        if (information == null)
            throw new IllegalArgumentException(MESSAGES[12]);

        PdfDocumentMetadata metadata = new PdfDocumentMetadata();
        metadata.setTitle(information.getTitle());
        metadata.setSubject(information.getSubject());
        metadata.setAuthor(information.getAuthor());
        metadata.setKeywords(information.getKeywords());
        metadata.setCreator(information.getCreator());
        metadata.setProducer(information.getProducer());
        metadata.setCreationDate(information.getCreationDate());
        metadata.setModificationDate(information.getModDate());
        metadata.setDocumentTrapping(trapSettingOf(information.getTrapped()));
        for(Object extraKey : information.getExtraEntries().keySet())
        {
            Object extraValue = information.getExtraEntries().get(extraKey);
            if (extraKey instanceof String)
            {
                if (extraValue instanceof String)
                {
                    metadata.getCustomFields().put((String)extraKey, (String)extraValue);
                }
            }
        }
        return metadata;
    }

    @AtalaInternal
    static PdfTrapSetting trapSettingOf(TrappedValue trapped)
    {
        switch (trapped)
        {
            case UNSPECIFIED:
                return PdfTrapSetting.NONE;
            case TRUE:
                return PdfTrapSetting.TRUE;
            case FALSE:
                return PdfTrapSetting.FALSE;
            case UNKNOWN:
                return PdfTrapSetting.UNKNOWN;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Incremental update in a PDF file. A brand new xref table and trailer to refer to an appended one or more objects.
     * @param outputStream This stream is both read for the old data and written to for the incremental update.
     *
     * @param merge When false, only what's in the metadata object is written. When true, the existing document
     *      information is copied and the values of this metadata object are merged into it.
     */
    public void append(ImageOutputStream outputStream, boolean merge) throws IOException {
        if (outputStream == null)
            throw new IllegalArgumentException(MESSAGES[13]);
        DocumentReader reader = new DocumentReader(outputStream);
        PdfDocumentWriter writer = new PdfDocumentWriter(outputStream, reader.getXrefTable());
        writer.addNewXrefTable();
        if(merge && reader.getTrailer().getInfo() != null){
            DocumentInfo old = (DocumentInfo) reader.getTrailer().getInfo().clone();
            writer.setDocumentInformation(old);
            DocumentInfo info = DocumentInfo.fromPdfDocumentMetadata(this);
            writer.getDocumentInformation().merge(info);
        } else {
            writer.setDocumentInformation(DocumentInfo.fromPdfDocumentMetadata(this));
        }
        writer.getReference(writer.getDocumentInformation());
        writer.appendNewObjects(reader);
        writer.getWriter().flush();
    }
}
