/*
 * Reads PDF objects from a random-access source and turns their bytes into PdfObject contents.
 * open() builds a raw byte reader and a cross-reference reader over the source. locateObject()
 * then reads the cross-reference data, sets up decryption when an encryption object exists, and
 * fills objectSizes. Object reads call seekTo() to move to an object's recorded offset and read
 * either a sized or an open-ended chunk. Objects flagged as compressed are instead sliced out of a
 * decoded object stream, whose bytes and offset maps stay cached in fields between calls.
 * readStreamData() decrypts and filter-decodes stream bytes, and writeStreamToFile() copies raw
 * bytes that follow a stream tag into a file.
 */
package org.jpedal.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.Log;

public class PdfObjectReader {
    /**
     * Created in open(); reads bytes at the current file position, either a given count or, when
     * passed -1, an open-ended chunk, and keeps a back reference to this reader.
     */
    org.jpedal.io.types.RawObjectReader decoder;
    
    /**
     * Set together with certificate by setCredentials(); when a certificate is present,
     * initEncryption() builds the decryptor from these instead of the password.
     */
    private PrivateKey             privateKey;
    private Certificate      certificate;
    
    /**
     * Optional source of object bytes; when set, readObjectData() asks it first, and loadObject()
     * routes external-data objects through readAndParseObject().
     */
    private ObjectDataCache cache;
    /**
     * Decoded bytes of the most recently read object stream. They belong with cachedBaseOffset,
     * objectOffsets and objectLengths, and all four are replaced together so that positions and
     * data always describe the same stream.
     */
    private byte[] cachedData;
    /**
     * Both maps are keyed by object number as a decimal string. Their values are decimal strings
     * added to the base offset: objectOffsets gives an object's start, and objectLengths gives the
     * point where its bytes stop.
     */
    private Map objectOffsets,objectLengths;
    private PdfObject objectStream;
    /**
     * cachedStreamId holds the object number of the stream behind cachedData; -1 means nothing is
     * cached yet, so the first compressed read always loads a stream.
     */
    private int cachedBaseOffset=-1,cachedStreamId=-1;
    
    /**
     * Built in open() over the same source; fills xrefTable, supplies the trailer, the file ID and
     * any encryption object.
     */
    private org.jpedal.io.types.XRefReader objectLocator;
    PdfObject encryptionDictionary;
    /**
     * Only initEncryption() assigns this, so reads of unencrypted files skip every decrypt step.
     */
    private DecryptionHandler decryptor; //will only have value if encrypted
    
    
    /**
     * Bytes of the last password passed to setPassword(), used when initEncryption() builds a
     * decryptor without a certificate.
     */
    private byte[] password;
    
    private RandomAccessSource randomAccessFile;
    
    /**
     * Maps object numbers to file offsets and compressed flags. For a compressed object, its
     * offset entry is used as the object number of the stream that holds it.
     */
    private org.jpedal.io.types.XRefTable xrefTable=new org.jpedal.io.types.XRefTable(2000);



    public static int bufferSize=16*1024;

    
    /**
     * Set in open() from the source length; if that call fails, the previous value (0 for a new
     * reader) stays and is still handed to both readers.
     */
    private long fileLength;
    
    /**
     * Byte size of each object, indexed by object number and filled by locateObject(); until then
     * it is null, and sized reads fall back to open-ended reads.
     */
    private int[] objectSizes;
    
    /**
     * Log and exception texts, built once by the static initialiser at the end of the class and
     * used by index.
     */
    private static final String[] messages;
    
    /**
     * return an object.
     */
    public PdfObject getObject() {
        // Returns the trailer dictionary held by the cross-reference reader, so it is only
        // meaningful after open() and locateObject().
        return objectLocator.getTrailer();
    }
    
    /**
     * pass mode value to decoder
     */
    public void setDecoderMode(final int renderMode){
        // decoder exists only after open(), so this must be called after the source is opened.
        decoder.setRenderMode(renderMode);
    }
                
    /**
     * get the raw data used by the object
     * @return the raw data
     */
    public byte[] getFileBytes() {
         return randomAccessFile.getBytes();
    }

    public void open(final RandomAccessSource raf) {

        // Kept for seeking, direct reads, header reading and closing; both helper readers below
        // share this same source, so they also share its file pointer.
        randomAccessFile =raf;

        try {
            fileLength =raf.length();
        } catch (final IOException e) {
            if(Log.isEnabled())
                Log.write(messages[17] +e.getMessage());
        }

        // The decoder is given this reader so it can call back into it while reading.
        decoder = new org.jpedal.io.types.RawObjectReader(raf,fileLength,this);

        objectLocator = new org.jpedal.io.types.XRefReader(raf,fileLength,xrefTable);
    }    

    /**
     * setup object with dictionary data, with value, type and offset read from file
     */
    final public void loadObject(final PdfObject pdfObject) {
        
        // External-data objects go through the cache path only when a cache is set; without one
        // they fall through to the ordinary file read below.
        if(pdfObject.isDataExternal()){
            if(cache!=null){
                
                readAndParseObject(pdfObject);

                return;
            }
        }
        
        final String ref=pdfObject.getReference();
        final int startObject=pdfObject.getObjectRefID();
        byte[] data;
        
        // The compressed flag from the cross-reference table decides whether the bytes come from
        // an object stream or straight from the file.
        final boolean isCompressed=xrefTable.isCompressed(startObject);
        
        pdfObject.setCompressedStream(isCompressed);
        
        if(isCompressed){//data is in Object Stream so read in stream
            data=readFromObjectStream(pdfObject);
        }else{
            
            // seekTo() logs and leaves the pointer where it was if the offset lies beyond the
            // file, so the read below then starts from the previous position.
            seekTo(xrefTable.getOffset(startObject));

            // References beginning with '<' are always read open-ended (-1) and never by a
            // recorded size.
            if(ref.charAt(0)!='<'){
                
                // A recorded size is trusted only when sizes exist and the table was not rebuilt.
                // An out-of-range object number or a zero size yields empty data plus a log entry
                // rather than a read.
                if(objectSizes!=null && !xrefTable.isRebuilt()){
                    if(startObject<0 || startObject>= objectSizes.length || objectSizes[startObject]==0){
                        if(Log.isEnabled())
                            Log.write(ref+messages[31]);
                        
                        data=new byte[]{};
                    }else
                        data=decoder.read(objectSizes[startObject],pdfObject);
                }else if(getFilePosition()==0){
                    data=new byte[]{};
                }else{
                    data=decoder.read(-1,pdfObject);
                }
            }else
                data=decoder.read(-1,pdfObject);
        }
        
        // Data of zero or one byte is left unparsed, so the object keeps whatever values it
        // already had.
        if(data.length>1){
            
            /**
             * read its meaning and create
             */

            final ObjectParser objectParser=new ObjectParser(this);
            
            objectParser.parse(pdfObject,0,data);
        }
    }
    
