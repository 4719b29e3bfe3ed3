package it.bsc.pdf.extractor;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpedal.PdfDecoder;
import org.jpedal.grouping.PdfGroupingAlgorithms;
import org.jpedal.objects.PdfData;
import org.jpedal.objects.PdfPageData;
import org.jpedal.utils.Strip;

/**
 * Classe per il calcolo caratteri tramite JPedal
 * 
 */
public class PdfCharacterCounter {

    /**
     * Stringa da escludere dal conteggio caratteri
     */
    private String exclString = "";
    
    /**
     * Patter numero registro e ufficio
     */
    private String controlPatternStr = "R\\.G\\.\\s\\d*/\\d*\\s*.\\s*\\d\\d/\\d\\d/\\d+\\sc/[a-zA-Z\\s]*";
    
    /**
     * Conteggio caratteri già presente nel documento
     */
    private String countPatternStr = "composto da totale caratteri \\(incluso gli spazi\\)\\: \\d*";
    
    /**
     * Parte prima del conteggio caratteri già presente nel documento
     */
    private String countPatternPreStr="composto da totale caratteri \\(incluso gli spazi\\)\\: ";
    
    /**
     * Pattern argomento di rg
     */
    private String imputatoPattern ="c/";
    
    /**
     * Pattern per singoli rg ammessi
     */
    private String rgPattern = "-";
    
    /**
     * Costruttore con il testo che precede il conteggio caratteri dichiarato
     * @param nCharFinderStr - pattern del testo che precede il numero di caratteri
     */
    public PdfCharacterCounter(String nCharFinderStr)
    {
        // The declared count is read as the digits right after the prefix, so nCharFinderStr is a
        // regex and needs escaping like the default.
        this.countPatternStr = nCharFinderStr + "\\d*";
        this.countPatternPreStr = nCharFinderStr;
    }
    
    /**
     * Costruttore, carica i patterns da file di properties
     * @throws PdfChCountException 
     */
    public PdfCharacterCounter() throws PdfChCountException
    {
        try{
        Properties p = new Properties();
	// Relative name: the file is looked up in the package of the runtime class,
	// it/bsc/pdf/extractor for this class.
	p.load(super.getClass().getResourceAsStream("pdfTxtCounter.properties"));
        
        controlPatternStr = p.getProperty("controlPatternStr");
        countPatternPreStr = p.getProperty("countPatternPreStr");
        // Derived exactly as in the other constructor, so the count pattern always starts with the
        // loaded prefix.
        countPatternStr = countPatternPreStr + "\\d*";
        imputatoPattern = p.getProperty("imputatoPattern");
        rgPattern = p.getProperty("rgPattern");
        }catch(IOException ex){
            String msg = "Attenzione. Impossibile leggere il file di properties. Verranno utilizzati i default";
            System.out.println(msg);
            throw new PdfChCountException(msg + ex.getMessage() + ex.getClass());
        }
        
    }
    
    /**
     * Estre le informazioni di un file
     * @param file - file da analizzare
     * @return istanza con informazioni sul file analizzato
     * @throws PdfChCountException 
     */
    public PdfInfoChar extractInfo(File file) throws PdfChCountException
    {
        PdfDecoder decodePdf = null;
        PdfInfoChar infoChar = new PdfInfoChar();
        infoChar.setFileName(file.getName());
        try {
            decodePdf = new PdfDecoder(false);
            // text extraction mode
            decodePdf.setExtractionMode(PdfDecoder.TEXT);
            decodePdf.init(true);
            decodePdf.openPdfFile(file.getPath());
            
            // decode closes the PDF in its finally block, so neither extractInfo closes it.
            decode(decodePdf, infoChar);
            
        } catch(Exception e) {
           String msg ="Exception " + e + " nell'estrazione delle informazioni dal file ";
           System.out.println(msg);
           throw new PdfChCountException( msg + e.getMessage()+e.getClass());
        }
        
        return infoChar;
    }
    
    /**
     * Estre le informazioni da un documento pdf in forma array di byte
     * @param byteArray - documento come array di byte
     * @param fileName - nome del file
     * @return istanza con informazioni sul file analizzato
     * @throws PdfChCountException 
     */
    public PdfInfoChar extractInfo(byte[] byteArray, String fileName) throws PdfChCountException
    {
        PdfInfoChar infoChar = new PdfInfoChar();
        PdfDecoder decodePdf = null;
        infoChar.setFileName(fileName);
        try 
        {
            decodePdf = new PdfDecoder(false);
            decodePdf.setExtractionMode(PdfDecoder.TEXT);
            decodePdf.init(true);
            decodePdf.openPdfArray(byteArray);
            
            decode(decodePdf, infoChar);
            
        } catch(Exception e) {
           String msg ="Exception " + e + " nell'estrazione delle informazioni dal file " + fileName;
           System.out.println(msg);
           throw new PdfChCountException( msg + e.getMessage()+e.getClass());
        }
        
        return infoChar;
    }
    
