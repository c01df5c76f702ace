/*
 * Saves and restores puzzle progress in Android SharedPreferences. One store holds per-puzzle
 * progress and a second holds flags for books completed before. Each puzzle's progress sits under
 * two keys built from its unique ID: a float percentage and a serialized list of found words.
 * Loading drops saved words that the current puzzle definition no longer contains. Book progress
 * is found by summing found and total words across the book's puzzles.
 */
package calbevo.wordsearchandroidr2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class PuzzleProgressHelper {

    private SharedPreferences mProgressPreferences;
    private SharedPreferences mBooksCompletedRecordPreferences;

    public PuzzleProgressHelper(Context c){
        // Mode 0 is Context.MODE_PRIVATE.
        mProgressPreferences = c.getSharedPreferences("PUZZLE_PROGRESS_STORE", 0);
        mBooksCompletedRecordPreferences = c.getSharedPreferences("BOOKS_COMPLETED_STORE", 0);
    }

    public PuzzleProgressDefinition GetProgress(PuzzleDefinition pd) throws IOException {
        ArrayList<String> completedWords = new ArrayList<String>();
        // Keys join the ID directly to the suffix, as in 'abc_1PROGRESS_PERCENTAGE'. A puzzle with
        // no saved data gets 0 and an empty list.
        Float percentComplete = mProgressPreferences.getFloat(pd.getUniqueID() + "PROGRESS_PERCENTAGE", 0);
        String serializedStringArray = mProgressPreferences.getString(pd.getUniqueID() + "PROGRESS_WORDS", "");
        if (!serializedStringArray.isEmpty()) {
            completedWords = (ArrayList<String>) ObjectSerializer.deserialize(serializedStringArray);
        }

        if (completedWords.size() > 0) {
            completedWords = RationalizeWithPuzzleDefinition(pd, completedWords);
        }

        PuzzleProgressDefinition record = new PuzzleProgressDefinition(completedWords, percentComplete);

        return record;
    }

    /**
     * Edits and returns the list passed in, not a copy. Removal happens in a second pass so that
     * deletions don't shift the index loop. remove(Object) deletes one occurrence per call, and a
     * duplicate stale word is collected once for each occurrence, so all copies go.
     */
    public ArrayList<String> RationalizeWithPuzzleDefinition(PuzzleDefinition pd, ArrayList<String> fullList) {

        ArrayList<String> wordsToRemove = new ArrayList<String>();

        for (int i = 0; i < fullList.size(); i++) {
            String s = fullList.get(i);
            WordDefinition wd = PuzzleDefinitionHelper.FindWordDetails(pd, s);
            if (wd == null) {
                wordsToRemove.add(s);
            }
        }

        for (String s : wordsToRemove) {
            fullList.remove(s);
        }

        return fullList;
    }

    public void SetProgress(String puzzleID, PuzzleProgressDefinition progress) throws IOException {
        String serializedWordsList = ObjectSerializer.serialize(progress.getCompletedWords());
        SharedPreferences.Editor editor = mProgressPreferences.edit();
        editor.putFloat(puzzleID + "PROGRESS_PERCENTAGE", progress.getProgressPercentage());
        editor.putString(puzzleID + "PROGRESS_WORDS", serializedWordsList);
        // commit writes the change synchronously before returning.
        editor.commit();
    }

    public void ClearAllProgress() {
        SharedPreferences.Editor editor = mProgressPreferences.edit();
        // This clears only the progress store, so the completed-book flags remain.
        editor.clear();
        editor.commit();
    }

    public void ResetProgress(String puzzleID) throws IOException {
        SetProgress(puzzleID, new PuzzleProgressDefinition(new ArrayList<String>(), 0f));
    }

    public Hashtable<String, Float> BuildBookProgressLookup(ArrayList<BookDefinition> booksList) throws IOException {
        Hashtable<String, Float> bookProgress = new Hashtable<String, Float>();
        for (BookDefinition bd : booksList) {
            float percentage = GetBookProgress(bd);
            bookProgress.put(bd.getUniqueID(), percentage);
        }
        return bookProgress;
    }

    public Float GetBookProgress(BookDefinition bd) throws IOException {
        int completedWords = 0;
        int totalWords = 0;
        for (PuzzleDefinition pz : bd.getPuzzles()) {
            PuzzleProgressDefinition ppd = GetProgress(pz);
            completedWords += ppd.getCompletedWords().size();
            totalWords += pz.getWords().size();
        }
        // With 3 found out of 12 total words, the result is 25.0. A book with no words gives 0/0,
        // which is NaN in float arithmetic.
        float percentage = ((float)completedWords/(float)totalWords) * 100;
        return percentage;
    }


    public Boolean GetHasBookBeenCompletedBefore(String uniqueBookID){
        // Books with no saved flag count as not completed.
        return mBooksCompletedRecordPreferences.getBoolean("COMPLETED_" + uniqueBookID, false);
    }

    public void SetHasBookBeenCompletedBefore(String uniqueBookID, Boolean hasBeenCompleted){
        SharedPreferences.Editor editor = mBooksCompletedRecordPreferences.edit();
        editor.putBoolean("COMPLETED_" + uniqueBookID, hasBeenCompleted);
        editor.commit();
    }
}
