/*
 * Describes one puzzle. Its ID, friendly name and filename are set at construction, while the
 * letter grid and word list are attached later by InflateWithData. The copy constructor and the
 * Parcel constructor both rebuild only those three strings and leave the puzzle uninflated. A
 * copied or received puzzle therefore has to be inflated again before its grid or words are read.
 * GetWord looks a word up by exact text.
 */
package calbevo.wordsearchandroidr2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PuzzleDefinition implements Parcelable {

    private String mUniqueID;
    private String mFriendlyName;
    private String mFilename;
    private char[][] mPuzzleLetters;
    private int mColumnCount;
    private int mRowCount;
    /**
     * Stays false until InflateWithData runs; every constructor resets it.
     */
    private Boolean mIsInflated;

    private ArrayList<WordDefinition> mWords;

    public String getUniqueID() { return mUniqueID; }

    public char[][] getPuzzleLetters() { return mPuzzleLetters; }

    public int getColumnCount() { return mColumnCount; }

    public int getRowCount() { return mRowCount; }

    public Boolean getIsInflated() { return mIsInflated; }

    public String getFilename() {
        return mFilename;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public ArrayList<WordDefinition> getWords() {
        return mWords;
    }

    // Creates an uninflated definition
    public PuzzleDefinition(String uniqueID, String friendlyName, String filename) {
        mUniqueID = uniqueID;
        mFriendlyName = friendlyName;
        mFilename = filename;
        mIsInflated = false;
    }

    // For copying
    public PuzzleDefinition(PuzzleDefinition pz) {
        mUniqueID = pz.getUniqueID();
        mFriendlyName = pz.getFriendlyName();
        mFilename = pz.getFilename();
        mIsInflated = false;
    }

    // For Parcelable
    public PuzzleDefinition(Parcel in) {
        // The read order must match writeToParcel: ID, then friendly name, then filename.
        mUniqueID = in.readString();
        mFriendlyName = in.readString();
        mFilename = in.readString();
        mIsInflated = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUniqueID);
        dest.writeString(mFriendlyName);
        dest.writeString(mFilename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PuzzleDefinition> CREATOR
            = new Parcelable.Creator<PuzzleDefinition>() {
        public PuzzleDefinition createFromParcel(Parcel in) {
            return new PuzzleDefinition(in);
        }

        public PuzzleDefinition[] newArray(int size) {
            return new PuzzleDefinition[size];
        }
    };

    /**
     * The grid is taken as square, so both counts get gridSize. The arrays are stored as given,
     * not copied.
     */
    public void InflateWithData(int gridSize, char[][] puzzleLetters, ArrayList<WordDefinition> words) {
        mColumnCount = gridSize;
        mRowCount = gridSize;
        mIsInflated = true;
        mPuzzleLetters = puzzleLetters;
        mWords = words;
    }

    /**
     * Compares with case-sensitive equals and returns the first match. It returns null when there
     * is no match or when the puzzle is not inflated.
     */
    public WordDefinition GetWord(String wordText) {
        if (mWords != null) {
            for (WordDefinition word : mWords) {
                if (word.getText().equals(wordText)) {
                    return word;
                }
            }
        }
        return null;
    }
}