    /**
     * Decodifica l'oggetto pdf per il conteggio caratteri
     * @param decodePdf
     * @param infoChar
     * @throws PdfChCountException 
     */
    private void decode(PdfDecoder decodePdf, PdfInfoChar infoChar) throws PdfChCountException
    {
        // Encrypted files are rejected only when extraction is not allowed; otherwise they are
        // counted like any other.
        if(decodePdf.isEncrypted()) 
        {
            if (!decodePdf.isExtractionAllowed()) 
            {
                String msg = "Attenzione il file è encrypted. Tipologia non gestita";
                System.out.println(msg);
                throw new PdfChCountException(msg);
            }
        }

        // Pages are numbered from 1, and the loop includes the last page.
        int start=1,end=decodePdf.getPageCount();
        infoChar.setNumOfPages(end);

        try{
            
            /** extract data from pdf page by page (ie from page start to
             * page number end)** */
            for(int page=start;page<end+1;page++) 
            {
                // Reset for each page, so both patterns match within a single page only; text
                // split across a page break is not found.
                String pageContent = "";
                                
                /** decode the page to get it's data** */
                decodePdf.decodePage(page);

                PdfData pdf_text = decodePdf.getPdfData();
                PdfGroupingAlgorithms currentGrouping =new PdfGroupingAlgorithms(pdf_text, decodePdf.getPdfPageData(), decodePdf.isXMLExtraction());
                PdfPageData currentPageData = decodePdf.getPdfPageData();
                
                int x1,x2,y1,y2;
                
                x1= currentPageData.getMediaBoxX(page);
                x2= currentPageData.getMediaBoxWidth(page)+x1;
                y2= currentPageData.getMediaBoxY(page);
                // y1 is the top edge and y2 the bottom, e.g. box x=0 y=0 w=595 h=842 gives x1=0,
                // y1=842, x2=595, y2=0.
                y1= currentPageData.getMediaBoxHeight(page)+y2;
                List words = currentGrouping.extractTextAsWordlist(x1,y1,x2,y2,page,true,"");

               // each word is followed by its four coordinates
                Iterator wordIterator = words.iterator();
                while(wordIterator.hasNext()) 
                {
                    String currentWord = (String) wordIterator.next();
                    currentWord = Strip.convertToText(currentWord, decodePdf.isXMLExtraction());
                    int wx1 = (int) Float.parseFloat((String) wordIterator.next());
                    int wy1 = (int) Float.parseFloat((String) wordIterator.next());
                    int wx2= (int) Float.parseFloat((String) wordIterator.next());
                    int wy2 = (int) Float.parseFloat((String) wordIterator.next());
                    
                    infoChar.setNumOfWords(infoChar.getNumOfWords() + 1);
                    
                    // One space is added after every word and counted, e.g. "ab" and "cd" give "ab
                    // cd " = 6 characters.
                    pageContent += currentWord + " ";
                }
                // replaceAll treats exclString as a regex, and removal happens before counting, so
                // excluded text never reaches numOfChars.
                pageContent = pageContent.replaceAll(this.exclString, "");
                infoChar.setNumOfChars(infoChar.getNumOfChars() + pageContent.length());
                
                Pattern patternNumChar = Pattern.compile(getCountPatternStr());
                Matcher matcherNumChar = patternNumChar.matcher(pageContent);

                if(matcherNumChar.find()) 
                {
                    String regInfo = matcherNumChar.group();
                    // Stripping the prefix, itself a regex, leaves only the digits, e.g. "...:
                    // 1234" becomes "1234".
                    regInfo = regInfo.replaceAll(getCountPatternPreStr(), "");
                    System.out.println(" num of char " + regInfo);
                    // Only the digits are subtracted, e.g. 4 for "1234"; the prefix text itself
                    // stays counted.
                    infoChar.setNumOfChars(infoChar.getNumOfChars() - regInfo.length());
                    // Only the first match per page is used, and a later page with a match
                    // overwrites an earlier one.
                    infoChar.setNumOfDeclChars(regInfo);
                }
                
                Pattern patternReg = Pattern.compile(getControlPatternStr());
                Matcher matcherReg = patternReg.matcher(pageContent);

                if(matcherReg.find()) 
                {
                    // numero registro prima di imputatoPattern, imputato dopo
                    String[] regInfo = matcherReg.group().split(imputatoPattern, 2);
                    infoChar.setNumRegistro(regInfo[0].trim());
                    infoChar.setImputato(regInfo[1].trim());
                }
                
                // finished with page remove obejcts to free memory
                decodePdf.flushObjectValues(false);
            }
            
            
        }catch(Exception e){
            // Any failure inside the page loop ends the whole document; partial counts are
            // discarded with infoChar.
            String msg = "Errore nella decodifica ";
            throw new PdfChCountException(msg + " Exception "+e.getMessage()+e.getClass());
            
        }finally{
            // ensure closed if finished early
            decodePdf.closePdfFile();
        }
    }
    
    public static void main(String[] args) 
    {
        try{
        PdfCharacterCounter pdfCC = new PdfCharacterCounter();
        
        File fileN = new File("C:\\Documents and Settings\\utente\\Documenti\\esempio\\provaVerbale2.pdf");
        
        
        
        pdfCC.setExclString("Studio Esempio sas Via Esempio, 1 -Citta info@studio.example ");
        PdfInfoChar res  = pdfCC.extractInfo(fileN);
        
        
        
        System.out.println("res " + res);
        
        }catch(PdfChCountException ex){
            System.out.println("errore " + ex.getMessage());
        }
        
    }

    public String getExclString() {
        return exclString;
    }

    public void setExclString(String exclString) {
        this.exclString = exclString;
    }

    public String getControlPatternStr() {
        return controlPatternStr;
    }

    public void setControlPatternStr(String controlPatternStr) {
        this.controlPatternStr = controlPatternStr;
    }

    public String getCountPatternStr() {
        return countPatternStr;
    }

    /**
     * Must begin with the count prefix, or stripping the prefix in decode no longer leaves only
     * digits.
     */
    public void setCountPatternStr(String countPatternStr) {
        this.countPatternStr = countPatternStr;
    }

    public String getCountPatternPreStr() {
        return countPatternPreStr;
    }

    /**
     * Does not rebuild countPatternStr; set both so they stay consistent.
     */
    public void setCountPatternPreStr(String countPatternPreStr) {
        this.countPatternPreStr = countPatternPreStr;
    }
    
    
}
