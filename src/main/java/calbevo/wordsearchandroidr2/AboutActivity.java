/*
 * Shows the about screen in full screen with a back button that closes it, plus clickable promo
 * text, logo and share icons. onCreate sets the layout and then WireUpUIElements finds each view
 * and attaches its listener. Whether the promo text changes wording, and whether it leads to a
 * store review, depends on the build's marketplace target. The logo logs an analytics event and
 * then opens a web page in the browser, and the two social icons start a Facebook share or a
 * generic share through SocialHelper.
 */
package calbevo.wordsearchandroidr2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class AboutActivity extends TrackedActivity {

    private Button mBackButton;
    private ImageView mLogoImage;
    private TextView mPromoTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView, because Android refuses window features requested
		// after content is added; together with the fullscreen flag it hides both the title bar
		// and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
      
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_about);
		// Views can only be found after the layout is set; called any earlier, findViewById would
		// return null.
		WireUpUIElements();
	}


    private void WireUpUIElements() {

        mBackButton = (Button) findViewById(R.id.btnBackButton);
        mLogoImage = (ImageView) findViewById(R.id.imgLogo);
        mPromoTextView = (TextView)findViewById(R.id.promoTextView);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Amazon builds swap the promo text, link it to a review and hide the asterisk note.
        // Samsung builds only swap the text and leave it unclickable. Any other target keeps the
        // layout's own text but links it to a review.
        switch(Constants.MARKETPLACE_TARGET){
            case AmazonAppstore:{
                mPromoTextView.setText(getString(R.string.about_promotext_amazon));
                mPromoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.LeaveAReview(AboutActivity.this);
                    }
                });

                //hide the Galaxy Note asterisk text view.
                TextView noteTextView = (TextView)findViewById(R.id.galaxyNoteAsterisk);
                noteTextView.setVisibility(View.GONE);


                break;
            }
            case SamsungApps:{
                mPromoTextView.setText(getString(R.string.about_promotext_samsung));
                break;
            }
            default:{
                //assume google, and have something click through to the store.
                mPromoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.LeaveAReview(AboutActivity.this);
                    }
                });
                break;
            }
        }

        mLogoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the browser opens, with an empty label and a value of
                // 1.
                EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_about_clickedspclogo), "", 1);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                startActivity(browserIntent);
            }
        });

        ImageView fbIcon = (ImageView)findViewById(R.id.facebookIcon);
        ImageView twitterIcon = (ImageView)findViewById(R.id.twitterIcon);

        // Both share icons pass this activity to SocialHelper as the context for the share.
        fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.FireFacebookShare(AboutActivity.this);
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.FireGenericShare(AboutActivity.this);
            }
        });

    }

}