    /**
     * read raw object data and parse it into the object
     */
    private void readAndParseObject(final PdfObject pdfObject){
        
        // Reads the object's raw bytes through readObjectData(), which consults the cache first,
        // using the compressed flag to pick the object-stream path.
        final int start=pdfObject.getObjectRefID();
        final int generation=pdfObject.getObjectRefGeneration();
        final byte[] data=readObjectData(pdfObject,isCompressedObject(start,generation),start,generation);
        
        // Marks the object with status 2 and stores the raw bytes under key 540096309, where
        // ObjectParser.parseUnresolvedData() picks them up and interprets them.
        pdfObject.setStatus(2);
        
        pdfObject.setUnresolvedData(data,540096309);
        
        ObjectParser.parseUnresolvedData(pdfObject,this);

    }
    
    /**
     * read data from compressed stream in file
     */
    private byte[] readFromObjectStream(final PdfObject pdfObject) {

        /**
         * now instantiate object and read in data
         */
        
        final int start=pdfObject.getObjectRefID();
        // For a compressed object, this table entry is the object number of its containing stream;
        // it is used below to seek, to index objectSizes and to compare with cachedStreamId.
        final int offset=xrefTable.getOffset(start);
        
        String ref=null;
        
        // Starting from the cached values means a cache hit needs no file read and skips the loop
        // entirely.
        int baseOffset=cachedBaseOffset;
        byte[] streamData=cachedData;
        Map tObjectOffsets=objectOffsets;
        Map tObjectLengths=objectLengths;
        PdfObject tempObjectStream=null;
        
        
        boolean isCached=true;
        
        // The cached maps are trusted only when they came from this object's stream; otherwise ref
        // stays null and the loop runs.
        if(objectOffsets!=null && offset==cachedStreamId)
            ref=(String)objectOffsets.get(String.valueOf(start));
        
        // Each pass builds fresh offset maps for one stream and looks the object up. If the object
        // is missing, the dictionary stored under key 894663815 becomes the next stream to search;
        // when there is none, the loop exits with ref possibly still null.
        while (ref==null) { //allow for more than one _Stream
            
            // On later passes the linked dictionary is searched as already parsed; it is not read
            // again from the file.
            if(tempObjectStream!=null){
                
                objectStream=tempObjectStream;
                
            }else{
                
                // When the stream number equals cachedStreamId, the objectStream left by an
                // earlier call is reused without a file read and the cache fields stay as they
                // are.
                if(offset!=cachedStreamId){
                    
                    isCached= false;
                    
                    seekTo(xrefTable.getOffset(offset));
                    
                    // Indexes objectSizes directly, so locateObject() must have run first;
                    // otherwise objectSizes is null here.
                    final byte[] objectData=decoder.read(objectSizes[offset],null);

                    objectStream=new PdfObject(offset,0);
                    
                    final ObjectParser objectParser=new ObjectParser(this);

                    objectParser.parse(objectStream,0,objectData);
                    
                }
            }
            

            tObjectOffsets=new HashMap();
            tObjectLengths=new HashMap();
            
            // Base offset, stored under key 960643930, is added to every relative position in the
            // maps.
            baseOffset= objectStream.getInt(960643930);
            
            streamData= objectStream.getDecodedStream();
                        
            // Fills both maps from the header of the decoded stream data, keyed by object number.
            org.jpedal.io.types.ObjectStreamHeader.readOffsets(tObjectOffsets,tObjectLengths,baseOffset,streamData,offset,xrefTable);
            
            ref=(String)tObjectOffsets.get(String.valueOf(start));
            
            tempObjectStream= objectStream.getDictionary(894663815 );
            
            if(tempObjectStream==null) //finished if no new _Stream
                break;
            
            
        }
        
        // Cache fields are updated only when a stream was actually read from the file during this
        // call.
        if(!isCached){
            cachedData=streamData;
            cachedStreamId=offset;
            objectOffsets=tObjectOffsets;
            objectLengths=tObjectLengths;
            cachedBaseOffset=baseOffset;

        }
        
        // If no stream in the chain lists the object, ref is null and Integer.parseInt throws
        // NumberFormatException. Example: with base 120 and an entry "35", pointer is 155.
        int pointer=baseOffset+Integer.parseInt(ref);
        
        /**
         * read the data from the stream Object and set the value
         */
        int nextPointer=streamData.length;
        // Continuing the example, an objectLengths entry of "60" puts nextPointer at 180, so 25
        // bytes are copied; with no entry, the copy runs to the end of the stream data.
        final String nextStart=(String)tObjectLengths.get(String.valueOf(start));

        if(nextStart!=null)
            nextPointer=baseOffset+Integer.parseInt(nextStart);
        
        // Both positions are clamped into the stream data, so bad header values give a shorter or
        // empty slice instead of an array copy error.
        if(nextPointer<0 || nextPointer>streamData.length)
            nextPointer=streamData.length;
        
        if(pointer<0 || pointer>nextPointer)
            pointer=nextPointer;
        
        final int len=nextPointer-pointer;

        final byte[] data=new byte[len];
        
        System.arraycopy(streamData, pointer, data, 0, len);
        
        pdfObject.setInCompressedStream(true); //flag data read in
        
        return data;
    }
    
    
    /**
     * read the data.
     * @return The data that was read
     * @param pdfObject The object to be read from
     * @param keepData Whether to store the data in the object
     * @param isLinked Whether to read the stream from the file named in details
     * @param alreadyCached Whether to clear the raw data held by the object
     * @param restrictDecryption Whether to skip decryption when the decryptor does not allow it
     * @param skipDecryption Whether to skip decryption
     * @param details file path passed on to decryptor and filters
     */
    final public byte[] readStreamData(final PdfObject pdfObject,final boolean keepData,final boolean isLinked,final boolean alreadyCached, final boolean restrictDecryption, final boolean skipDecryption, final String details) {
        
        byte[] data=null;
        
        // Objects whose isCached() returns true are treated as stream objects and always go
        // through decryption and decoding; other objects reuse an already decoded stream when they
        // have one.
        boolean isStreamObject=pdfObject.isCached();
        
        byte[] cachedData=null;
        if(!isStreamObject)
            cachedData=pdfObject.getDecodedStream();
        
        if(cachedData!=null)
            data=cachedData;
        else{
            
            // Raw stream bytes held on the object; these are decrypted and decoded below.
            data=pdfObject.stream;
            
            /**
             * decrypt
             */
            if(isStreamObject){
                try {
                    // For stream objects, the decryptor is first called with null data and the
                    // details path, and its result is not used. Any exception is printed and
                    // logged and clears data, which skips the second decrypt step.
                    if(decryptor!=null && !skipDecryption && (decryptor.canDecrypt(102) || !restrictDecryption))
                        decryptor.decrypt(null,pdfObject.getReference(),false,details,false,false);
                } catch (final Exception e) {
                    e.printStackTrace();
                    data=null;
                    if(Log.isEnabled())
                        Log.write(messages[26] + e);
                }
            }
            
            /**
             * decrypt
             */
            try {
                // Decrypts the actual bytes only when the decryptor exists, decryption is not
                // skipped, and either the decryptor allows capability 102 or restrictDecryption is
                // false.
                if(data!=null && decryptor!=null && !skipDecryption && (decryptor.canDecrypt(102) || !restrictDecryption)){
                    if (pdfObject.getObjectType()!= PdfObject.COLORSPACE || !pdfObject.getReference().startsWith(""))
                        data=decryptor.decrypt(data,pdfObject.getReference(),false,null,false,false);
                }
            } catch (final org.jpedal.exception.PdfSecurityException e) {
                // A security failure leaves data null, so no decoding happens and the method
                // returns null unless the linked-file branch applies.
                data=null;
                if(Log.isEnabled())
                    Log.write(messages[28] + e+ messages[25] + pdfObject.getReference());
            }
            
            //clear reference if set
            if(alreadyCached)
            	pdfObject.stream=null;
            
            // A value of 1 means no usable length: after filter decoding it is reset to 1, and the
            // linked-file branch then returns the whole file.
            int length=1;
            
            /**
             * decode
             */
            if(isStreamObject ||(data!=null)){

                // Width and height default to 1 and are replaced by the values under keys
                // 959926393 and 959726687 when those keys are present (not -1).
                int width=1,height=1;

                //update lengths
                int i = pdfObject.getInt(959926393);
                if(i !=-1)
                    width=i;
                
                i = pdfObject.getInt(959726687);
                if(i !=-1)
                    height=i;

                i = pdfObject.getInt(1043816557);
                
                if(i !=-1)
                    length=i;
                
                // With no real dimensions, height takes the length value. Example: no width or
                // height entries and length 500 gives width 1 and height 500 for the filter
                // decoder.
                if( width*height ==1 )
                    height= length;

                //get and decode filter
                final org.jpedal.objects.raw.NameIterator objFilter = pdfObject.getMixedArray(1011108731);

                // Only the first filter name decides the path; the full iterator is still passed
                // to the decoder.
                int filterFound=-1;

                if(objFilter !=null && objFilter.hasNext())
                    filterFound=objFilter.nextConstant(false);
                
                /**
                 * decode the data
                 */
                if(objFilter !=null && filterFound!=-1 && filterFound!=FilterDecoder.DCT && filterFound!=FilterDecoder.JPX){

                	try {
                        final FilterDecoder filterDecoder=new FilterDecoder();
                        data= filterDecoder.decode(DecodeParameters.read(pdfObject,this),data, objFilter,height,width,details);
                        pdfObject.setLastFilter(filterDecoder.getLastFilter());
                        
                    } catch (final Exception e) {
                        if(Log.isEnabled())
                            Log.write(messages[30] + e + messages[29]);
                        
                        data=null;
                        isStreamObject=false;
                    }
                    
                    length=1;
                    
                }else if((data!=null) && (length!=-1) && (length<data.length)){
                    if(data.length == length) {
                        //nothing to trim
                    }
                    else if(length>0){
                        final byte[] reducedData=new byte[length];
                        System.arraycopy(data,0,reducedData,0,length);
                        data=reducedData;
                    }else if(data.length==1 && length==0){
                        data=new byte[]{};
                    }
                }
            }
                            
            /**
             *  stash the data
             **/
            if(data!=null && keepData)
                pdfObject.setDecodedStream(data);
            
            /**
             * read any associated stream from file not in object
             */
            if(isLinked && isStreamObject){
                // The whole file named by details is loaded. A failed read is only logged, so any
                // unread part of the block stays zero.
                final int fileSize=(int) new File(details).length();
                
                final byte[] block=new byte[fileSize];  
                    
                try (final BufferedInputStream in=new BufferedInputStream(new FileInputStream(details))) {
                    in.read(block);
                } catch (final Exception e1) {
                    if(Log.isEnabled())
                        Log.write(messages[27] +e1.getMessage());
                }  
                
                // Returns the whole block when the length is unknown (1) or not smaller than the
                // file. Example: length 300 on a 1000-byte file returns its first 300 bytes.
                if(length==1 || length>=fileSize)
                    return block;
                
                //trim down data to length
                final byte[] reducedData=new byte[length];
                System.arraycopy(block,0,reducedData,0,length);
                return reducedData;
            }
        }
        
        if(data==null){
            return null;
        }else{  //return copy of buffer
            // A fresh copy is returned, so callers can change it without touching any stream
            // stored on the object.
            final int nLength=data.length;
            final byte[] dataToReturn=new byte[nLength];
            
            System.arraycopy(data,0,dataToReturn,0,nLength);

            return dataToReturn;
        }
    }
    
    
    public int getCryptoStatus(final Integer errorCode) {
        // -1 signals that no decryptor exists, meaning initEncryption() never ran for this file.
        if(decryptor==null)
            return -1;
        else
            return decryptor.getStatus(errorCode);
        
    }

