package it.bsc.pdf.extractor;

/**
 * Eccezione della lib pdfTxtCounter
 * 
 */
public class PdfChCountException extends Exception{
    
    /**
     * Carries only a message; callers put the cause's message and class into the text instead of
     * chaining it.
     */
    public PdfChCountException(String msg) {
        super(msg);
    }
    
}
