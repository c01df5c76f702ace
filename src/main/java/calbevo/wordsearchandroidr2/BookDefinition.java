/*
 * Holds one puzzle book's identity, its default and current lock state, and its list of puzzles,
 * and can be passed between activities as a Parcelable. Only the unique ID, friendly name and
 * folder name go into a parcel, and they are read back in that order. A copy rebuilt from a parcel
 * has no lock flags and no puzzle list, and reports itself as not inflated.
 */
package calbevo.wordsearchandroidr2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookDefinition implements Parcelable {
	
	private String mUniqueID;
	private String mFriendlyName;
	private String mFolderName;
	/**
	 * Kept apart from mIsLocked so the starting lock state is still known after an unlock changes
	 * the current one.
	 */
	private Boolean mIsDefaultlyLocked;
	private Boolean mIsLocked;
	private ArrayList<PuzzleDefinition> mPuzzles;
	private Boolean mIsInflated;
	
	public String getUniqueID() { return mUniqueID; }
	public String getFriendlyName() { return mFriendlyName; }
	public String getFolderName() { return mFolderName; }
	public Boolean getIsInflated() { return mIsInflated; }
	public Boolean getIsDefaultyLocked() { return mIsDefaultlyLocked; }
	public Boolean getIsLocked() { 
		return mIsLocked; 
	}

	public void setIsLocked(Boolean value) {
		mIsLocked = value;
	}
	
	public ArrayList<PuzzleDefinition> getPuzzles() { 
		return mPuzzles;
	}
	
	public BookDefinition(String uniqueID, String friendlyName, String folderName, Boolean defaultlyLocked) {
		mPuzzles = new ArrayList<PuzzleDefinition>(); 
		mUniqueID = uniqueID;
		mFriendlyName = friendlyName;
		mFolderName = folderName;
		mIsDefaultlyLocked = defaultlyLocked;
		mIsLocked = defaultlyLocked; //by default, it is always "defaultly locked" until the applicable application provider says otherwise (unlockers call BookDefinition.setIsLocked(false)) 
		mIsInflated = false;
	}
	
	public BookDefinition(Parcel in) {
		mUniqueID = in.readString();
		mFriendlyName = in.readString();
		mFolderName = in.readString();
		// No puzzles travel in a parcel, so the copy starts uninflated and mPuzzles stays null
		// until AddPuzzleDefinition creates it.
		mIsInflated = false;
	}
	
	public static final Parcelable.Creator<BookDefinition> CREATOR 
	= new Parcelable.Creator<BookDefinition>() {
	    public BookDefinition createFromParcel(Parcel in) {
	        return new BookDefinition(in);
	    }

	    public BookDefinition[] newArray(int size) {
	        return new BookDefinition[size];
	    }
	};

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor, or each field would be
		// read into the wrong slot.
		dest.writeString(mUniqueID);
		dest.writeString(mFriendlyName);
		dest.writeString(mFolderName);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void AddPuzzleDefinition(PuzzleDefinition puzzle) {
		if(mPuzzles == null) {
			mPuzzles = new ArrayList<PuzzleDefinition>();
		}
		mPuzzles.add(puzzle);
		// Adding even one puzzle marks the book as inflated.
		mIsInflated = true;
	}
	
	

}
