/*
 * Reads word-search content from bundled assets at three levels: a list of books, one definition
 * file per book that lists its puzzles, and one file per puzzle holding the letter grid and word
 * positions. ParsePackDefinitions builds the books. InflatePackDefinitions or InflatePack then
 * fills each book with puzzles, and InflatePuzzle parses each puzzle before it is added.
 * UpdateIsLockedForBooks sets the lock state afterwards. Every file is read whole through
 * AssetToStringArray, and blank lines and lines starting with # are skipped.
 */
package calbevo.wordsearchandroidr2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PuzzleLoader {

    /**
     * Each row must split into exactly four fields: ID, display name, folder and locked flag. For
     * example, 'abc, Animals, animals, true' gives folder 'puzzlepacks/animals/' and locked true.
     * Any other field count throws UnknownError, which is an Error and is not caught by
     * IOException handlers.
     */
    public ArrayList<BookDefinition> ParsePackDefinitions(Context c) throws IOException {

        ArrayList<BookDefinition> bookDefs = new ArrayList<BookDefinition>();

        ArrayList<String> lines = AssetToStringArray(c, "puzzlepacks/packdefinitions.txt", 10);

        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] itemsOnLine = line.split(",");
                if (itemsOnLine.length != 4) {
                    throw new UnknownError("Pack definitions file had wrong number of items on row: " + line);
                }

                ppd_uniqueID = itemsOnLine[0].trim();
                ppd_friendlyName = itemsOnLine[1].trim();
                // The trailing slash matters because InflatePack appends file names directly to
                // this folder.
                ppd_folderName = "puzzlepacks/" + itemsOnLine[2].trim() + "/";
                ppd_defaultyLockedString = itemsOnLine[3].trim();
                ppd_defaultlyLocked = Boolean.parseBoolean(ppd_defaultyLockedString);

                BookDefinition bd = new BookDefinition(ppd_uniqueID, ppd_friendlyName, ppd_folderName, ppd_defaultlyLocked);
                bookDefs.add(bd);
            }
        }
        return bookDefs;
    }

    /**
     * Scratch fields that are overwritten on every row.
     */
    private String ppd_uniqueID = null;
    private String ppd_friendlyName = null;
    private String ppd_folderName = null;
    private String ppd_defaultyLockedString;
    private Boolean ppd_defaultlyLocked;


    public void InflatePackDefinitions(Context c, ArrayList<BookDefinition> bookDefinitions) throws IOException {

        for (BookDefinition bd : bookDefinitions) {
            InflatePack(c, bd);
        }
    }

    /**
     * Books that are not locked by default are always unlocked, and only default-locked books ask
     * the licensing provider.
     */
    public void UpdateIsLockedForBooks(ArrayList<BookDefinition> bookDefinitions, LicensingProvider lp){
        if (bookDefinitions == null || bookDefinitions.size() == 0){
            return;
        }

        for (BookDefinition bd : bookDefinitions) {
            if (!bd.getIsDefaultyLocked()) {
                bd.setIsLocked(false);
            }
            else {
                bd.setIsLocked(lp.IsBookLocked(bd));
            }
        }
    }

    /**
     * Rows need exactly three fields: local ID, display name and file name. The ID gets the book
     * ID as a prefix, so row '1' in book 'abc' becomes 'abc_1'. Each puzzle is parsed before it is
     * added, so a failing puzzle file stops the pack with the earlier puzzles already added.
     */
    public void InflatePack(Context c, BookDefinition bookDefinition) throws IOException {
        try {

            ArrayList<String> lines = AssetToStringArray(c, bookDefinition.getFolderName() + "packdefinition.txt", 10);

            for (String line : lines) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] itemsOnLine = line.split(",");
                    if (itemsOnLine.length != 3) {
                        throw new UnknownError("Pack definition file had wrong number of items on row: " + line);
                    }

                    ipd_uniqueID = bookDefinition.getUniqueID() + "_" + itemsOnLine[0].trim();
                    ipd_friendlyName = itemsOnLine[1].trim();
                    ipd_fileName = bookDefinition.getFolderName() + itemsOnLine[2].trim();

                    PuzzleDefinition pd = new PuzzleDefinition(ipd_uniqueID, ipd_friendlyName, ipd_fileName);
                    InflatePuzzle(c, pd);
                    bookDefinition.AddPuzzleDefinition(pd);
                }
            }
        }
        catch (IOException ex) {
            throw ex;
        }
    }

    private String ipd_uniqueID = null;
    private String ipd_friendlyName = null;
    private String ipd_fileName = null;

    /**
     * Grid rows come first, then word rows of the form word,x1,y1,x2,y2. Spaces and tabs are
     * removed from grid rows, so 'C A T' becomes 'CAT'.
     */
    private void InflatePuzzle(Context c, PuzzleDefinition pd) throws IOException {

        ArrayList<String> lines = AssetToStringArray(c, pd.getFilename(), 25);

        // These scratch fields keep their values from the previous puzzle parsed by this instance,
        // so they are reset here.
        ip_currentrow = 0;
        ip_rowlength = 0;
        ip_beforeWords = true;

        char[][] puzzleLetters = new char[0][0];
        ArrayList<WordDefinition> words = new ArrayList<WordDefinition>();

        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                // Grid rows come first; the first line containing a comma starts the word list.
                if (ip_beforeWords && line.contains(",")) {
                    ip_beforeWords = false;
                }

                if (ip_beforeWords) {
                    ip_strippedLine = line.trim().replace(" ", "").replace("\t", "");

                    // The first grid row fixes the size, so a 10-letter row allocates a 10 by 10
                    // array. The file is expected to have as many grid rows as letters per row.
                    if (ip_rowlength == 0) {
                        ip_rowlength = ip_strippedLine.length();
                        puzzleLetters = new char[ip_rowlength][ip_rowlength];
                    } else if (ip_rowlength != ip_strippedLine.length()) {
                        throw new UnknownError("Puzzle definition file had inconsistent row lengths: " + ip_strippedLine);
                    }

                    puzzleLetters[ip_currentrow] = ip_strippedLine.toCharArray();
                } else {
                    String[] itemsOnLine = line.split(",");
                    if (itemsOnLine.length != 5) {
                        throw new UnknownError("Word definition had wrong number of items on row: " + line);
                    }

                    ip_x1 = Integer.parseInt(itemsOnLine[1].trim());
                    ip_y1 = Integer.parseInt(itemsOnLine[2].trim());
                    ip_x2 = Integer.parseInt(itemsOnLine[3].trim());
                    ip_y2 = Integer.parseInt(itemsOnLine[4].trim());

                    // The word text is passed untrimmed, unlike the coordinates. A coordinate that
                    // is not a number throws NumberFormatException.
                    WordDefinition wd = new WordDefinition(itemsOnLine[0], ip_x1, ip_y1, ip_x2, ip_y2);
                    words.add(wd);
                }
                // The counter also advances on word rows, but it is only read while grid rows are
                // being stored.
                ip_currentrow++;
            }
        }

        pd.InflateWithData(ip_rowlength, puzzleLetters, words);
    }

    private Boolean ip_beforeWords;
    private int ip_currentrow;
    private int ip_rowlength;
    private String ip_strippedLine;
    private int ip_x1, ip_x2, ip_y1, ip_y2;

    /**
     * Matches on exact string equality and returns the first match, or null if no puzzle has that
     * ID.
     */
    public PuzzleDefinition FindPuzzleByUniqueID(BookDefinition book, String puzzleID) {
        PuzzleDefinition result = null;
        for (PuzzleDefinition pd : book.getPuzzles()) {
            if (pd.getUniqueID().equals(puzzleID)) {
                result = pd;
                break;
            }
        }

        return result;
    }

    /**
     * Returns every line without terminators, using the platform default charset. A missing asset
     * makes open throw IOException. The reader is closed even if reading fails, and capacityHint
     * only sets the list's starting size.
     */
    public ArrayList<String> AssetToStringArray(Context c, String filename, int capacityHint) throws IOException {

        AssetManager assetManager = c.getAssets();
        InputStream file = assetManager.open(filename);

        BufferedReader r = new BufferedReader(new InputStreamReader(file));

        String line;
        ArrayList<String> allStrings = new ArrayList<String>(capacityHint);

        try {
            while ((line = r.readLine()) != null) {
                allStrings.add(line);
            }
        } finally {
            r.close();
        }
        allStrings.trimToSize();
        return allStrings;
    }

    /**
     * Returns the same list object, in the order the rows appear in the pack definitions file.
     */
    public ArrayList<BookDefinition> SortBooks(ArrayList<BookDefinition> bookDefinitions) {
        return bookDefinitions;
    }
}
