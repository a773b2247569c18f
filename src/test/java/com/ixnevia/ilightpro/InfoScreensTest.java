/*
 * Walks from the journal's about button into the about hub and each screen it opens, checking the
 * intents they start. Product and contact buttons must start view intents at addresses held in
 * string resources, the how-it-works and FAQ screens must load their HTML behind a fixed
 * stylesheet, and the tone picker's nav bar must start the journal and about screens. Screens are
 * built from the recorded intents with Screens.open, so each step uses the intent the previous
 * screen really started.
 */
package com.ixnevia.ilightpro;

import static com.ixnevia.ilightpro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixnevia.com.ilightpro.R;

/** The about hub and the screens it opens, and the tone picker. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * Each call builds a fresh journal and hub, so a test that calls fromAbout twice gets
	 * independent screens.
	 */
	private AboutMainActivity about() {
		JournalSelectActivity journal = journal();
		journal.findViewById(R.id.about_btn).performClick();
		return open(journal, AboutMainActivity.class);
	}

	/**
	 * Opens one screen from a fresh hub after checking that the click started it.
	 */
	private <T extends Activity> T fromAbout(int button, Class<T> screen) {
		AboutMainActivity about = about();
		about.findViewById(button).performClick();
		return open(about, screen);
	}

	/**
	 * Consumes the next started intent, so each call must follow exactly one click; the intent
	 * must be a VIEW intent.
	 */
	private Uri viewed(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next.getData();
	}

	@Test
	public void aboutHubOpensEachInfoScreen() {
		AboutMainActivity about = about();
		about.findViewById(R.id.features_button).performClick();
		started(about, FeaturesMainActivity.class);
		about.findViewById(R.id.how_it_works_button).performClick();
		started(about, HowItWorksActivity.class);
		about.findViewById(R.id.faq_button).performClick();
		started(about, FrequentlyAskedQuestionsActivity.class);
		about.findViewById(R.id.questions_button).performClick();
		started(about, HaveQuestionsActivity.class);
	}

	@Test
	public void featuresButtonsOpenTheProductAddresses() {
		FeaturesMainActivity features = fromAbout(R.id.features_button, FeaturesMainActivity.class);
		// Buttons are found by position: the nav bar's about button sits two levels below the
		// root, and the root's second child holds the three product buttons in the order of urls.
		ViewGroup buttons = (ViewGroup) features.findViewById(R.id.about_btn).getParent().getParent();
		buttons = (ViewGroup) buttons.getChildAt(1);
		int[] urls = { R.string.buy_pro_url, R.string.buy_quartz_url, R.string.buy_ultra_url };
		for (int i = 0; i < urls.length; i++) {
			buttons.getChildAt(i).performClick();
			assertEquals(features.getString(urls[i]), viewed(features).toString());
		}
		features.findViewById(R.id.about_btn).performClick();
		// The about button here finishes the features screen instead of starting another hub.
		assertTrue(features.isFinishing());
	}

	@Test
	public void howItWorksAndFaqLoadTheirHtmlBehindTheStylesheet() {
		// Expected data is this stylesheet followed directly by the HTML resource, with nothing
		// between them.
		String style = "<style>body{color:#202020;} em{color:#1565C0;}</style>";
		Activity how = fromAbout(R.id.how_it_works_button, HowItWorksActivity.class);
		Activity faq = fromAbout(R.id.faq_button, FrequentlyAskedQuestionsActivity.class);
		assertEquals(style + how.getString(R.string.how_it_works_html), html(how));
		assertEquals(style + faq.getString(R.string.faq_html), html(faq));
	}

	private String html(Activity screen) {
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.about_btn).getParent().getParent();
		// The text view is the first child of the root's second child, reached the same way as the
		// product buttons.
		HtmlTextView view = (HtmlTextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void haveQuestionsOpensMailWebsiteAndPage() {
		HaveQuestionsActivity questions = fromAbout(R.id.questions_button, HaveQuestionsActivity.class);
		questions.findViewById(R.id.email_address).performClick();
		// The mail address opens a chooser that wraps a SENDTO intent; the address is the
		// scheme-specific part of its mailto URI.
		Intent chooser = shadowOf(questions).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(questions.getString(R.string.email_address), mail.getData().getSchemeSpecificPart());
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

		questions.findViewById(R.id.website_address).performClick();
		assertEquals(questions.getString(R.string.website_address), viewed(questions).toString());
		questions.findViewById(R.id.facebook_button).performClick();
		// This button's address is a fixed string, not a resource.
		assertEquals("https://www.facebook.example/brandpage", viewed(questions).toString());
	}

	@Test
	public void tonePickerOpensWithItsNavBarWired() {
		JournalSelectActivity journal = journal();
		// The tone picker is opened from the journal, and its nav bar then leads back to the
		// journal and to the about hub.
		journal.findViewById(R.id.tone_match_btn).performClick();
		TonePickerActivity tones = open(journal, TonePickerActivity.class);
		tones.findViewById(R.id.add_treatment_btn).performClick();
		started(tones, JournalSelectActivity.class);
		tones.findViewById(R.id.about_btn).performClick();
		started(tones, AboutMainActivity.class);
	}
}
