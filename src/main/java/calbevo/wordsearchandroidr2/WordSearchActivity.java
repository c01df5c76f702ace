/*
 * Runs one word-search puzzle screen. It reads a book and a puzzle from the launching intent,
 * reloads that puzzle from its pack and restores saved progress. Once layout has sized the grid,
 * it builds a letter grid of TextViews and draws lines over words already found. On supported
 * devices a drawn pen loop is tested against each cell centre; otherwise finger drags snap to the
 * nearest cell centres. Both paths end in FindMatchingWordForStartEndPos and WordWasFound, which
 * save the word, strike it through and draw its line. Finishing every word shows a completion
 * dialog, and when the whole book rounds to 100 percent a book dialog follows; the screen then
 * returns any book unlocked on the first completion.
 */
package calbevo.wordsearchandroidr2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectStroke;
import com.samsung.sdraw.SDrawLibrary;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.SPenTouchListener;

import java.io.IOException;
import java.util.ArrayList;

public class WordSearchActivity extends TrackedActivity {
	/**
	 * Set on pen down and cleared by SPen_StrokeEnded, so each pen stroke schedules at most one
	 * evaluation even if finger events also call SPen_StrokeEnded.
	 */
	private Boolean mTurnHasStarted = false;
	/**
	 * Fraction of one column width used as the overlay line thickness, e.g. a 440px grid with 10
	 * columns gives 44 * 0.88 = 38.72px.
	 */
	private final float STROKE_WIDTH_RATIO = 0.88f;
	private LinearLayout mRootLayout;
	private GridLayout mWordGrid;
	private FrameLayout mWordListRootLayout;
	private FrameLayout mPuzzleFrame;
	private FrameLayout mAdArea;
	private TextView mTitleText;
	private BookDefinition mSelectedBook;
	private PuzzleDefinition mSelectedPuzzle;
	private TextView[] mTextFields;
	/**
	 * Holds both the live finger selection line and every completed word line.
	 */
	private OverlayDrawView mOverlayView;	
	private PuzzleProgressHelper mProgressHelper;
	private PuzzleProgressDefinition mPuzzleProgress;
	/**
	 * Word list TextViews in puzzle word order; RefreshWordsList finds completed words by
	 * comparing their text.
	 */
	private ArrayList<TextView> mWordFields;
	
	private AdLayout amazonAdView;
	/**
	 * Decides whether ads are shown and unlocks a free book on first book completion.
	 */
	private LicensingProvider mLicensingProvider;	
	
	/**
	 * Chosen once in WireUpUIElements; it selects the input path and tells onDestroy whether a
	 * canvas exists to close.
	 */
	private Boolean mPenIsSupported = false;
	
	// start+end point
	private PointF mTouchStartPoint;
	private PointF mTouchEndPoint;		
	
	// textboxes/grid
	private TextView mStartTextBox;
	private TextView mEndTextBox;	
	
	// pen input
	private SCanvasView mCanvasView;	
	
