/*
 * Holds the result of one PDF extraction as a plain bean that PdfCharacterCounter fills in: it
 * sets the file name first and the page count, then updates the word and character counters and
 * the register fields page by page through these getters and setters.
 */
package it.bsc.pdf.extractor;

/**
 * Custom Java Bean per rappresentare un risultato di estrazione
 * 
 */
public class PdfInfoChar {
    
    /**
     * Numero di caratteri contati
     */
    private int numOfChars;
    
    /**
     * Numero di parole analizzate:
     */
    private int numOfWords;
    
    private int numOfPages;
    
    private String messageFailure;
    
    private String fileName;
    
    private String imputato;
    
    private String numRegistro;
    
    private String numOfDeclChars;

    /**
     * Pages are added with trailing spaces, so 10 words on a page add at least 10; the digits of
     * the declared count are then subtracted.
     */
    public int getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(int numOfChars) {
        this.numOfChars = numOfChars;
    }

    public int getNumOfWords() {
        return numOfWords;
    }

    public void setNumOfWords(int numOfWords) {
        this.numOfWords = numOfWords;
    }

    public int getNumOfPages() {
        return numOfPages;
    }

    public void setNumOfPages(int numOfPages) {
        this.numOfPages = numOfPages;
    }

    public String getMessageFailure() {
        return messageFailure;
    }

    public void setMessageFailure(String messageFailure) {
        this.messageFailure = messageFailure;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() 
    {
        // numOfDeclChars is not included in this text.
        return "filename " + this.fileName + " numOfChars " + numOfChars  + " numOfPag " + this.numOfPages +  " numOfW " + this.numOfWords + " imputato " + this.imputato + " reg " + this.numRegistro;
    }

    public String getImputato() {
        return imputato;
    }

    public void setImputato(String imputato) {
        this.imputato = imputato;
    }

    /**
     * The register and imputato come from the last page that matches the control pattern, since
     * each match overwrites them.
     */
    public String getNumRegistro() {
        return numRegistro;
    }

    public void setNumRegistro(String numRegistro) {
        this.numRegistro = numRegistro;
    }

    /**
     * Stays null if no page matches; it can also be an empty string, because the digit part of the
     * count pattern may match nothing.
     */
    public String getNumOfDeclChars() {
        return numOfDeclChars;
    }

    public void setNumOfDeclChars(String numOfDeclChars) {
        this.numOfDeclChars = numOfDeclChars;
    }
    
}
