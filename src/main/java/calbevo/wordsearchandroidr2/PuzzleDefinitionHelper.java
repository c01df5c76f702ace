/*
 * Linear searches by unique ID or by word text over books, puzzles and words, each returning the
 * first match or null.
 */
package calbevo.wordsearchandroidr2;

import java.util.ArrayList;

public class PuzzleDefinitionHelper {

    public static BookDefinition FindPackByUniqueID(ArrayList<BookDefinition> packs, String uniqueID)
    {
        for (BookDefinition book : packs ) {
            if (book.getUniqueID().equals(uniqueID)) {
                return book;
            }
        }
        return null;
    }

    public static PuzzleDefinition FindPuzzleByUniqueID(BookDefinition pack, String uniqueID)
    {
        for (PuzzleDefinition puzzle : pack.getPuzzles() ) {
            if (puzzle.getUniqueID().equals(uniqueID)) {
                return puzzle;
            }
        }
        return null;
    }

    /**
     * Unlike GetWord, this ignores case, and it reads the word list directly, so the puzzle must
     * already be inflated.
     */
    public static WordDefinition FindWordDetails(PuzzleDefinition puzzle, String wordText)
    {
        for (WordDefinition word : puzzle.getWords()) {
            if (word.getText().equalsIgnoreCase(wordText)) {
                return word;
            }
        }
        return null;
    }
}
