/*
 * Collects the paths, names, text fields, page choices, flags and bounds of one conversion job,
 * all filled in through plain setters. validateFiles turns the stored paths into File objects,
 * checks them and records the outcome in valid and statusMessage. toString reads that outcome, so
 * it gives the settings summary only after a successful validateFiles call and the status message
 * otherwise. All message text comes from the static strings table, which is built once when the
 * class loads.
 */
package org.jpedal.examples.viewer.objects;

import java.io.File;

/**
 * holds input/output locations, text options and bounds for a conversion
 */
public class ConversionSettings {

    /**
     * statusMessage is written only by validateFiles when a check fails, and it stays null until
     * then. toString returns it whenever valid is false.
     */
    private String inputPath,outputPath,inputName,outputName,description,statusMessage;

    /**
     * setBounds keeps each min at or below its max. These fields are package-private, so other
     * code in this package can write them directly and skip that ordering.
     */
    float minX, minY, maxX, maxY;

	
	/**
	 * toString treats a selectedPage of -1 as no page chosen. Because an int field starts at 0,
	 * toString appends the page note unless -1 has been set explicitly.
	 */
	private int rotation,selectedPage,pageCount;

    /**
     * valid starts false and changes only inside validateFiles, so toString reports settings only
     * after a passing validation.
     */
    private boolean singleFile,enabled,compressed,debug,valid,
            embedFonts;


    /**
     * These are set only by validateFiles. In single file mode outputFile is not assigned, so it
     * keeps any earlier value, which is null at first.
     */
    private File inputFile,outputFile;


    /**
     * The getters and setters for these arrays pass the same array object in and out, not a copy,
     * so edits a caller makes to an array it passed or received show up here.
     */
    private char[] headerChars,footerChars, keywordChars, labelChars, titleChars;

	private String 	subject;
		
    public boolean isSingleFile() {
        return singleFile;
    }

    public void setSingleFile(boolean singleFile) {
        this.singleFile = singleFile;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }


    public String getInputPath() {
        return inputPath;
    }

    public File getInputFile() {
        return inputFile;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

   
    public String getInputName() {
        return inputName;
    }

    public char[] getLabelChars() {
        return labelChars;
    }

    public void setLabelChars(char[] labelChars) {
        this.labelChars = labelChars;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public char[] getHeaderChars() {
        return headerChars;
    }

    public void setHeaderChars(char[] headerChars) {
        this.headerChars = headerChars;
    }

    public void setTitleChars(char[] titleChars) {
        this.titleChars = titleChars;
    }

    public char[] getTitleChars() {
        return titleChars;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setFooterChars(char[] footerChars) {
        this.footerChars = footerChars;
    }

    public char[] getFooterChars() {
        return footerChars;
    }

    public void setKeywordChars(char[] keywordChars) {
        this.keywordChars = keywordChars;
    }

    public char[] getKeywordChars() {
        return keywordChars;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public String toString() {
        if(valid){
            // This dereferences inputFile, which is safe to do here because valid can only be true
            // after validateFiles has assigned inputFile.
            String message = strings[6] +inputFile.getAbsolutePath() +'\n';

            // In single file mode the summary lists the input and output names; otherwise it lists
            // only the output path.
            if(singleFile)
                message = message + strings[9]+inputName+'\n'+strings[0]+outputName+'\n';
            else
                message = message + strings[1]+outputPath +'\n';
            
            // String concatenation writes "null" for a description or subject that was never set,
            // rather than failing.
            message = message + strings[3]+description + strings[5] + strings[7]+ subject+'\n';
            
            if(isEnabled()){
                message = message + strings[8];
            }

            if(isCompressed())
            message = message + strings[4];

            // For example, selectedPage 3 appends strings[2] as fixed text; the page number itself
            // is not added to the message.
            if(selectedPage!=-1)
            message = message + strings[2];

            return message;
    	}else
    		return statusMessage;
    }

    /**
     * fails if the input path is missing or is a directory; outside single file
     * mode the output path must also be an existing file
     */
    public boolean validateFiles() {

        // new File throws NullPointerException for a null path, so setInputPath must be called
        // before this method.
        inputFile = new File(inputPath);

        // A missing path and a directory fail with the same message, strings[11], so the caller
        // cannot tell the two cases apart from the message.
        if( (!inputFile.exists()) || inputFile.isDirectory()){
            statusMessage = strings[11];
            valid=false;
            return false;
        }

        // In single file mode the output location is not checked at all.
        if(!singleFile){
            outputFile= new File(outputPath);

            // Outside single file mode the output path must already exist as a file, not a
            // directory; a failure here stores strings[10].
            if( (!outputFile.exists()) || outputFile.isDirectory()){
                statusMessage = strings[10];
                valid=false;
                return false;
            }
        }
        // This line is reached only when every check for the current mode has passed.
        valid=true;
        return true;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** stores the bounds so that min values are never above max values */
    public void setBounds(float x1, float y1, float x2, float y2) {
    	
       // For example, setBounds(10, 50, 2, 20) gives minX 2 and maxX 10, and the y branch below
       // gives minY 20 and maxY 50. Equal values take the else branch, which stores the same
       // number in both fields.
       if(x1<x2){
    	   minX=x1;
    	   maxX=x2;
       }else{
    	   maxX=x1;
    	   minX=x2;
       }
       if(y1<y2){
    	   minY=y1;
    	   maxY=y2;
       }else{
    	   maxY=y1;
    	   minY=y2;
       }
       	
    }

    public float[] getBounds() {
        // Each call builds a new array ordered minX, minY, maxX, maxY, so a caller that edits it
        // does not change the stored bounds.
        return new float[]{ minX, minY, maxX, maxY};
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setEmbedFonts(boolean selected) {
        this.embedFonts=selected;
    }

    public boolean isEmbedFonts() {
        return embedFonts;
    }

	   /**
	    * toString uses indices 0 to 9 and validateFiles uses 10 and 11, so every one of the twelve
	    * entries is used.
	    */
	   private static final String[] strings;
		 
		 static{
			// The twelve entries are filled in order. Each block loads key, XORs each char with a
			// value chosen by its position modulo 5 (0x22, 0xb, 0x2f, 0x4, 0x3d), interns the
			// result and advances count, so the order of the blocks fixes each index.
			String[] values=new String[12];
			int count=0;
			char[] key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			count++;
			key="".toCharArray();
			
			for(int i=0;i<key.length;i++){
				switch(i%5){
					case 0: key[i] = (char) (key[i]^0x22); break;
					case 1: key[i] = (char) (key[i]^0xb); break;
					case 2: key[i] = (char) (key[i]^0x2f); break;
					case 3: key[i] = (char) (key[i]^0x4); break;
					default: key[i] = (char) (key[i]^0x3d);
				}
			}
			values[count]=new String(key).intern();
			// The table is assigned once, after all entries are filled, so the final field only
			// ever holds the complete table.
			strings=values;
			}   
}
