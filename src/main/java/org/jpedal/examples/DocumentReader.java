package org.jpedal.examples;

import com.ixleza.pdfdoc.midlevel.ResourceName;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.exception.PdfException;
import org.jpedal.fonts.FontManager;
import org.jpedal.objects.FormNames;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.utils.StringUtils;

/**
 * Facilities to easily access some information in a PDF file
 */
public class DocumentReader {

    final static String propertyValue;

    private static final String[] messages;

    // decode the message strings and read the system property
    static {
        final String[] encoded = {"", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;

        final char[] nameChars = "".toCharArray();
        int pos = 0;
        while (pos < nameChars.length) {
            final int key;
            switch (pos % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 44;
                    break;
            }
            nameChars[pos] = (char) (nameChars[pos] ^ key);
            pos++;
        }
        propertyValue = System.getProperty(new String(nameChars).intern());
    }

    GraphicsStateParams currentPageData;

    PdfDecoder decoder;

    //name or direct file access
    String filename;

    //alternative (system will not do direct file access)
    byte[] fileData;

    //password for encrypted files
    String password;

    //form data
    FormNames formInfo;

    //if all pages decoded and ready for checking
    boolean allPagesDecoded, decodeStarted;

    boolean open;

    /**
     * set PDF file to be read - has to be supplied or fileData below
     *
     * @param filename
     */
    public DocumentReader(final String filename) {
        this.filename = filename;

        initialize();
    }

    /**
     * set PDF file to be read - byte[] can be used instead - has to be supplied or filename above
     *
     * @param fileData
     */
    public DocumentReader(final byte[] fileData) {
        this.fileData = fileData;
        initialize();
    }

    /**
     * supply (if needed) a password for access to a password protected file
     *
     * @param password -
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    void initialize() {

        FontManager.init();

        // ability to use new resource bundle

        try {
            StringUtils.setBundle(ResourceBundle.getBundle(ResourceName.resolve(messages[1])));
        } catch (final Exception e1) {
            e1.printStackTrace();
            System.out.println(messages[0]);
        }

        decoder = new PdfDecoderImpl(false);

    }

    private int currentPage=-1;

    void openPage(final int page) throws PdfException{
        if(page!=currentPage) {

            decoder.resetValues(true);

            try{
            decoder.decodePage(page);
            }catch(final Exception e){
                throw new PdfException(e.getMessage());
            }
            currentPageData=decoder.getPageData();
            currentPage=page;
        }
    }

    /**
     * number of pages
     */
    public int getPageCount() {
        return decoder.getPageCount();
    }

    /**
     * open file and get ready to access
     * return value - true if document readable and ok to proceed
     */
    public boolean openDocument() throws PdfException {

        open = false;
        currentPage=-1;
        try {

            if (filename!=null) {
                if(password==null)
                    decoder.openFile(filename);
                else
                    decoder.openFile(filename, password);
            } else if (fileData!=null) {
                if(password==null)
                    decoder.openFile(fileData);
                else
                    decoder.openFile(fileData, password);
            }

            //check if password and file readable
            if (decoder.isEncrypted() && !decoder.isPasswordSupplied()) {

                if (!decoder.isFileViewable()) {

                    if (decoder.isFileViewable()) {
                        if (password==null)
                            throw new PdfException(messages[4]);
                        if (password!=null)
                            throw new PdfException(messages[3] + password);
                        open = true;
                        return open;
                    }

                    throw new PdfException(messages[2]);
                }
            }

            open = true;
            formInfo = decoder.getFormNames();
            currentPageData=decoder.getPageData();

        } catch (final Exception e) {
            throw  new PdfException(e.getMessage());
        }

        return open;
    }

    /**
     * close file and release resources
     */
    public void closeDocument() {

        //clean up memory
        if ((decoder != null) && decoder.isOpen()) {
            decoder.resetValues(true);
            decoder.closeFile();
        }

        allPagesDecoded = false;
        decodeStarted = false;
    }

    /**
     * Loops through decoding all pages, stopping early once the decoder reports completion.
     *
     * @return success ensure true before running other methods
     */
    public boolean decodeAllPages() throws Exception {

        if (!decodeStarted) {

            decodeStarted = true;

            final int pageCount = getPageCount();
            for (int page = 1; page < pageCount + 1; page++) {

                decoder.decodePage(page);
                allPagesDecoded = decoder.isDecodeComplete();

                if (allPagesDecoded) {
                    page = pageCount;
                }

            }

        }

        return allPagesDecoded;
    }

    /**
     * return a Map of field names and values for the AcroForm
     */
    public Map getFormValues() {

        final String[] fieldNames = formInfo.getFieldNames();
        final int fieldCount = fieldNames.length;
        final String[] fieldValues = formInfo.getFieldValues();

        final Map formValues = new HashMap();
        for (int i = 0; i < fieldCount; i++) {
            formValues.put(fieldNames[i], fieldValues[i]);
        }

        return formValues;
    }

    /**
     * get the name held in the form data
     */
    public String getFormName() {

        return formInfo.getName();
    }

    /**
     * get coordinates of object on page
     *
     * @param ref   - the index of the object
     * @param scale - the scaling of the values to read
     * @param unit  - the units of the return values
     */
    public float[] getCoordinates(int ref, final Unit unit, final Scale scale) {

        final float[] coord = new float[5];

        float factor = 0;

        //define scaling units
        switch(unit){
            case points:
                factor = 1;
                break;

            case inches:
                factor = 72;
                break;

            case cm: //cms in points
                factor = 28.346457f;
                break;

            default:
        }

        switch(scale){

            case original:
                coord[0] = currentPageData.getX(ref) / factor;
                coord[1] = currentPageData.getY(ref) / factor;
                coord[2] = currentPageData.getWidth(ref) / factor;
                coord[3] = currentPageData.getHeight(ref) / factor;
                break;

            case current_scaling:
                coord[0] = currentPageData.getScaledX(ref) / factor;
                coord[1] = currentPageData.getScaledY(ref) / factor;
                coord[2] = currentPageData.getScaledWidth(ref) / factor;
                coord[3] = currentPageData.getScaledHeight(ref) / factor;
                break;
        }

        coord[4] = currentPageData.getRotation(ref);

        return coord;
    }
}