    /**
     * copy stream to a file
     */
    public void writeStreamToFile(final File file, long pdfStreamStart, final int lengthObj) throws Exception {
        
        //read current file ptr
        seekTo(pdfStreamStart);
        
        boolean storageWritten=false,isStart=false;
        
        final BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
        
        // Starts at -1 and is raised to 128 below, so the first block request is 128 plus 6 bytes.
        int l=-1;
        int startPtr=0,bytesWritten=0;
        
        //set sensible value if lengthObj not set
        if(l<1)
            l=128;
        
        int ptr=0;
        int capacity=l;
        
        //create temporary storage area
        byte[] fileData=new byte[capacity];
        byte[] block=null;
        
        try{
            // Starting blockPtr at l-1 makes the first increment equal l, which forces a block
            // read before any byte is examined.
            int blockPtr=l-1;
            int dataPointer=-l;
            
            //read one byte at a time
            while(true){
                
                if (++blockPtr==l) {
                    
                    final long ptr2=getFilePosition();
                    
                    if(pdfStreamStart ==-1)
                        pdfStreamStart=ptr2;
                    
                    // Each refill asks for the previous read count plus 6, trimmed near the end of
                    // the file; full reads therefore request 134, then 140, then 146 bytes.
                    if(ptr2+l>fileLength)
                        l=(int) (fileLength-ptr2);
                    
                    l=l+6;
                    block=new byte[l];
                    
                    //stop at end of file
                    l=randomAccessFile.read(block);
                    // Reaching end of file ends the copy, even if fewer than lengthObj bytes were
                    // written.
                    if(l<1)
                        break;
                    
                    dataPointer=dataPointer+blockPtr;
                    blockPtr=0;
                }
                
                final byte c=block[blockPtr];
                
                //once start tag found write out data, skipping leading line ends
                if(isStart && (storageWritten || (c != 13 && c != 10))) {
                    out.write(c);
                    storageWritten=true;
                    bytesWritten++;
                }
                
                //check start tag
                if (startPtr<6 && c == org.jpedal.io.types.RawObjectReader.STREAM_TAG[startPtr]){
                    startPtr++;
                    if(startPtr==6)
                        isStart=true;
                }else
                    startPtr = 0;
                
                // Stops once lengthObj bytes have been written; this is the normal end when the
                // stream length is known.
                if(bytesWritten>=lengthObj)
                    break;
                
                // Every scanned byte is also kept in fileData, which doubles up to 2097152 bytes
                // and then grows by 100000 at a time; it is not written out.
                fileData[ptr]=c;
                ptr++;
                
                if(ptr==capacity) {
                    
                    //increase buffer
                    if(capacity<2097152) capacity=capacity*2;
                    else capacity=capacity+100000;
                    
                    final byte[] newData=new byte[capacity];
                    System.arraycopy(fileData,0,newData,0,fileData.length);
                    fileData=newData;
                }
            }
            
        }catch(final Exception e){
            e.printStackTrace();
            
            if(Log.isEnabled())
                Log.write( messages[2]+ e + messages[1]);
            
        }
        
        // Exceptions inside the loop are only printed and logged, so the output file is still
        // flushed and closed with whatever was written.
        if(out!=null){
            out.flush();
            out.close();
        }
    }
    
