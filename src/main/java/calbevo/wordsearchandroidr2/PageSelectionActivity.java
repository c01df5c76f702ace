/*
 * Shows the puzzles of one book as a two-row grid of page tiles, each showing its completion, and
 * opens the puzzle screen for the chosen page. onCreate reads the book from the launching intent,
 * loads its puzzle data and computes each puzzle's completion percentage into mPuzzleProgress. The
 * tiles are built only once the first layout pass has given the frame's height. When the puzzle
 * screen returns, the grid is rebuilt and then either an interstitial ad or a book-unlocked
 * message is shown; the unlocked message leads on to review or share prompts. Each lifecycle
 * method also passes the event to Chartboost, and IO failures end in a blocking error dialog that
 * finishes the activity.
 */
package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PageSelectionActivity extends TrackedActivity {

    /**
     * Arrives as a Parcelable extra, so its puzzles carry no grid or words until
     * InflateSelectedBook runs; the progress math reads each puzzle's word list.
     */
    private BookDefinition mSelectedBook;

    private TableLayout mPagesTableView;
    private ImageView mBookSpine;
    private Button mBackButton;
    private FrameLayout mPagesFrameLayout;

    /**
     * Puzzle picked in the restart dialog: set just before the dialog is shown, read by its "yes"
     * handler and cleared by "no".
     */
    private PuzzleDefinition apiwtr_TempPuzzleSelectionForRestarting;

    /**
     * Puzzle unique ID to completion percentage in the range 0 to 100; it is replaced as a whole
     * each time BuildProgressLookup runs.
     */
    private Hashtable<String, Float> mPuzzleProgress;
    private LicensingProvider mLicensingProvider;

    /**
     * Request code for launching the puzzle screen; onActivityResult acts on a result only under
     * this code.
     */
    public static final int WORD_SEARCH_INTENT_ID = 808;
    /**
     * Result extra key naming a book unlocked during play; a null or empty value means nothing was
     * unlocked.
     */
    public static final String WORD_SEARCH_UNLOCKED_BOOK_FRIENDLY_NAME = "UNLOCKED_BOOK_FRIENDLY_NAME";

    /**
     * Stays 0 until the first global layout pass; PopulatePageList treats 0 as "tiles cannot be
     * sized yet".
     */
    private int mPagesFrameLayoutMeasuredHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide notification bar

        setContentView(R.layout.activity_pageselection);

        Intent intent = getIntent();
        // The launching intent must carry extras with a BookDefinition under "BOOK_DEFINITION".
        mSelectedBook = (BookDefinition) intent.getExtras().get("BOOK_DEFINITION");
        // Created before SetupInterstitialAd, which asks it whether ads are disabled.
        mLicensingProvider = new LicensingProvider(this);

        // Order matters: the views must be found before the spine image is set, and the book must
        // be inflated before PopulatePageList reads word counts. Here PopulatePageList only fills
        // the progress table, because the height is still 0; the layout listener builds the tiles.
        WireUpUIElements();
        UpdateBookLabel();
        InflateSelectedBook();
        SetupInterstitialAd();
        PopulatePageList();
    }

    /**
     * Starts the Chartboost session and pre-caches the "Level Complete" interstitial so that it
     * can be shown as soon as a puzzle ends. Nothing is cached when the Constants flag is off or
     * licensing reports ads disabled.
     */
    private void SetupInterstitialAd() {
		Chartboost.startWithAppId(this, Constants.CHARTBOOST_APP_ID, Constants.CHARTBOOST_APP_SIG);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        Chartboost.onCreate(this);

        if (Constants.INTERSTITIAL_ADS_ENABLED) {
            // Cache an interstitial ad (but only load the interstitial now if the user doesn't have ads disabled)
            Boolean adsDisabled = mLicensingProvider.getAdsDisabled();
            if (!adsDisabled) {
                // Caching only when nothing is cached yet avoids a second request for the same
                // location.
                if (!Chartboost.hasInterstitial("Level Complete")) {
                    Chartboost.cacheInterstitial("Level Complete");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
		Chartboost.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
		Chartboost.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
		Chartboost.onStop(this);
    }
    
	@Override
	public void onBackPressed() {
        // If an interstitial is on screen, close it.
		if (Chartboost.onBackPressed()) {
			return;
        }
		else
		{
			super.onBackPressed();
        }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		Chartboost.onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt for every request and result code, so progress made in the puzzle
        // shows even if the puzzle was left early.
        super.onActivityResult(requestCode, resultCode, data);
        // Repopulate the page list after returning from WordSearchActivity
        PopulatePageList();
        // Only an OK result from the puzzle screen chooses between the ad and the unlock message;
        // an unlock always suppresses the ad.
        switch (requestCode) {
            case WORD_SEARCH_INTENT_ID:
                if (resultCode == RESULT_OK) {
                    String bookUnlocked = data.getStringExtra(WORD_SEARCH_UNLOCKED_BOOK_FRIENDLY_NAME);
                    if ((bookUnlocked == null) || (bookUnlocked.isEmpty())) {
                        // No book was unlocked, so an interstitial ad is applicable
                        ShowInterstitialAdIfApplicable();
                    } else {
                        ShowBookUnlockedMessage(bookUnlocked);
                    }
                }
        }
    }

    /**
     * Shows the interstitial only when three gates all pass: the Constants flag, licensing, and
     * the application's GetInterstitialAllowed check.
     */
    private void ShowInterstitialAdIfApplicable() {
        // If an interstitial ad is applicable (enabled in settings, not disabled by iAP, and allowed by the application)
        if (Constants.INTERSTITIAL_ADS_ENABLED) {
            // Determine whether this user has disabled ads through iAP
            Boolean adsDisabled = mLicensingProvider.getAdsDisabled();
            if (!adsDisabled) {
                if (WordSearchApplication.getInstance().GetInterstitialAllowed()) {
                    // The showing time is stamped on the shared application instance before the ad
                    // is requested.
                    WordSearchApplication.getInstance().SetLastInterstitialShownTimeNow();
                    EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_InterstitialAds), getString(R.string.a_event_action_InterstitialAds_StartAd), "", 1);
                    Chartboost.showInterstitial("Level Complete");
                }
            }
        }
    }

    /**
     * Offers a free key in return for a share, but only until one has been received. The offer is
     * logged first. "Yes" opens the Facebook share, and any other button is logged as a decline.
     */
    private void OfferFreeKeyForShare() {
        if (!mLicensingProvider.HasReceivedFreeKeyForSharing()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_OfferedFreeKey_Sharing_yes), "", 1);
                            SocialHelper.FireFacebookShare(PageSelectionActivity.this);
                            break;
                        default:
                            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_OfferedFreeKey_Sharing_no), "", 1);
                            break;
                    }
                }
            };
            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing), getString(R.string.a_event_action_purchasing_OfferedFreeKey_Sharing), "", 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pageselection_offerkeyforshare)).setPositiveButton(getString(R.string.common_yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.common_no), dialogClickListener).show();
        }
    }

    /**
     * Shows at most one prompt after an unlock. The review prompt is tried once per app run: the
     * run flag is set before the history check, so a user who already reviewed is not checked
     * again this run. Example: on the first unlock in a run with no review for this version, the
     * review dialog appears. On a later unlock in the same run, the share offer appears instead.
     */
    private void ShowPostBookUnlockPromo() {
        // Offer to leave a review if it hasn't been done yet
        if (!WordSearchApplication.getInstance().GetAskedToReviewThisRun()) {
            WordSearchApplication.getInstance().SetAskedToReviewThisRun();
            if (!mLicensingProvider.GetHasReviewedThisVersion(this)) {
                AskToLeaveReview();
                // Don't offer share now as well
                return;
            }
        }

        // If review was already asked for this run, or has been done previously, then offer key for share instead
        if (!mLicensingProvider.HasReceivedFreeKeyForSharing()) {
            OfferFreeKeyForShare();
        }
    }

    /**
     * Yes/no review prompt; only "yes" goes on to the store, and both answers are logged.
     */
    private void AskToLeaveReview() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_leavereview_yes), "", 1);
                        DoLeaveReview();
                        break;
                    default:
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_leavereview_no), "", 1);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pageselection_leavereview)).setPositiveButton(getString(R.string.common_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.common_no), dialogClickListener).show();
    }

    /**
     * Marks the version as reviewed before any store launch, so a failed launch still counts. It
     * tries the market: scheme first, then the https store page, and shows a toast only if both
     * fail. For other marketplace targets it only records the flag.
     */
    private void DoLeaveReview() {
        mLicensingProvider.SetHasReviewedThisVersion(this);
        if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
            final Intent GooglePlayIntent = new Intent(Intent.ACTION_VIEW);
            GooglePlayIntent.setData(Uri.parse("market://details?id="
                    + this.getPackageName()));
            if (!TryStartActivity(GooglePlayIntent)) {
                GooglePlayIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                        + this.getPackageName()));
                if (!TryStartActivity(GooglePlayIntent)) {
                    Toast.makeText(this, getString(R.string.review_nogoogleplay), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Turns ActivityNotFoundException into false so that callers can fall back to another intent.
     */
    private boolean TryStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The message is the begin resource, then the book name, then the end resource. The promo runs
     * from the OK handler, so its dialog appears only after this one is dismissed.
     */
    private void ShowBookUnlockedMessage(String friendlyName) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                ShowPostBookUnlockPromo();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pageselection_randombookunlocked_begin) + friendlyName + getString(R.string.pageselection_randombookunlocked_end)).setPositiveButton(R.string.common_ok, dialogClickListener).show();
    }

    /**
     * Builds a fresh table on each call, one entry per puzzle in the book. The puzzles must
     * already be inflated, because their word lists are counted. On an IOException the fatal
     * dialog is shown, and any entries added before the failure stay in the table.
     */
    private void BuildProgressLookup() {
        mPuzzleProgress = new Hashtable<String, Float>();
        try {
            PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
            for (PuzzleDefinition pz : mSelectedBook.getPuzzles()) {
                PuzzleProgressDefinition ppd = pph.GetProgress(pz);
                // Example: 3 completed words out of 12 gives 3/12 × 100 = 25.0.
                float percentage = ((float)(ppd.getCompletedWords().size()) / (float)(pz.getWords().size())) * 100.0f;
                mPuzzleProgress.put(pz.getUniqueID(), percentage);
            }
        } catch (IOException e) {
            FatalErrorOccurred("Unable to look up progresses for all puzzles - fatal error.");
        }
    }

    private void WireUpUIElements() {
        mPagesTableView = (TableLayout)findViewById(R.id.pagesTableLayout);
        mBackButton = (Button)findViewById(R.id.btnBackButton);
        mBookSpine = (ImageView)findViewById(R.id.imgBookSpine);
        mPagesFrameLayout = (FrameLayout)findViewById(R.id.pagesFrameLayout);

        // Runs after the frame has been measured. This is the only place
        // mPagesFrameLayoutMeasuredHeight becomes non-zero, and so the first point at which tiles
        // can be sized.
        mPagesFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPagesFrameLayoutMeasuredHeight = mPagesFrameLayout.getHeight();
                // Move on to populating the list now that the height is known
                PopulatePageListOnceListHeightKnown();

                // Ensure we only handle this once
                mPagesFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The icons are wired up once here; each click starts a share flow through SocialHelper.
        ImageView fbIcon = (ImageView)findViewById(R.id.facebookIcon);
        ImageView twitterIcon = (ImageView)findViewById(R.id.twitterIcon);

        fbIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialHelper.FireFacebookShare(PageSelectionActivity.this);
            }
        });
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialHelper.FireGenericShare(PageSelectionActivity.this);
            }
        });
    }

    private void UpdateBookLabel() {
        // The drawable name is "bookspine_" plus the lowercased book ID; getIdentifier returns 0
        // when no such drawable exists.
        int resID = getResources().getIdentifier("bookspine_" + mSelectedBook.getUniqueID().toLowerCase(), "drawable", getPackageName());
        mBookSpine.setImageResource(resID);
    }

    /**
     * Fills the puzzles of mSelectedBook with their data through PuzzleLoader; a read failure ends
     * in the fatal dialog.
     */
    private void InflateSelectedBook() {
        PuzzleLoader pl = new PuzzleLoader();
        try {
            pl.InflatePack(this, mSelectedBook);
        } catch (IOException e) {
            FatalErrorOccurred("Could not inflate book definition - fatal error.");
        }
    }

    /**
     * The progress table is always refreshed. Tiles are built here only after the first layout has
     * stored the height; before that, the layout listener builds them.
     */
    private void PopulatePageList() {
        BuildProgressLookup();
        if (mPagesFrameLayoutMeasuredHeight != 0) {
            PopulatePageListOnceListHeightKnown();
        }
    }

    /**
     * Lays the tiles out in two rows, rebuilding them from scratch on each call.
     */
    private void PopulatePageListOnceListHeightKnown() {
        TableRow row1 = new TableRow(this);
        TableRow row2 = new TableRow(this);
        View pageView;
        Boolean oddRow = true;

        // Calculate the grid element height based on the frame layout's actual measured height
        final int heightPx = (int)((float)mPagesFrameLayoutMeasuredHeight / 2.0f);
        final int widthPx = (int)((float)heightPx * 0.75665396f);

        // Puzzles alternate between the rows: the 1st, 3rd and 5th go on top and the 2nd and 4th
        // below, so 5 puzzles give 3 on top and 2 below.
        for (PuzzleDefinition pz : mSelectedBook.getPuzzles()) {
            pageView = GeneratePageView(pz);
            if (oddRow) {
                row1.addView(pageView, new TableRow.LayoutParams(widthPx, heightPx));
            } else {
                row2.addView(pageView, new TableRow.LayoutParams(widthPx, heightPx));
            }
            oddRow = !oddRow;
        }
        // Clearing first makes a rebuild replace the old rows instead of adding two more.
        mPagesTableView.removeAllViews();
        mPagesTableView.addView(row1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        mPagesTableView.addView(row2, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds one tile. The stored percentage is rounded, or taken as 0 when the puzzle has no
     * entry. That value splits a 100-unit pie into a completed slice and a remainder. It also
     * picks one of three states: complete, untouched or in progress.
     */
    private View GeneratePageView(PuzzleDefinition pz) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With no parent given, the tile takes the TableRow.LayoutParams passed when it is added
        // to a row.
        View pageView = inflater.inflate(R.layout.item_page, null);
        TextView textView = (TextView) pageView.findViewById((R.id.grid_item_label));
        Button btnPlay = (Button) pageView.findViewById(R.id.btnPlay);
        Button completedStamp = (Button) pageView.findViewById(R.id.completedImage);
        PieChartView pieView = (PieChartView) pageView.findViewById(R.id.pieChartView1);

        textView.setText(pz.getFriendlyName());

        int progress = 0;
        if (mPuzzleProgress.containsKey(pz.getUniqueID())) {
            // Example: 37.5 rounds to 38, giving slices of 38 and 62.
            progress = Math.round(mPuzzleProgress.get(pz.getUniqueID()));
        }

        List<PieItem> PieData = new ArrayList<PieItem>(0);
        PieItem item1 = new PieItem();
        item1.Count = progress;
        item1.Color = 0xFF22B322;
        PieItem item2 = new PieItem();
        item2.Count = 100-progress;
        item2.Color = 0x77ABABAB;
        PieData.add(item1);
        PieData.add(item2);
        pieView.setData(PieData, 100);
        pieView.invalidate();

        // At exactly 100, both play and pie are hidden, and the stamp becomes the way to restart.
        if (progress == 100) {
            // Completed, don't show a button, and offer reset
            btnPlay.setVisibility(View.GONE);
            pieView.setVisibility(View.GONE);
            // The puzzle is kept in the view's tag, so the click handler reads it from the clicked
            // view.
            completedStamp.setTag(pz);
            completedStamp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AskPlayerIfWantToRestart((PuzzleDefinition) v.getTag());
                }
            });
        } else {
            // At 0 an empty pie would add nothing, so only the play button shows; from 1 to 99
            // both the pie and play show.
            if (progress == 0) {
                pieView.setVisibility(View.GONE);
            }

            // Not completed, show play button
            completedStamp.setVisibility(View.GONE);
            btnPlay.setTag(pz);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OpenPuzzle((PuzzleDefinition) v.getTag());
                }
            });
        }

        return pageView;
    }

     /**
      * Asks whether to replay a finished puzzle. "Yes" resets its saved progress and opens it;
      * "no" only logs and clears the stored selection. If the reset throws, the fatal dialog is
      * shown, but the open below still runs, because the dialog does not block.
      */
     private void AskPlayerIfWantToRestart(PuzzleDefinition pz) {
        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_clickedcompletedpage), "", 1);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_clickedcompletedpage_yes), "", 1);
                        try {
                            PuzzleProgressHelper pph = new PuzzleProgressHelper(PageSelectionActivity.this);
                            pph.ResetProgress(apiwtr_TempPuzzleSelectionForRestarting.getUniqueID());
                        } catch (IOException e) {
                            FatalErrorOccurred("Unable to reset progress - fatal error.");
                        }
                        OpenPuzzle(apiwtr_TempPuzzleSelectionForRestarting);
                        break;
                    default:
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_clickedcompletedpage_no), "", 1);
                        apiwtr_TempPuzzleSelectionForRestarting = null;
                        break;
                }
            }
        };

        // Stored before showing, because the listener reads the field rather than the parameter.
        apiwtr_TempPuzzleSelectionForRestarting = pz;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pageselection_playpuzzleagain)).setPositiveButton(getString(R.string.common_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.common_no), dialogClickListener).show();
    }

    /**
     * Sends both the book and the puzzle as Parcelables. The puzzle crosses over with only its ID,
     * name and filename, so it arrives uninflated. The result comes back through onActivityResult
     * under WORD_SEARCH_INTENT_ID.
     */
    private void OpenPuzzle(PuzzleDefinition puzzle) {
        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_pages_clickedpage), puzzle.getUniqueID(), 1);
        Intent intent = new Intent(this, WordSearchActivity.class);
        intent.putExtra("BOOK_DEFINITION", mSelectedBook);
        intent.putExtra("PUZZLE_DEFINITION", puzzle);
        startActivityForResult(intent, WORD_SEARCH_INTENT_ID);
    }

    /**
     * Logs the message as the event label and then shows a dialog that cannot be cancelled. Only
     * its OK button closes the dialog and finishes the activity. show() returns at once, so the
     * caller keeps running after this call.
     */
    private void FatalErrorOccurred(String error) {
        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_fatalerrors), getString(R.string.a_event_action_pages_fatalerror), error, 1);
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCancelable(false); // This blocks the 'BACK' button
        ad.setMessage(error);
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        ad.show();
    }
}