	// non pen input - finger events
	private int __touchEventAction;
	/**
	 * Pixel centre last computed by FingerDown (fd_ fields) and by FingerMove (fm_ fields).
	 */
	int fd_ix;
	int fd_iy;
	int fm_ix;
	int fm_iy;
	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN , 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_wordsearch);

		
		mLicensingProvider = new LicensingProvider(this);		
		
		// Stays null unless UnlockRandomBookIfFirstTimeCompleting succeeds; FinishWithValues
		// returns whatever is here.
		mReturnNewBookUnlockedFriendlyName = null;

		Intent intent = getIntent();
		// The intent's puzzle only supplies the title and unique ID; LoadPuzzle replaces it with
		// the matching instance from the inflated pack.
		mSelectedBook = (BookDefinition)intent.getExtras().get("BOOK_DEFINITION");
		mSelectedPuzzle = (PuzzleDefinition)intent.getExtras().get("PUZZLE_DEFINITION");

		mProgressHelper = new PuzzleProgressHelper(this);		
		
		// Runs before LoadPuzzle, so the title comes from the intent's puzzle and the input views
		// exist before any error dialog appears.
		WireUpUIElements();		
		LoadPuzzle();
		// After a load error only its dialog is left to close the screen.
		if (mSelectedPuzzle == null) return;
		LoadPuzzleProgress();
		if (mPuzzleProgress == null) return;

		// The word TextViews must exist before RefreshWordsList can strike completed ones through.
		PopulateWordsList();
		RefreshWordsList();
		// Grid width and height are zero until the first layout pass, so cell sizing waits for it;
		// removing the listener keeps later layouts from rebuilding the grid.
		mWordGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mWordGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				SetupPuzzle(mSelectedPuzzle);
				// The 100 ms delay gives the cells just added by SetupPuzzle time to be laid out,
				// because completed lines are placed from their getLeft/getTop values.
				DrawAlreadyCompletedWordsWithDelay();
				
				SetupAd();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnValue = false;
		// Outside debug mode no menu is inflated, and returning false shows none.
		if (Constants.DEBUG_MODE_ENABLED) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_wordsearch, menu);	
			returnValue = true;
		}
		return returnValue;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		// Debug items jump straight into the completion flows without finding any words.
		switch (item.getItemId()) {
		case R.id.menu_showpuzzlecompleted:
			PuzzleCompleted();			
			break;
		case R.id.menu_showbookcompleted:
			BookCompleted();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
	
	@Override
	public void onDestroy() {
		if (amazonAdView != null) {
			amazonAdView.destroy();
		}
		
		// The canvas is only created when the pen is supported, so it is only closed then.
		if (mPenIsSupported) {
			mCanvasView.closeSCanvasView();	
		}

		super.onDestroy();
	}	
	
	private void WireUpUIElements() {
		mWordGrid = (GridLayout) findViewById(R.id.wordGrid);
		mPuzzleFrame = (FrameLayout) findViewById(R.id.puzzleFrame);
		mAdArea = (FrameLayout) findViewById(R.id.adArea);
		mTitleText = (TextView) findViewById(R.id.txtPuzzleTitle);
		mRootLayout = (LinearLayout) findViewById(R.id.rootLinearLayout);
		mWordListRootLayout = (FrameLayout) findViewById(R.id.wordListAreaRoot);
		
		mTitleText.setText(mSelectedPuzzle.getFriendlyName());
		
		// The canvas and the overlay are both inserted at index 0, canvas first. The overlay
		// therefore ends up as child 0 and the canvas as child 1, drawn above it.
		mPenIsSupported = SDrawLibrary.isSupportedModel();
		if (mPenIsSupported) {
			SPen_SetupPenInput();
		} else {
			SetupTouchInput();
		}
		
		// overlay for the selection line and the completed word lines,
		// inserted as the first child of the puzzle frame
		mOverlayView = new OverlayDrawView(this);
		mOverlayView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		mPuzzleFrame.addView(mOverlayView, 0);
	}
	
	//********************************************************************************************
	// SPEN PEN SUPPORT
	private void SPen_SetupPenInput() {
		// The canvas fills the puzzle frame, so pen and finger coordinates on it are relative to
		// that frame.
		mCanvasView = new SCanvasView(this);
		mCanvasView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));				
		
		mPuzzleFrame.addView(mCanvasView, 0);
		SPen_InitPenListener();
	}
	private void SPen_InitPenListener() {
		// Pen strokes are drawn on the canvas and evaluated when the pen lifts; finger touches on
		// the canvas go through the shared finger handlers.
		mCanvasView.setSPenTouchListener(new SPenTouchListener() {
			// not used
			@Override
			public void onTouchButtonUp(View v, MotionEvent event) {}
			// not used
			@Override
			public void onTouchButtonDown(View v, MotionEvent event) {}
			// pen will assume to be drawing if this is called
			@Override
			public boolean onTouchPen(View v, MotionEvent event) {	
				// Any pen event clears a leftover finger selection line.
				mOverlayView.ClearSelectedLine();
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						mTurnHasStarted = true;
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						SPen_StrokeEnded();
						break;						
				}
				return false;
			}
			// eraser is not even used
			@Override
			public boolean onTouchPenEraser(View v, MotionEvent event) {
				return true;
			}
			// finger touch
			@Override
			public boolean onTouchFinger(View v, MotionEvent event) {
				// A finger touch first closes any pen turn still open, so a finished pen stroke is
				// evaluated before the finger gesture is handled.
				SPen_StrokeEnded();
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						FingerDown(event.getX(), event.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						FingerMove(event.getX(), event.getY());
						break;
					case MotionEvent.ACTION_UP:
						FingerUp(event.getX(), event.getY());
						break;						
				}
				return true;
			}
		});
	}	
	// end of spen
	//********************************************************************************************
	
	
	private void SetupTouchInput() {
		// Used only without pen support; event coordinates here are relative to the grid view.
		mWordGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				__touchEventAction = event.getAction();
				switch (__touchEventAction) {
					case MotionEvent.ACTION_DOWN: 					
						FingerDown(event.getX(), event.getY());
						break;
					case MotionEvent.ACTION_MOVE:                  
						FingerMove(event.getX(), event.getY());
						break;
					case MotionEvent.ACTION_UP: 
						FingerUp(event.getX(), event.getY());
						break;
				}
				// Returning true for ACTION_DOWN is what keeps MOVE and UP events for the same
				// gesture arriving.
				return true;
			}
		});
	}
	
	private void LoadPuzzle() {
		PuzzleLoader pl = new PuzzleLoader();
		
		try {			
			// Inflates every puzzle of the book so the requested one can be looked up by ID.
			pl.InflatePack(this, mSelectedBook);
		} catch (IOException e) {
			// Clearing the puzzle lets onCreate stop after the dialog is shown.
			FatalErrorOccurred("Unable to inflate the puzzle pack");
			mSelectedPuzzle = null;
			return;
		}
		PuzzleDefinition pz = pl.FindPuzzleByUniqueID(mSelectedBook, mSelectedPuzzle.getUniqueID());		
		if (pz == null) {
			FatalErrorOccurred("Unable to find puzzle with puzzle id " + mSelectedPuzzle.getUniqueID());
		}
		
		// When the ID was not found, pz is null here, so onCreate's null check stops setup.
		mSelectedPuzzle = pz;
	}	

	
	private void LoadPuzzleProgress() {
		try {
			PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
			// On an IOException mPuzzleProgress stays null, and onCreate returns after the error
			// dialog.
			mPuzzleProgress = pph.GetProgress(mSelectedPuzzle);		
		} catch (IOException e) {
			e.printStackTrace();
			FatalErrorOccurred("Unable to load the puzzle progress - fatal error.");
		}
	}	
	
	private void PopulateWordsList() {
		ArrayList<WordDefinition> possibleWords = mSelectedPuzzle.getWords();
		// Rows are ceil(words / 3). For example, 7 words give 2.33, so 3 rows: words 0, 3 and 6 go
		// to column 1, words 1 and 4 to column 2, words 2 and 5 to column 3.
		float fRowCount = possibleWords.size() / 3.0f;
		double dRowCount = Math.ceil(fRowCount);
		int rowCount = Math.round((float)dRowCount);
		
		LinearLayout column1 = (LinearLayout)findViewById(R.id.wordColumn1);
		LinearLayout column2 = (LinearLayout)findViewById(R.id.wordColumn2);
		LinearLayout column3 = (LinearLayout)findViewById(R.id.wordColumn3);
		// Columns are emptied first so calling this again does not duplicate entries.
		column1.removeAllViews();
		column2.removeAllViews();
		column3.removeAllViews();		
		
		int wordPos = 0;
		mWordFields = new ArrayList<TextView>();
		for (int i=0; i<rowCount; i++) {
			for (int c=0; c<3; c++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				lp.setMargins(1, 4, 1, 4);
				tv.setLayoutParams(lp);
				tv.setText(possibleWords.get(wordPos).getText());
				tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
				
				if (c == 0) {
					column1.addView(tv);
				} else if (c == 1) {
					column2.addView(tv);
				} else {
					column3.addView(tv);
				}
								
				mWordFields.add(tv);
				
				wordPos++;
				// Stops mid-row once the words run out; with rowCount from ceil this only happens
				// in the last row, so the outer loop ends too. Zero words give zero rows.
				if (wordPos >= possibleWords.size()) {
					break;
				}
			}
		}
	}	
	
	private void UpdateStrokeWidth() {
		// Uses the current grid width, so it must run after layout; DrawAlreadyCompletedWords
		// calls it before drawing.
		mOverlayView.SetStrokeWidth(((float)mWordGrid.getWidth() / mSelectedPuzzle.getColumnCount()) * STROKE_WIDTH_RATIO);
	}	

	private void RefreshWordsList() {
		// Every TextView whose text equals a completed word is struck through and greyed,
		// including repeated texts.
		for (String word : mPuzzleProgress.getCompletedWords()) {
			for (TextView tv : mWordFields) {
				if (tv.getText().equals(word)) {
					tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tv.setTextColor(Color.GRAY);
				}
			}			
		}
	}
	
	private void DrawAlreadyCompletedWords() {
		UpdateStrokeWidth();		
		for (String wordText : mPuzzleProgress.getCompletedWords()) {
			// Completed words no longer found in the puzzle by their text are skipped.
			WordDefinition word = mSelectedPuzzle.GetWord(wordText);
			if (word != null) {
				DrawCompletedLine(word);
			}
		}	
	}

	private void DrawAlreadyCompletedWordsWithDelay() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DrawAlreadyCompletedWords();
			}
		}, 100);		
	}	
	
	private void SetupPuzzle(PuzzleDefinition pd) {
		mWordGrid.removeAllViews();
		mWordGrid.setColumnCount(pd.getColumnCount());
		mWordGrid.setRowCount(pd.getRowCount());
		
		// Cells are square and sized from the width. When the grid is wider than tall, height is
		// grid height / column count, e.g. a 600x400 grid with 10 columns gives 60x40 cells.
		// Integer division drops remainder pixels.
		int itemWidth = mWordGrid.getWidth() / pd.getColumnCount();
		int itemHeight = itemWidth;
		if (mWordGrid.getWidth() > mWordGrid.getHeight()) {
			itemHeight = mWordGrid.getHeight() / pd.getColumnCount();
		}
		
		mTextFields = new TextView[pd.getColumnCount() * pd.getRowCount()];
		
		char[][] puzzleLetters = pd.getPuzzleLetters();
		
		int n = 0;
		
		// The xlarge flag is a string resource compared to "true" ignoring case.
		Boolean forceLargeFont = (getString(R.string.screen_xlarge).compareToIgnoreCase("true") == 0);
		// 24dp converted to pixels, used on screens flagged as xlarge
		int largeFontSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		
		
		// GridLayout places children row by row. When the row and column counts are equal, each
		// batch for one x fills one display row, so x is the display row and y the display column.
		// The tag Point(y, x) then holds column, row.
		for (int x=0; x<pd.getColumnCount(); x++) {
			for (int y=0; y<pd.getRowCount(); y++) {				
				Point p = new Point(y, x);				
				TextView tv = new TextView(this);
				tv.setText(Character.toString(puzzleLetters[x][y]));
				tv.setGravity(Gravity.CENTER);
				tv.setWidth(itemWidth);
				tv.setHeight(itemHeight);
				// The tag is the grid coordinate that every lookup and word match reads back.
				tv.setTag(p);					
				tv.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault);
				if (forceLargeFont) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
				}
				
				// n runs from 0 to columns * rows - 1, filling mTextFields in the order cells are
				// added to the grid.
				mTextFields[n] = tv;
				mWordGrid.addView(tv);
				n++;
			}
		}					
	}

	private void WordWasFound(WordDefinition word) {		
		String toastText = word.getText();
       // The toast appears for every match, including a word already found; the steps below only
       // run the first time.
       Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
       if (! mPuzzleProgress.getCompletedWords().contains(word.getText())) {
	      mPuzzleProgress.AddCompletedWord(word.getText());
	      // Progress is saved before the completion check, because CheckIfBookDone reads stored
	      // book progress that must include this word.
	      SaveProgressRecord();
	      RefreshWordsList();
	      DrawCompletedLine(word);      
	      EvaluateIfPuzzleCompleted();
       }
	}		
	
	private void EvaluateIfPuzzleCompleted() {
		// Compares counts only: the puzzle counts as done once as many words are completed as it
		// defines.
		if (mPuzzleProgress.getCompletedWords().size() >= mSelectedPuzzle.getWords().size()) {
			PuzzleCompleted();			
		}
	}

	private void PuzzleCompleted() {
		
		EasyTracker.getTracker().trackEvent(
				getString(R.string.a_event_category_progress), 
				getString(R.string.a_event_action_wordsearch_completedpage), 
				mSelectedPuzzle.getUniqueID(),
				1);
		
		// The unlock runs before the dialog, so the unlocked name is set before any later
		// FinishWithValues reads it.
		if (CheckIfBookDone()) {
			UnlockRandomBookIfFirstTimeCompleting();
		}
		ShowPuzzleCompletedUI();
		TrackBookProgress();
	}	
	
	private void ShowPuzzleCompletedUI() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_puzzlecomplete, null);		
		
		TextView textView = (TextView) layout.findViewById(R.id.grid_item_label);
		textView.setText(mSelectedPuzzle.getFriendlyName());
		
		Button checkmarkButton = (Button)layout.findViewById(R.id.completedImage);
		checkmarkButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PuzzleCompletedAccepted();				
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		// The dialog takes 75 percent of the root layout's size; the sizes are applied after show,
		// together with a transparent background so only the custom layout is visible.
		lp.width = (int)(mRootLayout.getWidth() * 0.75f);
		lp.height = (int)(mRootLayout.getHeight() * 0.75f);		
		alertDialog.show();
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void TrackBookProgress() {
		
		int progress = 0;
		try {
			// If the progress read fails, progress stays 0 and that value is still reported after
			// the error dialog.
			progress = Math.round(mProgressHelper.GetBookProgress(mSelectedBook));
		} catch (IOException e) {
			FatalErrorOccurred("Unable to get book progress in TrackBookProgress(), fatal error.");
			e.printStackTrace();
		}
		
		EasyTracker.getTracker().trackEvent(
				getString(R.string.a_event_category_progress), 
				getString(R.string.a_event_action_books_completedprogress), 
				mSelectedBook.getUniqueID(),
				progress);
	}
	

	protected void PuzzleCompletedAccepted() {
		// Re-checked when the dialog is accepted: a finished book shows the book dialog, otherwise
		// the screen closes.
		Boolean bookDone = CheckIfBookDone();
		if (bookDone) {
			BookCompletedWithDelay();
		} else {
			FinishWithValues();
		}
	}

	private void FinishWithValues() {
		Intent resultIntent = new Intent();		
		// The extra is null when no book was unlocked.
		resultIntent.putExtra(PageSelectionActivity.WORD_SEARCH_UNLOCKED_BOOK_FRIENDLY_NAME, mReturnNewBookUnlockedFriendlyName);
		setResult(Activity.RESULT_OK, resultIntent );
		finish();
	}

	private Boolean CheckIfBookDone() {
		Boolean returnValue = false;
		PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
		try {
			Float progress = pph.GetBookProgress(mSelectedBook);
			// Rounding lets, e.g., 99.5 count as 100 and done, while 99.4 rounds to 99 and does
			// not.
			Float displayValue = (float)Math.round(progress);
			
			if (displayValue == 100f) {
				returnValue = true;				
			}
		} catch (IOException e) {
			FatalErrorOccurred("Unable to determine if book is completed - fatal error.");
		}
		return returnValue;
	}
	
	private void BookCompletedWithDelay() {
		Handler handler2 = new Handler();
		// The book dialog appears 200 ms after the puzzle dialog's button is pressed.
		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				BookCompleted();
			}
		}, 200);		
	}
	
	private void BookCompleted() {

		EasyTracker.getTracker().trackEvent(
				getString(R.string.a_event_category_progress), 
				getString(R.string.a_event_action_wordsearch_completedbook), 
				mSelectedBook.getUniqueID(),
				1);
		

		ShowBookCompletedUI();
	}

	private void ShowBookCompletedUI() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_bookcomplete, null);
		
		ImageView bookImage = (ImageView)layout.findViewById(R.id.bookImageView);
		Button checkmarkButton = (Button)layout.findViewById(R.id.completedImage);
		checkmarkButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FinishWithValues();
			}
		});
		
		// The cover drawable is found by the name "bookfront_" plus the lowercased book ID;
		// getIdentifier returns 0 when no such drawable exists.
		int resID = getResources().getIdentifier("bookfront_" + mSelectedBook.getUniqueID().toLowerCase(), 
				"drawable", getPackageName());
		bookImage.setImageResource(resID);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = (int)(mRootLayout.getWidth() * 0.75f);
		lp.height = (int)(mRootLayout.getHeight() * 0.75f);		
		alertDialog.show();
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));	
	}
	
	private long mLastWarningTime = Long.MIN_VALUE;
	private String mReturnNewBookUnlockedFriendlyName = null;	
	private void UnlockRandomBookIfFirstTimeCompleting() {
		String uniqueBookID = mSelectedBook.getUniqueID();
		// The flag is set before unlocking, so later completions of the same book never unlock
		// again; a null name from the provider leaves the field unchanged.
		if (! mProgressHelper.GetHasBookBeenCompletedBefore(uniqueBookID)) {
			mProgressHelper.SetHasBookBeenCompletedBefore(uniqueBookID, true);
			String friendlyName = mLicensingProvider.UnlockRandomFreeBook(this);
			if (friendlyName != null) {
				mReturnNewBookUnlockedFriendlyName = friendlyName;
			}
		}
	}
	
	private void SaveProgressRecord() {
		try {
			PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
			// Writes the whole progress record under the puzzle's unique ID.
			pph.SetProgress(mSelectedPuzzle.getUniqueID(), mPuzzleProgress);
		} catch (IOException e) {
			e.printStackTrace();
			FatalErrorOccurred("Unable to save puzzle progress - fatal error.");
		}
	}	
	
	/**
	 * Translate from local point in the grid to the actual device-based position on the screen
	 * accounting for all the UI offsets and padding thats added into the puzzle management.
	 * Pass an x/y position in the local grid and this function will return the actual screen
	 * position that corresponds to the x/y position for the letter
	 * @param p
	 */
	private PointF GetMappedPositionForGridPosition(Point p) {
		// lookup textfield for position
		TextView tv = GetTextViewAtCoordinates(p);
		
		// return translated pos
		int ix = TransformLeftFromTextView(tv);
		// GetTextViewAtCoordinates throws IllegalArgumentException for a point with no cell, so
		// that exception leaves this method too.
		int iy = TransformTopFromTextView(tv);			
		return new PointF(ix, iy);
	}	
	
	/**
	 * Returns the TextView for the given grid position coordinates
	 * @param p
	 */
	private TextView GetTextViewAtCoordinates(Point p) {		
		// Linear scan over all cells; Point.equals compares both x and y.
		for ( int i = 0; i < mTextFields.length; i++) {
			TextView tv = mTextFields[i];
			Point tvP = (Point)tv.getTag();
						
			if (tvP.equals(p)) {
				return tv;
			}
		}
		throw new IllegalArgumentException("GetTextViewAtCoordinates() - no textview exists with the specified coordinates");
	}	
	
	/**
	 * Searches the puzzle and returns a matching word if the given start/end
	 * points match the start/end point for a word, in either direction
	 * @param startEndPoints
	 * @return the matching word, or null if none matches
	 */	
	private WordDefinition FindMatchingWordForStartEndPos(PointPair startEndPoints) {
		// The reversed pair lets a word be selected from either end; the first word in list order
		// that matches wins.
		PointPair inverseStartEndPoints = new PointPair(startEndPoints.getEndPoint(), startEndPoints.getStartPoint());
		
		for (WordDefinition definition : mSelectedPuzzle.getWords()) {
			if ( (definition.getStartPoint().equals(startEndPoints.getStartPoint()) 
					&& definition.getEndPoint().equals(startEndPoints.getEndPoint()))
				|| (definition.getStartPoint().equals(inverseStartEndPoints.getStartPoint())
					&& definition.getEndPoint().equals(inverseStartEndPoints.getEndPoint())) ) {
				return definition;
			}
		}
		return null;
	}	
	
	/**
	 * Convenience function for getting the left pos
	 * @param tv
	 * @return horizontal center of the text view
	 */
	private int TransformLeftFromTextView(TextView tv) {
		// The grid's left within its parent plus the cell's left within the grid, plus half the
		// cell width, e.g. 20 + 120 + 60/2 = 170.
		int xPad = mWordGrid.getLeft() + tv.getLeft();
		int ix = xPad + tv.getWidth() / 2;
		return ix;
	}
	
	/**
	 * Convenience function for getting the top pos
	 * @param tv
	 * @return vertical center of the text view
	 */
	private int TransformTopFromTextView(TextView tv) {
		// Same as the horizontal case: grid top plus cell top plus half the cell height gives the
		// cell centre.
		int yPad = mWordGrid.getTop() + tv.getTop();
		int iy = yPad + tv.getHeight() / 2;
		return iy;
	}	
	
	
	/**
	 * Used to test if a point is selected inside a given set of points
	 * @param hitSpot
	 * @param points
	 */
	private Boolean TestIfPointInPolygon(PointF hitSpot, PointF[] points) {
		return pixelInPoly(points, hitSpot);
	}
	
	// ray casting point-in-polygon test
	private boolean pixelInPoly(PointF[] verts, PointF pos) {
		boolean c = false;
		int sides = verts.length;
		// Each edge that crosses the horizontal ray to the right of pos flips c, so an odd count
		// means inside. j starts at the last vertex, so the stroke is closed from last point to
		// first. For the square (0,0),(10,0),(10,10),(0,10), point (5,5) crosses only the x=10
		// edge and is inside. The half-open y test skips horizontal edges, so the division never
		// divides by zero.
		for(int index = 0, j = sides - 1; index < sides; j = index++) {
			if(((verts[index].y <= pos.y && pos.y < verts[j].y) || (verts[j].y <= pos.y && pos.y < verts[index].y)) && 
					(pos.x < (verts[j].x - verts[index].x) * (pos.y - verts[index].y) / (verts[j].y - verts[index].y) +  verts[index].x)){
				if (!c) {
					c = true;
				} else {
					c = false;
				}
			}				
		}
		return c;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			// Back always closes through FinishWithValues so the caller still gets the
			// unlocked-book result; returning true consumes the key.
			FinishWithValues();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}	
	

	//**************************************************************************************
	// SHARED UI SECTION : both touch and spen methods using the new interface get the same processing 
	private void DrawCompletedLine(WordDefinition word) {
		// Both ends of the word are mapped to pixel centres in the same coordinates that the
		// overlay draws in.
		PointF startPos = GetMappedPositionForGridPosition(word.getStartPoint());
		PointF endPos = GetMappedPositionForGridPosition(word.getEndPoint());
		mOverlayView.AddCompletedLine(startPos, endPos);
	}
	
	private void SPen_StrokeEnded() {
		if (mTurnHasStarted) {
			mTurnHasStarted = false;			
		
			Handler handler = new Handler();
			// Evaluation runs 100 ms later on the main thread rather than inside the touch
			// callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SPen_EvaluateDrawnShape();	
				}
			}, 100);
		}
	}
	
	private void SPen_EvaluateDrawnShape() {
		// Points are read before the undo calls, since undo changes the object list that
		// SPen_GetStrokePoints reads.
		PointF[] selectedPoints = SPen_GetStrokePoints();
		
		mCanvasView.undo();
		mCanvasView.undo();

		if (selectedPoints != null) {
			WordDefinition word = SPen_EvaluateSelectedPath(selectedPoints);
			
			if (word != null) {				
				WordWasFound(word);
			}
		}
	}
	
	private PointF[] SPen_GetStrokePoints() {
        PointF[] points = null;
        
        int count = mCanvasView.getSAMMObjectNum();        
        if (count < 1) {
        	return null;
        } else {
	        // The last stored object is taken as the newest stroke and cast to a stroke; fewer
	        // than 2 points give null.
	        SObject object = mCanvasView.getSAMMObject(count - 1);
	        SObjectStroke stroke = (SObjectStroke) object;
	        points = stroke.getPoints();
	        
	        if (points.length < 2) {
	        	return null;
	        }
        }
        
        return points;
	}
	
	private WordDefinition SPen_EvaluateSelectedPath(PointF[] points) {
		WordDefinition returnValue = null;
		ArrayList<Point> selectedCoordinates = SPen_GetSelectedCoordinatesFromPath(points);
		// At least 3 enclosed cells are required, so the pen path cannot select words shorter than
		// 3 letters.
		if (selectedCoordinates.size() >= 3) {			
			Boolean isALine = LineLogicHelper.ArePointsALine(selectedCoordinates);
			if (isALine) {
				PointPair startEndPoints = LineLogicHelper.GetStartAndEndOfLine(selectedCoordinates);
				returnValue = FindMatchingWordForStartEndPos(startEndPoints);
			}
		}
		return returnValue;		
	}
	
	private ArrayList<Point> SPen_GetSelectedCoordinatesFromPath(PointF[] points) {
		ArrayList<Point> selectedCoordinates = new ArrayList<Point>();
		// Collects every cell whose centre lies inside the drawn loop, in mTextFields order.
		for (int i = 0; i < mTextFields.length; i++) {
			TextView tv = mTextFields[i];
			int ix = TransformLeftFromTextView(tv);
			int iy = TransformTopFromTextView(tv);						
			
			Boolean r = TestIfPointInPolygon(new PointF(ix, iy), points);
			if (r) {
				Point xyPos = (Point)tv.getTag();
				selectedCoordinates.add(xyPos);				
			}
		}		
		return selectedCoordinates;
	}

	private void FingerDown(float x, float y) {
		// The touch snaps to the nearest cell, and its centre becomes the fixed start of the
		// selection line.
		mStartTextBox = GetClosestTextView((int)x, (int)y);		
		fd_ix = TransformLeftFromTextView(mStartTextBox);
		fd_iy = TransformTopFromTextView(mStartTextBox);
		mTouchStartPoint = new PointF(fd_ix, fd_iy);					    		
	}
	
	private void FingerMove(float x, float y) {
		mEndTextBox = GetClosestTextView((int)x, (int)y);		
		fm_ix = TransformLeftFromTextView(mEndTextBox);
		fm_iy =  TransformTopFromTextView(mEndTextBox);
		mTouchEndPoint = new PointF(fm_ix, fm_iy);					    		
		// The overlay line always joins two cell centres, never raw touch points.
		mOverlayView.UpdateSelectedLine(mTouchStartPoint, mTouchEndPoint);		    		
	}
	
	private void FingerUp(float x, float y) {
		mEndTextBox = GetClosestTextView((int)x, (int)y);		
		TouchEvaluateSelectedPoints(mStartTextBox, mEndTextBox);
		// The points and the selection line are cleared whether or not a word matched.
		mTouchStartPoint = null;
		mTouchEndPoint = null;
		mOverlayView.ClearSelectedLine();
	}
	
	/**
	 * Converts the given two points into local puzzle coordinates, and then looks up the word with the start
	 * and end points and marks it as completed, draws it etc
	 * @param tv1
	 * @param tv2
	 */
	private void TouchEvaluateSelectedPoints(TextView tv1, TextView tv2) {
		// Either cell can be null, e.g. UP with no earlier DOWN or no cells at all; then nothing
		// is evaluated.
		if (tv1 != null && tv2 != null) {
			Point start = (Point)tv1.getTag();
			Point end = (Point)tv2.getTag();
			PointPair startEndPoints = new PointPair(start, end);
			WordDefinition word = FindMatchingWordForStartEndPos(startEndPoints);		
			if (word != null) {				
				WordWasFound(word);
			}
		}
	}

	private TextView GetClosestTextView(int x, int y) {
		TextView closestTextView = null;
		// Starting distance cap: a touch farther than 99999px from every centre returns null. On
		// equal distances the earlier cell is kept.
		double shortestDistance = 99999;		
		Point p1 = new Point();
		Point p2 = new Point();
		
		for (TextView tv : mTextFields) {
			int ix = TransformLeftFromTextView(tv);
			int iy =  TransformTopFromTextView(tv);					    					
			p1.set(ix, iy);
			p2.set(x, y);
			
			double distance = getDistance(p1, p2);
			if (distance < shortestDistance) {
				shortestDistance = distance;
				closestTextView = tv;
			}
		}
		return closestTextView;
	}

	double getDistance(Point pointA, Point pointB) {
		int x = pointA.x - pointB.x;
		x *= x;
		int y = pointA.y - pointB.y;
		y *= y;
		// Squares are taken on int differences, which is exact for screen-sized coordinates.
		return Math.sqrt((double) x + y);
	}	
	
	// END SHARED UI SECTION
	//**************************************************************************************	
	
	
	private void SetupAd() {
		Boolean adsDisabled = mLicensingProvider.getAdsDisabled();
		// Ads load only when neither the license nor the constant disables them.
		if (! adsDisabled && ! Constants.FORCE_DISABLE_ADS) {
			AdRegistration.setAppKey(Constants.AMAZON_ADS_APP_ID);
			amazonAdView = new AdLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
			mAdArea.addView(amazonAdView, lp);
			
			AdTargetingOptions adOptions = new AdTargetingOptions();
			amazonAdView.loadAd(adOptions);
		}		
	}
	
	private void FatalErrorOccurred(String error) {
		
		EasyTracker.getTracker().trackEvent(
				getString(R.string.a_event_category_fatalerrors), 
				getString(R.string.a_event_action_wordsearch_fatalerror), 
				error,
				1);

		AlertDialog ad = new AlertDialog.Builder(this).create();  
		// Non-cancellable, so the only way out is OK, which also finishes the activity.
		ad.setCancelable(false);
		ad.setMessage(error);
		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();
				WordSearchActivity.this.finish();				      
			} 
		});
		ad.show(); 		
	}
	
}