    /**
     * copy stream to a file
     */
    public void writeStreamToFile(final File file, long pdfStreamStart) throws Exception {
        
        //read current file ptr
        seekTo(pdfStreamStart);
        
        boolean storageWritten=false;
        
        final BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
        
        int l=-1;
        int startPtr=0;
        boolean isStart=false;
        // Fixed at -1, so the object end tag match below always resets and isFinalEnd stays false;
        // this overload stops at the end-stream tag or at end of file.
        final int lengthObj=l;
        int count=0;
        boolean isFinalEnd=false;
        
        //set sensible value if lengthObj not set
        if(l<1)
            l=128;
        
        int ptr=0;
        int capacity=l;
        
        //create temporary storage area
        byte[] fileData=new byte[capacity];
        
        int endPtr=0;
        int trackEnd=0;
        byte[] block=null;
        
        try{
            int blockPtr=l-1;
            int dataPointer=-l;
            
            while(true){
                
                if (++blockPtr==l) {
                    
                    final long ptr2=getFilePosition();
                    
                    if(pdfStreamStart ==-1)
                        pdfStreamStart=ptr2;
                    
                    if(ptr2+l>fileLength)
                        l=(int) (fileLength-ptr2);
                    
                    l=l+6;
                    block=new byte[l];
                    
                    //stop at end of file
                    l=randomAccessFile.read(block);
                    if(l<1)
                        break;
                    
                    dataPointer=dataPointer+blockPtr;
                    blockPtr=0;
                }
                
                final byte c=block[blockPtr];
                
                final int skipByte=0;
                
                //check end tag
                if (c == ObjectParser.END_STREAM_TAG[endPtr])
                    endPtr++;
                else
                    endPtr = 0;
                
                final int matchCount=0;
                
                //once start tag found write out data, skipping leading line ends
                if(isStart && (storageWritten || (c != 13 && c != 10))) {
                    out.write(c);
                    storageWritten=true;
                }
                
                //check start tag
                if (startPtr<6 && c == org.jpedal.io.types.RawObjectReader.STREAM_TAG[startPtr])
                    startPtr++;
                else
                    startPtr = 0;
                
                if(!isStart && startPtr==6)
                    isStart=true;
                
                //match against object end tag when length known
                if(!isFinalEnd){
                    if (lengthObj==-1 || c != org.jpedal.io.types.RawObjectReader.END_OBJ_TAG[trackEnd])
                        trackEnd=0;
                    else{
                        trackEnd++;
                        if(trackEnd==6)
                            isFinalEnd=true;
                    }
                }
                
                // With isFinalEnd false, a full end-stream match breaks out at once; matchCount is
                // always 0.
                if(endPtr==6 || matchCount==4){
                    if(!isFinalEnd)
                        break;
                    
                    endPtr=0;
                }
                
                if(isFinalEnd && count>=lengthObj)
                    break;
                
                // skipByte is always 0, so every scanned byte is kept in fileData with the same
                // growth rule as the other overload.
                if(skipByte==0){
                    fileData[ptr]=c;
                    ptr++;
                    
                    if(ptr==capacity) {
                        
                        //increase buffer
                        if(capacity>=2097152) capacity=capacity+100000;
                        else capacity=capacity*2;
                        
                        final byte[] newData=new byte[capacity];
                        System.arraycopy(fileData,0,newData,0,fileData.length);
                        fileData=newData;
                    }
                }
                
                count++;
            }
            
        }catch(final Exception e){
            e.printStackTrace();
            
            if(Log.isEnabled())
                Log.write( messages[19]+ e + messages[18]);
        }
        
        if(out!=null){
            out.flush();
            out.close();
        }
    }
    
