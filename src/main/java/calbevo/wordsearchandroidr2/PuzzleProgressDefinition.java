/*
 * Holds one puzzle's saved progress: the words found so far and a stored completion percentage.
 */
package calbevo.wordsearchandroidr2;

import java.util.ArrayList;

public class PuzzleProgressDefinition {
    private ArrayList<String> mCompletedWords;

    public ArrayList<String> getCompletedWords() {
        return mCompletedWords;
    }

    public Float getProgressPercentage() {
        return mProgressPercentage;
    }

    private Float mProgressPercentage;

    public PuzzleProgressDefinition(ArrayList<String> completedWords, Float progressPercentage) {

        // clone makes a shallow copy, so AddCompletedWord leaves the caller's list unchanged. The
        // percentage is never recalculated when words are added.
        mCompletedWords = (ArrayList<String>) completedWords.clone();
        mProgressPercentage = progressPercentage;
    }

    public void AddCompletedWord(String completedWord) {
        mCompletedWords.add(completedWord);
    }

}
