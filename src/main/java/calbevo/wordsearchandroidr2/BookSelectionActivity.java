/*
 * Shows the puzzle books as a horizontal row of tiles, each with its cover, a progress pie, a lock
 * badge or a completed stamp, and ends with a tile asking for more books. onCreate builds the
 * LicensingProvider before wiring the views, because wiring reads the key count from it. Every
 * onResume then reloads the books, rebuilds the progress table, replaces the list adapter and
 * refreshes the key count. Tapping an unlocked tile opens PageSelectionActivity with that book.
 * Tapping a locked one either offers to spend a key through the LicensingProvider or, with no keys
 * left, sends the user toward BuyMoreKeysActivity.
 */
package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BookSelectionActivity extends TrackedActivity {

    private Button mBackButton;
    private Button mKeysButton;
    private HorizontalListView mBookListView;
    /**
     * Key count last read from LicensingProvider, shown as the keys button's text.
     */
    private int mBookKeyCount;
    private ArrayList<BookDefinition> mBooks;
    /**
     * Maps a book's unique ID to its completion percent; it starts empty, so tiles show 0 progress
     * until a lookup succeeds.
     */
    private Hashtable<String,Float> mBookProgress = new Hashtable<String,Float>();
    /**
     * True only when no loaded book is locked; it is sent to BuyMoreKeysActivity as the
     * ALL_BOOKS_UNLOCKED extra.
     */
    private Boolean mAllBooksUnlocked = false;
    private LicensingProvider mLicensingProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bookselection);
        // Created before WireUpUIElements, because that method ends by reading the key count from
        // this provider.
        mLicensingProvider = new LicensingProvider(this);
        WireUpUIElements();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Books load first, because both the progress lookup and the adapter read mBooks.
        LoadBooks();
        //this whole method is startup stuff, but onResume happens even on first run.
        BuildProgressLookup();
        PopulateBookList();
        UpdateDisplayedKeyCount(true);
    }

    private void LoadBooks(){
        //**Loads the singleton instance of all Books data.
        mBooks = WordSearchApplication.getInstance().GetBooks(this,false);
    }

    private void UpdateLocalBookList(){
        //**Use if the unlock status of any book changes.
        LoadBooks();
        BuildProgressLookup();
        PopulateBookList();
    }

    private void BuildProgressLookup() {
        try{
            PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
            // Replaces the whole table at once; on IOException the previous table stays and the
            // fatal dialog closes the screen.
            mBookProgress = pph.BuildBookProgressLookup(mBooks);
        }catch (IOException e){
            FatalErrorOccurred("Unable to look up progresses for all books - fatal error.");
        }
    }

    private void WireUpUIElements() {
        mBackButton = (Button) findViewById(R.id.btnBackButton);
        mKeysButton = (Button) findViewById(R.id.btnBuyKeyPack);
        mBookListView = (HorizontalListView) findViewById(R.id.hlistview);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mKeysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EasyTracker.getTracker().trackEvent(BookSelectionActivity.this.getString(R.string.a_event_category_buttonclicks), BookSelectionActivity.this.getString(R.string.a_event_action_books_clickedkeysbutton), "", 1);
                Intent intent = new Intent(BookSelectionActivity.this, BuyMoreKeysActivity.class);
                intent.putExtra("ALL_BOOKS_UNLOCKED", mAllBooksUnlocked);
                BookSelectionActivity.this.startActivity(intent);
            }
        });

        ImageView fbIcon = (ImageView)findViewById(R.id.facebookIcon);
        ImageView twitterIcon = (ImageView)findViewById(R.id.twitterIcon);

        fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.FireFacebookShare(BookSelectionActivity.this);
                // The key count is read again right after the share call returns, so the button
                // shows whatever count the provider then holds.
                UpdateDisplayedKeyCount(true);
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.FireGenericShare(BookSelectionActivity.this);
                UpdateDisplayedKeyCount(true);
            }
        });

        UpdateDisplayedKeyCount(true);
    }

    /**
     * Passing false only redraws the cached mBookKeyCount without asking the provider.
     */
    private void UpdateDisplayedKeyCount(Boolean updateValueFirst){
        if (updateValueFirst) UpdateLocalBookKeyCount();
        mKeysButton.setText(Integer.toString(mBookKeyCount));
    }

    private void PopulateBookList() {
		// Starts true, so an empty book list counts as all unlocked; any one locked book turns it
		// false.
		Boolean allBooksUnlocked = true;
        for(BookDefinition bk : mBooks){
            if (bk.getIsLocked()) allBooksUnlocked = false;
        }
        mAllBooksUnlocked = allBooksUnlocked;
        
        BookListAdapter adapter = new BookListAdapter(this,  mBooks);
        // A fresh adapter each time makes the list redraw every tile with the current lock and
        // progress state.
        mBookListView.setAdapter(adapter);
        mBookListView.setOnItemClickListener(new BookClickListener());
    }

    /**
     * Builds a two-slice pie whose counts add up to 100; for progress 40 the opaque green slice is
     * 40 and the translucent grey slice is 60, so progress is expected in 0..100.
     */
    private static List<PieItem> GeneratePieItems(int progress) {
        List<PieItem> pieData = new ArrayList<PieItem>(0);

        PieItem item1 = new PieItem();
        item1.Count = progress;
        item1.Color = 0xFF22B322;

        PieItem item2 = new PieItem();
        item2.Count = 100 - progress;
        item2.Color = 0x77ABABAB;

        pieData.add(item1);
        pieData.add(item2);

        return pieData;
    }


    private class BookListAdapter extends BaseAdapter {
    	
    	LayoutInflater inflater;
    	ArrayList<BookDefinition> _books;
    	
    	public BookListAdapter(Context context, ArrayList<BookDefinition> books){
    		inflater = LayoutInflater.from(context);
    		_books = books;
    	}

		@Override
		public int getCount() {
			// One tile more than there are books: the "more books" tile comes last.
			return _books.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return _books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The extra last position always gets a newly inflated "more" tile; it is never taken
			// from convertView.
			if (position == _books.size()) return GenerateMoreComingSoonView();
			HViewHolder holder;
			
			// Child views are looked up and the tile is sized only when it is first inflated;
			// recycled tiles reuse the HViewHolder stored in their tag.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.item_book, null);
				holder = new HViewHolder();
				holder.layout = (FrameLayout)convertView.findViewById(R.id.rootFrame);
				holder.pieView = (PieChartView) convertView.findViewById(R.id.pieChartView1);
				holder.btnPlay = (Button)convertView.findViewById(R.id.btnPlay);
				holder.btnLock = (Button)convertView.findViewById(R.id.btnLock);
				holder.completedStamp = (Button)convertView.findViewById(R.id.completedImage);
				
				HorizontalListView parentList = (HorizontalListView)parent;
				int heightPx = parentList.getHeight();
				// Tile width follows the list's height at a fixed ratio of about 0.757, so a list
				// 400 px high gives tiles 302 px wide.
				int widthPx = (int)(heightPx * 0.75665396f);
				
				FrameLayout fl = (FrameLayout)convertView.findViewById(R.id.rootFrame);
				fl.setLayoutParams(new FrameLayout.LayoutParams(widthPx,heightPx));
				convertView.setTag(holder);
			}
			else{
				holder = (HViewHolder)convertView.getTag();
			}
			
			BookDefinition book = _books.get(position);

			// The cover drawable is found by name, so book ID "B1" looks up bookfront_b1;
			// getIdentifier returns 0 when no drawable has that name.
			int resID = getResources().getIdentifier("bookfront_" + book.getUniqueID().toLowerCase() , "drawable", getPackageName());

            int progress = 0;

            // A book with no entry stays at 0, and a stored 66.6 rounds to 67.
            if (mBookProgress.containsKey(book.getUniqueID())) progress = Math.round(mBookProgress.get(book.getUniqueID()));

            holder.layout.setBackgroundResource(resID);

            List<PieItem> pieData = GeneratePieItems(progress);
            // The total of 100 matches the two slice counts from GeneratePieItems.
            holder.pieView.setData(pieData,100);

            holder.pieView.invalidate();

            // A finished book swaps the play button and pie for the completed stamp; an untouched
            // book at 0 shows play but no pie.
            if (progress == 100 ){
                holder.btnPlay.setVisibility(View.GONE);
                holder.pieView.setVisibility(View.GONE);

                holder.completedStamp.setVisibility(View.VISIBLE);

            } else{
                if (progress == 0){
                    holder.pieView.setVisibility(View.GONE);
                }  else {
                    holder.pieView.setVisibility(View.VISIBLE);
                }
                holder.btnPlay.setVisibility(View.VISIBLE);
                holder.completedStamp.setVisibility(View.GONE);
            }

			holder.btnLock.setVisibility(book.getIsLocked() ? View.VISIBLE : View.GONE);
            // The lock state is copied into the holder so BookClickListener can branch without
            // looking the book up again.
            holder.lockedBook = book.getIsLocked();
			holder.btnPlay.setTag(book); //lets us get the book if we click the button... we can register the button click
			
			return convertView;
		}
    	
    }
    
    /**
     * Inflates the normal book tile layout, hides every control on it and shows the "more" cover
     * instead.
     */
    private View GenerateMoreComingSoonView(){
    	
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View convertView = inflater.inflate(R.layout.item_book, null);

		FrameLayout rootFrame = (FrameLayout)convertView.findViewById(R.id.rootFrame);
		Button btnPlay = (Button)convertView.findViewById(R.id.btnPlay);
        Button completedStamp = (Button)convertView.findViewById(R.id.completedImage);
		Button btnLock = (Button)convertView.findViewById(R.id.btnLock);
		PieChartView pieView = (PieChartView) convertView.findViewById(R.id.pieChartView1);

        btnPlay.setVisibility(View.GONE);
        btnLock.setVisibility(View.GONE);
        completedStamp.setVisibility(View.GONE);
        pieView.setVisibility(View.GONE);

		
		rootFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookfront_more));

        //only add the onClickListener to the "more puzzles" view for Google and Amazon... we just go to their app store.
        switch(Constants.MARKETPLACE_TARGET){
            case GooglePlay:
            case AmazonAppstore:{
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMessageAskingForReview();
                    }
                });
                break;
            }
            default:{
                break;
            }
        }

    	return convertView;
    }	
    
    private void UpdateLocalBookKeyCount(){
        // Asks LicensingProvider on every call instead of trusting the cached count.
        mBookKeyCount = mLicensingProvider.getBookKeyCount();
    }
    
    private void ClickedALockedBook(BookDefinition bk) {
    	EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_books_clickedLockedBook), "", 1);
        //check to see how many keys the user has.  if 0, take to the
        //intermediate screen.

        UpdateLocalBookKeyCount();

        // The count is read again just above, so this check uses the provider's current value.
        // With zero keys the user gets a message whose OK leads to BuyMoreKeysActivity; any other
        // count gets the unlock question.
        if (mBookKeyCount == 0){
            TakeToGetMoreKeys();
        }
        else {
            //prompt that you know you have enough keys, and if it would instantly unlock if you
            //let it
            //show a dialog asking if you want to use a key to unlock
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:{
                            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_UnlockBookQuestion_Yes), "", 1);
                            UnlockBook(bk);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE:{
                            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_UnlockBookQuestion_No), "", 1);
                            break;
                        }
                    }
                }
            };
            // Showing the question is logged as its own event, before and apart from the Yes or No
            // answer.
            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_UnlockBookQuestion), "", 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.bookselection_unlockbookquestion).setPositiveButton(R.string.common_yes, dialogClickListener)
                    .setNegativeButton(R.string.common_no, dialogClickListener).show();
        }

    }

    private void UnlockBook(BookDefinition bk) {
    	// After the unlock, the books are reloaded so the tile loses its lock, the key count is
    	// read again, and the list scrolls back to the first tile.
    	mLicensingProvider.UnlockBook(this, bk, false, true);
        UpdateLocalBookList();
        UpdateDisplayedKeyCount(true);
        ScrollToLeftOfBookList();
    }

    private void ScrollToLeftOfBookList(){
        mBookListView.scrollTo(0,0);
    }

    private void TakeToGetMoreKeys(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is handled, since this dialog sets no other button.
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:{
                    EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_TakenToGetMoreKeys), "", 1);
                    Intent intent = new Intent(BookSelectionActivity.this, BuyMoreKeysActivity.class);
                    intent.putExtra("ALL_BOOKS_UNLOCKED", mAllBooksUnlocked);
                    BookSelectionActivity.this.startActivity(intent);

                    break;
                }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bookselection_nokeys))
        .setPositiveButton(R.string.common_ok, dialogClickListener).show();
    }
    
    private void ShowMessageAskingForReview(){
    	EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_books_clickedwantmorebooks), "", 1);
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:{
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_books_clickedwantmorebooks_yes), "", 1);
                        SocialHelper.LeaveAReview(BookSelectionActivity.this);
                        break;
                    }
                    // The default branch catches the No button and any other button value, and
                    // logs the refusal.
                    default:{
                        //just close... do nothing.
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_books_clickedwantmorebooks_no), "", 1);
                        break;
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bookselection_wantpuzzlesleavereview))
        .setPositiveButton(getString(R.string.common_yes), dialogClickListener)
        .setNegativeButton(getString(R.string.common_no), dialogClickListener).show();
    }


    private class BookClickListener implements AdapterView.OnItemClickListener {

        @SuppressWarnings("unused")
		@Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
        	
        	// Needs the tapped view to carry an HViewHolder tag, which getView set when it
        	// inflated the tile; the book itself comes from the play button's tag.
        	HViewHolder holder = (HViewHolder)v.getTag();
        	
        	if (holder.lockedBook){
                ClickedALockedBook((BookDefinition)holder.btnPlay.getTag());
            }
            else{
                OpenBook((BookDefinition)holder.btnPlay.getTag());
            }
        }
    }
    
    private void OpenBook(BookDefinition book){
    	EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_books_clickedbook), book.getUniqueID(), 1);
        Intent intent = new Intent(this, PageSelectionActivity.class);
        // The book travels as a Parcelable, so the receiving activity gets only its ID, friendly
        // name and folder name.
        intent.putExtra("BOOK_DEFINITION", book);
        startActivity(intent);
    }

    private void FatalErrorOccurred(String error){

    	EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_fatalerrors), getString(R.string.a_event_action_books_fatalerror), error, 1);
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCancelable(false); // This blocks the 'BACK' button
        ad.setMessage(error);
        // OK is the only way out of the dialog: it dismisses the dialog and then finishes the
        // activity.
        ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BookSelectionActivity.this.finish();
            }
        });
        ad.show();
    }
    
    /**
     * Caches a tile's child views and the lock flag of the book it currently shows; it is stored
     * as the tile's tag.
     */
    class HViewHolder {
    	FrameLayout layout;
        PieChartView pieView;
        Button btnPlay;
        Button btnLock;
        Button completedStamp;
        Boolean lockedBook;
    }
}
