/*
 * Tests for PdfCharacterCounter that build small PDFs in memory with PDFBox and check the results
 * of extractInfo, called with a file or with bytes and a name. The expected counts treat each word
 * as its length plus one space, and leave out the digits of the declared count. They also cover
 * the excluded letterhead string, encrypted files, unreadable input, and the output of main. The
 * helper pdf turns each string into one page.
 */
package it.bsc.pdf.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfCharacterCounterTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so files written in one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder cartella = new TemporaryFolder();

    /** 8 parole, 61 caratteri con lo spazio dopo ogni parola */
    private static final String CARTA = "Studio Esempio sas Via Esempio, 1 -Citta info@studio.example ";

    /**
     * Verbale di due pagine, carta intestata su entrambe.
     * Pagina 1: 8 + 7 parole, 61 + 43 caratteri; pagina 2: 8 + 3 + 8 parole, 61 + 12 + 56 caratteri,
     * di cui 5 cifre dichiarate. Totale 34 parole, 233 - 5 = 228 caratteri, 106 senza carta intestata.
     */
    private static final String[] VERBALE = {
        CARTA + "\nR.G. 1234/2010 - 12/05/2010 c/ Rossi Mario",
        CARTA + "\nUno due tre\ncomposto da totale caratteri (incluso gli spazi): 12345"};

    /** Crea un pdf, una riga per ogni a capo; se permessi non è null lo cifra con password utente vuota */
    static byte[] pdf(AccessPermission permessi, String... pagine) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (String testo : pagine) {
                PDPage pagina = new PDPage();
                doc.addPage(pagina);
                try (PDPageContentStream cs = new PDPageContentStream(doc, pagina)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    cs.newLineAtOffset(50, 700);
                    for (String riga : testo.split("\n")) {
                        // showText cannot draw a newline, so the text must be split first; trim
                        // also drops the space at the end of CARTA, so the counts depend on the
                        // words, not on literal spaces.
                        cs.showText(riga.trim());
                        cs.newLineAtOffset(0, -20);
                    }
                    cs.endText();
                }
            }
            if (permessi != null) {
                // The user password is empty, so the file opens without a password, and permessi
                // decides whether text may be extracted.
                doc.protect(new StandardProtectionPolicy("proprietario", "", permessi));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void costruttoreCaricaIPatternDalleProperties() throws Exception {
        PdfCharacterCounter pdfCC = new PdfCharacterCounter();
        // The no-argument constructor must give the same control pattern as an empty caller
        // string, while the count prefix must come from the properties.
        assertEquals(new PdfCharacterCounter("").getControlPatternStr(), pdfCC.getControlPatternStr());
        assertEquals("composto da totale caratteri \\(incluso gli spazi\\)\\: ", pdfCC.getCountPatternPreStr());
    }

    @Test
    public void testoDelChiamantePrimaDelConteggio() throws Exception {
        PdfInfoChar res = new PdfCharacterCounter("Totale battute: ").extractInfo(pdf(null, "Totale battute: 678"), "b.pdf");
        assertEquals("678", res.getNumOfDeclChars());
        // Words "Totale", "battute:" and "678" give 6+1 + 8+1 + 3+1 = 20 characters, minus the 3
        // digits of the declared count, which gives 17.
        assertEquals(20 - 3, res.getNumOfChars());
    }

    @Test
    public void contaFileEscludendoLaCartaIntestata() throws Exception {
        File file = cartella.newFile("verbale.pdf");
        Files.write(file.toPath(), pdf(null, VERBALE));
        PdfCharacterCounter pdfCC = new PdfCharacterCounter();
        PdfInfoChar res = pdfCC.extractInfo(file);
        assertEquals(2, res.getNumOfPages());
        // The words are 8 + 7 on page 1 and 8 + 3 + 8 on page 2, which makes 34.
        assertEquals(34, res.getNumOfWords());
        assertEquals(228, res.getNumOfChars());
        assertEquals("12345", res.getNumOfDeclChars());

        pdfCC.setExclString(CARTA);
        // The letterhead appears once on each of the 2 pages, so 2 × 61 is removed and 106 is
        // left.
        assertEquals(228 - 2 * 61, pdfCC.extractInfo(file).getNumOfChars());
    }

    @Test
    public void contaDaMemoria() throws Exception {
        PdfInfoChar res = new PdfCharacterCounter().extractInfo(pdf(null, VERBALE), "memoria.pdf");
        assertEquals("memoria.pdf", res.getFileName());
        assertEquals(228, res.getNumOfChars());
    }

    @Test
    public void leggeNumeroRegistroEImputato() throws Exception {
        PdfInfoChar res = new PdfCharacterCounter().extractInfo(pdf(null, VERBALE), "verbale.pdf");
        // The registry line is split at " c/ ": the part before it is the registry number and the
        // part after it is the defendant.
        assertEquals("R.G. 1234/2010 - 12/05/2010", res.getNumRegistro());
        assertEquals("Rossi Mario", res.getImputato());
    }

    @Test
    public void fileCifrati() throws Exception {
        PdfCharacterCounter pdfCC = new PdfCharacterCounter();
        // With the default AccessPermission, extraction is allowed, so the encrypted "Uno due" is
        // still counted: 3+1 + 3+1 = 8.
        assertEquals(8, pdfCC.extractInfo(pdf(new AccessPermission(), "Uno due"), "aperto.pdf").getNumOfChars());

        AccessPermission vietato = new AccessPermission();
        // Without permission to extract content, extractInfo must fail with its own exception and
        // message.
        vietato.setCanExtractContent(false);
        try {
            pdfCC.extractInfo(pdf(vietato, "Uno due"), "chiuso.pdf");
            fail();
        } catch (PdfChCountException ex) {
            assertTrue(ex.getMessage().contains("Attenzione il file è encrypted. Tipologia non gestita"));
        }
    }

    @Test
    public void fileMancanteOIllegibile() throws Exception {
        PdfCharacterCounter pdfCC = new PdfCharacterCounter();
        try {
            // Both a missing file and bytes that are not a PDF must come out as
            // PdfChCountException, not as an I/O or parser error.
            pdfCC.extractInfo(new File(cartella.getRoot(), "mancante.pdf"));
            fail();
        } catch (PdfChCountException ex) {
        }
        try {
            pdfCC.extractInfo("non un pdf".getBytes(), "rotto.pdf");
            fail();
        } catch (PdfChCountException ex) {
        }
    }

    @Test
    public void mainStampaIlRisultatoDelCampione() throws Exception {
        // fuori da Windows il percorso fisso è il nome di un file nella cartella di lavoro
        File campione = new File("C:\\Documents and Settings\\utente\\Documenti\\esempio\\provaVerbale2.pdf");
        Files.write(campione.toPath(), pdf(null, VERBALE));
        // System.out is put back and the sample file deleted in finally, so a failure in main
        // cannot affect later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream stampa = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(stampa, true, "UTF-8"));
            PdfCharacterCounter.main(new String[0]);
        } finally {
            System.setOut(out);
            campione.delete();
        }
        // The expected line gives 106 characters, which is the VERBALE count without the
        // letterhead.
        assertTrue(stampa.toString("UTF-8").contains("res filename " + campione.getName()
                + " numOfChars 106 numOfPag 2 numOfW 34 imputato Rossi Mario reg R.G. 1234/2010 - 12/05/2010"));
    }
}