    void closeStream() throws IOException {
        // Nulling the source after closing makes a second call do nothing.
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    
    /**
     * return offset of object from xref table
     */
    public long getOffset(final int ref) {
        return xrefTable.getOffset(ref);

    }
    
    /**
     * return specific locations in file
     */
    public byte[] readBytesAt(final long start, final int length) {
        
        // The buffer always has the requested length; on a short or failed read its tail stays
        // zero, and a start beyond the file leaves the read at the previous position.
        final byte[] newBuf=new byte[length];
        seekTo(start);
        
        try {  
            randomAccessFile.read(newBuf);  
        } catch (final IOException e) {  
            if(Log.isEnabled())
                Log.write(messages[0] +e.getMessage());
        }
        
        
        return newBuf;
    }
    
     /**
     * set cache used to read object data
     */
    public void setCache(final ObjectDataCache cache) {
        this.cache=cache;
    }
    
    /**
     * reset the object to free up memory
     */
    public void dispose() {
        
        // Clears the handler state and its password before dropping the decryptor, so nothing of
        // it is kept by this reader.
        if(decryptor!=null){
            decryptor.clearHandler();
            decryptor.resetStatus();
        }
        
        if(decryptor!=null){
            decryptor.password=null;
        }
        
        decryptor =null;
        objectStream=null;
        
        if(cache!=null)
            cache=null;
        
        // After this the cross-reference table and source are gone, so object reads need a fresh
        // reader.
        xrefTable =null;
        
        try {  
            if(randomAccessFile!=null)  
                randomAccessFile.close();  
        } catch (final IOException e) {
            if(Log.isEnabled())
                Log.write(messages[8] +e.getMessage());
        }  

        randomAccessFile=null;
        
        
        if(xrefTable!=null)
            xrefTable.clear();
        
    }
    
    /**
     * read first line of file and return text after header tag
     */
    public final String readHeaderLine() {
        
        String header="";
        
        try {
            //set it back to start
            seekTo(0);
            
            
            header=randomAccessFile.readLine();
            
            // When the marker text is found, the result starts five characters after the point
            // where it begins; otherwise the whole first line is returned. On any failure the
            // initial value is returned and the failure is logged.
            final int offset=header.indexOf(messages[21] );
            if(offset !=-1)
                header=header.substring(offset+5);
            
        } catch (final Exception e) {
            if(Log.isEnabled())
                Log.write(messages[20] +e+ messages[22]);
        }
        
        return header;
    }
    
    /**
     * set file pointer to desired value
     */
    public void seekTo(final long start) {
        
        try{
            // A target equal to the length is allowed; anything beyond it is only logged, and the
            // pointer does not move.
            if(start > randomAccessFile.length()){

                if(Log.isEnabled())
                    Log.write(messages[14]);
                
                
            }else{              
                randomAccessFile.seek(start);
            }
        }catch(final Exception e){
            if(Log.isEnabled())
                Log.write(messages[15] +e+ messages[16] +start+ messages[13]);
        }
    }
    
    /**
     * bounded get method to get file pointer
     */
    private long getFilePosition() {
        
        // Returns 0 when the position cannot be read, which loadObject() and readObjectBytes()
        // treat like an object found at the start of the file.
        long position=0;
        
        try{
            position=randomAccessFile.getFilePointer();
        }catch(final Exception e){
            if(Log.isEnabled())
                Log.write(messages[4] + e + messages[3]);
        }
        
        return position;
    }
    
    /**
     * returns whether object is Compressed
     */
    final public boolean isCompressedObject(final int objNum, final int generation) {
        
        // The generation number is ignored; only the object number is looked up.
        return xrefTable.isCompressed(objNum);
        
        
    }
    
    public DecryptionHandler getDecryptor(){
        return decryptor;
    }
    
    /**
     * set password used by decryptor
     */
    public void setPassword(final String password)
    	{
        // Converts with the platform default charset. If a decryptor already exists it gets the
        // new bytes; otherwise they are used when initEncryption() creates one.
        this.password = password.getBytes();

        if(decryptor!=null)
            decryptor.setPassword(this.password);
    	}
    
    /**
     * read data of object and return as byte array
     */
    public byte[] readObjectBytes(final PdfObject pdfObject) {
        
        byte[] data;
        final String ref=pdfObject.getReference();
        final int objStart =pdfObject.getObjectRefID();
        
        // For external-data objects this read checks whether the object can be found: a null
        // result is returned, and any other result is replaced by the read further down.
        if(pdfObject.isDataExternal()){
            
            data=readObjectData( pdfObject,false, objStart,0);
            
            if(data==null){
                pdfObject.setFullyResolved(false);

                
                if(Log.isEnabled())
                    Log.write(messages[5] + pdfObject.getReference() + messages[7]);
                
                return data;
            }
        }
        
        final boolean isCompressed=xrefTable.isCompressed(objStart);
        
        pdfObject.setCompressedStream(isCompressed);
        
        
        if(isCompressed){//data is in Object Stream so read in stream
            // Uses the table passed in and consults the cached maps without checking which stream
            // they came from.
            data= readObjectFromStreamTable(pdfObject,xrefTable);
        }else{
            // The same size rules as loadObject() apply: a trusted size where available, empty
            // data for offset 0 or an unknown size, otherwise an open-ended read.
            seekTo(xrefTable.getOffset(objStart));
            if(ref.charAt(0)!='<'){
                
                if(objectSizes!=null && !xrefTable.isRebuilt()){
                    if(objStart<0 || objStart>= objectSizes.length || objectSizes[objStart]==0){
                        if(Log.isEnabled())
                            Log.write(ref + messages[6]);
                        
                        data=new byte[]{};
                    }else
                        data=decoder.read(objectSizes[objStart],pdfObject);
                }else if(getFilePosition()==0){
                    data=new byte[]{};
                }else{
                    data=decoder.read(-1,pdfObject);
                }
            }else
                data=decoder.read(-1,pdfObject);
            
        }
        
        return data;
    }
    
    /**
     * read data from compressed stream using given xref table
     */
    private byte[] readObjectFromStreamTable(final PdfObject pdfObject,final org.jpedal.io.types.XRefTable xref) {

        /**
         * now instantiate object and read in data
         */
        
        final int start=pdfObject.getObjectRefID();
        final int offset=xref.getOffset(start);
        
        String ref=null;
        
        int baseOffset=cachedBaseOffset;
        byte[] streamData=cachedData;
        Map tObjectOffsets=objectOffsets;
        Map tObjectLengths=objectLengths;
        PdfObject tempObjectStream=null;
        
        
        boolean isCached=true;
        
        // Unlike readFromObjectStream(), cached offsets are used here whatever stream they came
        // from, so a hit skips all file reads.
        if(objectOffsets!=null)
            ref=(String)objectOffsets.get(String.valueOf(start));
        
        while (ref==null) { //allow for more than one _Stream
            
            if(tempObjectStream!=null){
                
                objectStream=tempObjectStream;
                
            }else{
                
                // A matching cachedStreamId reuses the objectStream left by an earlier call
                // instead of reading it again.
                if(offset!=cachedStreamId){
                    
                    isCached= false;
                    
                    seekTo(xref.getOffset(offset));
                    
                    final byte[] objectData=decoder.read(objectSizes[offset],null);
                    
                    objectStream=new PdfObject(offset,0);
                    
                    final ObjectParser objectParser=new ObjectParser(this);
                    
                    objectParser.parse(objectStream,0,objectData);
                    
                }
            }
            

            tObjectOffsets=new HashMap();
            tObjectLengths=new HashMap();
            
            baseOffset= objectStream.getInt(960643930);
            
            streamData= objectStream.getDecodedStream();
            
            org.jpedal.io.types.ObjectStreamHeader.readOffsets(tObjectOffsets,tObjectLengths,baseOffset,streamData,offset,xref);
            
            ref=(String)tObjectOffsets.get(String.valueOf(start));
            
            tempObjectStream= objectStream.getDictionary(894663815 );
            
            if(tempObjectStream==null) //finished if no new _Stream
                break;
            
            
        }
        
        if(!isCached){
            cachedData=streamData;
            cachedStreamId=offset;
            objectOffsets=tObjectOffsets;
            objectLengths=tObjectLengths;
            cachedBaseOffset=baseOffset;

        }
        
        // Slicing matches readFromObjectStream(): the positions are relative to the base offset,
        // clamped into the data, and a missing entry makes parseInt throw.
        int pointer=baseOffset+Integer.parseInt(ref);
        
        /**
         * read the data from the stream Object and set the value
         */
        int nextPointer=streamData.length;
        final String nextStart=(String)tObjectLengths.get(String.valueOf(start));

        if(nextStart!=null)
            nextPointer=baseOffset+Integer.parseInt(nextStart);
        
        if(nextPointer<0 || nextPointer>streamData.length)
            nextPointer=streamData.length;
        
        if(pointer<0 || pointer>nextPointer)
            pointer=nextPointer;
        
        final int len=nextPointer-pointer;

        final byte[] data=new byte[len];
        
        System.arraycopy(streamData, pointer, data, 0, len);
        
        pdfObject.setInCompressedStream(true); //flag data read in
        
        return data;
    }
    
    /**
     * read raw data of object, from cache if possible, and remove bytes preceding its definition
     */
    public byte[] readObjectData(final PdfObject pdfObject,final boolean setParams, final int objStart, final int generation){
        
        byte[] data=null;
        
        /**
         * read cache data if possible
         */
        if(cache!=null)
            data=cache.getObjectData( objStart);


        if(data==null){
            
            // setParams chooses the object-stream path; callers pass the object's compressed flag
            // here.
            if(setParams)
                data=readFromObjectStream(pdfObject,objStart, generation);
            else{
                
                seekTo(xrefTable.getOffset(objStart));
                
                if(objectSizes!=null && !xrefTable.isRebuilt() ){
                    
                    // Only this sized path returns null for an out-of-range object number; the
                    // open-ended path reads regardless.
                    if(objStart<0 || objStart>=objectSizes.length)
                    	return null;
                    
                    data=decoder.read(objectSizes[objStart],pdfObject);
                }else{
                    data=decoder.read(-1,pdfObject);
                }
            }
            
        }
        
        /**
         * remove data preceeding obj definition
         */
        int i=0;
        
        // The length guard keeps ptr+5 (at most 14) inside the array. Within the first ten
        // positions, "obj" ends the scan with nothing removed, while "endobj" marks text left over
        // from the previous object to be skipped.
        if(data.length>15){
            for(int ptr=0;ptr<10;ptr++){
               if((data[ptr]=='o') && (data[ptr+1]=='b') && (data[ptr+2]=='j')){
                    break;
                }else if((data[ptr]=='e') && (data[ptr+1]=='n') && (data[ptr+2]=='d')&& (data[ptr+3]=='o') && (data[ptr+4]=='b') && (data[ptr+5]=='j')){
                    // Example: data starting with "endobj", a line feed, then "12 0 obj" gives
                    // i=6, and the whitespace loop then moves past the line feed.
                    i=ptr+6;
                    // Tells the decoder that this read began inside the previous object's end
                    // marker.
                    decoder.startsAtPreviousEnd=true;
                    break;
                }
            }
           
        }
        
        // Only line feed (10), form feed (12) and space (32) are skipped; carriage returns and
        // tabs stay at the front.
        while(i<data.length && ((data[i]==10) || (data[i]==12) || (data[i]==32)))
            i++;

        //extract data block
        if(i>0){
            
            final byte[] rawData=data;
            final int newLength=data.length-i;
            
            data=new byte[newLength];
            
            System.arraycopy(rawData, i,data , 0,newLength);
            
        }
        
        return data;
    }
    
    
    /**
     * read data from compressed stream in file
     */
    private byte[] readFromObjectStream(final PdfObject pdfObject,final int start, final int generation) {
        
        // Starts from the containing stream's object number and moves along the chain of linked
        // streams until the object is found.
        int offset=xrefTable.getOffset(start);
        
        String ref=null;
        
        Map tObjectOffsets=objectOffsets;
        Map tObjectLengths=objectLengths;
        int baseOffset=cachedBaseOffset;
        boolean isCached=true;
        byte[] streamData=cachedData;
        
        // The cached maps are consulted without checking which stream they came from, so a cache
        // hit skips the loop.
        if(objectOffsets!=null) //check if already have
            ref=(String)objectOffsets.get(String.valueOf(start));
        
        int lastOffset=-1;
        
        while (ref==null) { //allow for more than one _Stream
            
            
            // Set on every pass so any stream read here always refreshes cachedData, the maps and
            // the base offset; cachedStreamId is left as it was.
            isCached= false;
            
            //read and decode stream
            
            if(lastOffset==offset)
                throw new RuntimeException(messages[9]);
            try {
                // Seeks on the source directly, so an offset beyond the file does not get
                // seekTo()'s length check.
                randomAccessFile.seek(xrefTable.getOffset(offset));
            } catch (final IOException e) {
                if(Log.isEnabled())
                    Log.write(messages[11] + e + messages[12]);
            }
            
            lastOffset=offset;
            
            // Like the other compressed paths, this needs objectSizes from locateObject().
            final byte[] objectData=decoder.read(objectSizes[offset],null);
            
            //create stream and read _Stream contents and turn into fields
            final String tempRef=offset+" "+generation+ messages[10];
            
            
            // The stream is parsed into a new object whose reference is built from the stream
            // number, the caller's generation and a fixed suffix.
            final PdfObject pdfObject_Obj=new PdfObject(tempRef);
            
            final ObjectParser objectParser=new ObjectParser(this);
            objectParser.parse(pdfObject_Obj,0,objectData);
            
            tObjectOffsets=new HashMap();
            tObjectLengths= new HashMap();
            baseOffset= pdfObject_Obj.getInt(960643930);

            
            streamData= pdfObject_Obj.getDecodedStream();

            org.jpedal.io.types.ObjectStreamHeader.readOffsets(tObjectOffsets,tObjectLengths,baseOffset,streamData,offset,xrefTable);

            ref=(String)tObjectOffsets.get(String.valueOf(start));
            
            final PdfObject objectCheck=pdfObject_Obj.getDictionary(894663815 );
            
            String pdfRef;
            if(objectCheck==null)
                pdfRef=null;
            else
                pdfRef=objectCheck.getReference();
            
            //move on to next _Stream if there is one
            if(pdfRef!=null){
                // The next stream's number is the text of the linked reference before its first
                // space, for example "45" from a reference beginning "45 0".
                pdfRef=pdfRef.substring(0,pdfRef.indexOf(' '));
                offset=Integer.parseInt(pdfRef);
            }
        }
        
        if(!isCached){
            cachedData=streamData;
            objectOffsets=tObjectOffsets;
            objectLengths=tObjectLengths;
            cachedBaseOffset=baseOffset;

        }
        
        // The slice is taken from the final stream in the chain, with the same clamping as the
        // other compressed readers.
        int pointer=baseOffset+Integer.parseInt(ref);
        
        /**
         * read the data from the stream Object and set the value
         */
        int nextPointer=streamData.length;
        final String nextStart=(String)tObjectLengths.get(String.valueOf(start));

        if(nextStart!=null)
            nextPointer=baseOffset+Integer.parseInt(nextStart);
        
        if(nextPointer<0 || nextPointer>streamData.length)
            nextPointer=streamData.length;
        
        if(pointer<0 || pointer>nextPointer)
            pointer=nextPointer;
        
        final int len=nextPointer-pointer;
        
        final byte[] data=new byte[len];
        
        System.arraycopy(streamData, pointer, data, 0, len);
        
        pdfObject.setInCompressedStream(true); //flag data read in
        
        return data;
    }

    /**
     * read and join data of all streams listed in object
     */
    public byte[] readAllStreams(final PdfObject pdfObject){
        
        /**
         * get raw data
         */
        
        final byte[][] content=pdfObject.getKeyArray(1216184967);
        // An empty array is returned when the object lists no references under key 1216184967, or
        // when the first listed entry is null.
        byte[] data=new byte[]{};
        
        if(content!=null && !(content.length>0 && content[0]==null)){

            PdfObject contentObject=null;
            final int count=content.length;
            
            for(int i=0;i<count;i++){
                final String contentRef=new String(content[i]);
                
                contentObject=new PdfObject(contentRef);
                // Each referenced object inherits the parent's external-data flag, so loadObject()
                // picks the same read path for it.
                contentObject.setDataExternal(pdfObject.isDataExternal());
                loadObject(contentObject);
                
                final byte[] subdata=contentObject.getDecodedStream();
                // The first decoded stream is used as-is; later ones go through appendBytes, which
                // ignores a null stream. If the first stream is null, the data stays empty and the
                // next stream is joined after a leading space.
                if(i==0 && subdata!=null)
                    data=subdata;
                else
                    data=appendBytes(data,subdata);
                
            }
        }
        
        return data;
    }

    /**
     * Joins two byte arrays with one space between them after dropping trailing zero bytes from
     * the second array. Example: "q" and "Q" followed by two zero bytes give the three bytes "q
     * Q".
     */
    static byte[] appendBytes(byte[] streamA, final byte[] streamB) {
        
        if(streamB!=null){
        
            final int tokenALen=streamA.length+1;
            
            //remove 0 padding
            int streamBLen=streamB.length;
            // An empty second array returns the first unchanged, with no space added; an all-zero
            // one trims to nothing and adds only the space.
            if(streamBLen<=0)
                return streamA;
            
            while (streamBLen > 0) {
                if(streamB[streamBLen-1]==0)
                    streamBLen--;
                else
                    break;
            }
            
            final byte[] streamCopy =new byte[tokenALen];
            System.arraycopy(streamA, 0, streamCopy, 0, tokenALen-1);
            streamCopy[tokenALen-1]=' ';
            
            streamA =new byte[tokenALen +streamBLen];
            
            System.arraycopy(streamCopy, 0, streamA, 0, tokenALen);
            System.arraycopy(streamB, 0, streamA, tokenALen, streamBLen);
        }
            
        return streamA;
    }

    public void setCredentials(final Certificate certificate,final PrivateKey privateKey) {
        
        // These must be set before locateObject() triggers initEncryption() to take effect; a
        // non-null certificate then takes precedence over the password.
        this.certificate=certificate;
        this.privateKey=privateKey;

    }

    final public PdfObject locateObject(final PdfObject rootObj) throws org.jpedal.exception.PdfException {
        
        // Reads the cross-reference data, filling xrefTable, and returns the object the xref
        // reader builds from rootObj.
        final PdfObject newObj=objectLocator.readXRefs(rootObj,this,decoder);
        
        //locate and create encryption object
        final PdfObject encObj=objectLocator.getEncryptionObject();
        // Encryption is set up before objectSizes is filled, so objects that initEncryption()
        // loads use the open-ended read path.
        if(encObj!=null)
            initEncryption(encObj);

        // Sizes are derived from the xref offsets and file length; every compressed read depends
        // on this array.
        objectSizes=xrefTable.getObjectLengths((int)fileLength);
        
        return newObj;
        
    }

    public void initEncryption(final PdfObject encObj) throws org.jpedal.exception.PdfSecurityException {
        
        /**
         * load and init encryption handler
         */
        try {
            final byte[] fileID=objectLocator.getFileID();
            
            if(certificate!=null)
                decryptor=new DecryptionHandler(fileID,certificate,privateKey);
            else
                decryptor=new DecryptionHandler(fileID,password);
            
            /**
             * read or use parsed values
             */
            if(encryptionDictionary==null){
                // The encryption dictionary is built from the encryption object's unresolved bytes
                // only once; later calls reuse it.
                encryptionDictionary=new PdfObject(new String(encObj.getUnresolvedData()));
                
                loadObject( encryptionDictionary);

            }
            
            //setup key
            decryptor.setupKey(encryptionDictionary);
            
        } catch (final Error e1) {
            // Only java.lang.Error is caught and turned into a RuntimeException; exceptions from
            // key setup reach the caller directly.
            if(Log.isEnabled())
                Log.write(messages[24] +e1);

            throw new RuntimeException(messages[23] );
        }

    }

    static{
        //strings are stored XOR-encoded with a five value key
        final String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        final String[] t = new String[encoded.length];
        for(int n=0;n<encoded.length;n++){
            final char[] c=encoded[n].toCharArray();
            for(int k=0;k<c.length;k++){
                // Each character is XORed with one of five values chosen by its position modulo 5.
                // Example: the character at index 7 uses 7 % 5 = 2, so it is XORed with 42.
                c[k]^=(k%5==0)? 18:(k%5==1)? 104:(k%5==2)? 42:(k%5==3)? 56:102;
            }
            // Decoded texts are interned before being stored in messages, which is assigned once
            // this loop has handled every entry.
            t[n]=new String(c).intern();
        }
        messages = t;
    }
    
}
