/*
 * Checks what each card view shows after a model card is bound through its presenter, run under
 * Robolectric with a landscape television screen. Each test builds a card, usually picks the
 * presenter with CardPresenterSelector, binds it and attaches the view to a shared row. It then
 * checks texts, visibility, image loading and backgrounds. Focus moves between the card and a
 * sibling view, so both the focused and unfocused looks are checked. MainApplication's
 * move-favorite state is static and changes the focused look, so it is reset to 0 before and after
 * every test.
 */
package net.evvotec.app.tvapp.tvleanback.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.google.gson.Gson;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.AdCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.AppCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.ImageCardViewPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.LiveCardNewPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.LiveCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.LiveSponsorCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.LooxAppGameCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.LooxBasicCardPresenter;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.SettingsIconPresenter;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.presenter.CardPresenter;
import net.evvotec.app.tvapp.tvleanback.presenter.IconHeaderItemPresenter;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.MainAppFragment;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Real cards bound through the presenters the rows use; checks what each card view shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CardPresentersTest {
    /**
     * Prefix of every image URL the cards use; file names such as ch3.png or bg3.png are appended
     * to it.
     */
    private static final String IMG = "http://127.0.0.1:8089/img/";

    private Activity activity;
    private LinearLayout row;
    /**
     * A focusable sibling of the cards; giving it focus takes focus off the card under test, which
     * is how the unfocused look is checked after the focused one.
     */
    private View elsewhere;
    /**
     * Created fresh for each test, so a presenter it caches never carries over between tests.
     */
    private CardPresenterSelector selector;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Test code below sets this static state to 1, so it must start at 0 here for the normal
        // focused looks.
        MainApplication.setMoveFavoriteCardState(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Leanback card views read their styles from the theme, so the Leanback theme is applied
        // before any presenter inflates a view.
        activity.setTheme(androidx.leanback.R.style.Theme_Leanback);
        row = new LinearLayout(activity);
        elsewhere = new View(activity);
        elsewhere.setFocusable(true);
        elsewhere.setFocusableInTouchMode(true);
        // Given a small fixed size inside the row that becomes the content view, so it can take
        // focus like a card.
        row.addView(elsewhere, new LinearLayout.LayoutParams(10, 10));
        activity.setContentView(row);
        selector = new CardPresenterSelector(activity);
    }

    @After
    public void tearDown() {
        MainApplication.setMoveFavoriteCardState(0);
    }

    /**
     * Creates the holder with the row as parent, binds the item, then adds the view to the row so
     * it is attached to the window; focus requests and isShown checks depend on that attachment.
     */
    private View bind(Presenter presenter, Object item) {
        Presenter.ViewHolder vh = presenter.onCreateViewHolder(row);
        presenter.onBindViewHolder(vh, item);
        row.addView(vh.view);
        return vh.view;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the card
     * has no such view.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the view's background was inflated from, which is how
     * backgrounds are compared with R.drawable values.
     */
    private static int bg(View card, int id) {
        return res(card.findViewById(id).getBackground());
    }

    private static int res(Drawable d) {
        // Robolectric's shadow records which resource id a drawable was created from.
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Images load asynchronously, so this polls for up to 10000 ms until the view holds a drawable
     * and returns false if none arrives in time.
     */
    private static boolean imageLoads(ImageView image) {
        return TestHost.idleUntil(() -> image.getDrawable() != null, 10000);
    }

    /** A channel as the channel loader reads it from the video table, made a row card by Utils. */
    private static VideoCard channel(String id, String pin, boolean favorite) {
        VideoCard ch = new VideoCard();
        // The id string must be numeric, since it also becomes the integer id.
        ch.setId(Integer.parseInt(id));
        ch.setIdChannel(id);
        ch.setTitle("Sport Plus");
        ch.setDescription("Football Live");
        ch.setChannelDisplayNo("12");
        ch.setChannelPin(pin);
        ch.setImageUrl(IMG + "ch" + id + ".png");
        ch.setBackground(IMG + "bg" + id + ".png");
        // The pin and the favorite flag decide the card: the tests expect pin "0" with favorite
        // true to bind as a LiveCardView with the favorite icon visible, and pin "1" with favorite
        // false as a LiveSponsorCardView with the icon invisible.
        return Utils.CardToVideoCard(ch, favorite, false);
    }

    @Test
    public void liveCardShowsChannelAndChangesLookOnFocusAndInEditMode() {
        // Two identical channels are built, one to choose the presenter and one to bind.
        View card = bind(selector.getPresenter(channel("3", "0", true)), channel("3", "0", true));

        assertEquals(LiveCardView.class, card.getClass());
        // The number field shows the channel id "3", not the display number "12".
        assertEquals("3", text(card, R.id.tvChno));
        // The name joins the display number and the title: "12" and "Sport Plus" give "12) Sport
        // Plus".
        assertEquals("12) Sport Plus", text(card, R.id.tvChname));
        assertEquals("Football Live", text(card, R.id.tvChprog));
        assertEquals(View.VISIBLE, card.findViewById(R.id.favIcon).getVisibility());
        assertTrue(imageLoads(card.findViewById(R.id.ivChlogo)));
        assertTrue(imageLoads(card.findViewById(R.id.ivContainer)));
        assertEquals(R.drawable.new_live_card, bg(card, R.id.llMainBody));

        // Focus on the card swaps the body and image frame backgrounds and the programme text
        // colour.
        card.requestFocus();
        assertEquals(R.drawable.new_live_card_focused, bg(card, R.id.llMainBody));
        assertEquals(R.drawable.live_card_image_frame_focus2, bg(card, R.id.ivContainerFrame));
        assertEquals(activity.getColor(R.color.card_chprog_text_color_focus),
                ((TextView) card.findViewById(R.id.tvChprog)).getCurrentTextColor());

        elsewhere.requestFocus();
        assertEquals(R.drawable.new_live_card, bg(card, R.id.llMainBody));
        assertEquals(R.drawable.live_card_image_frame2, bg(card, R.id.ivContainerFrame));

        // With the state at 1, focus that comes back to the card draws the edit-mode background
        // instead of the normal focused one.
        MainApplication.setMoveFavoriteCardState(1);
        card.requestFocus();
        assertEquals(R.drawable.new_live_card_focused_edit_mode, bg(card, R.id.llMainBody));
    }

    @Test
    public void sponsorCardDrawsSponsorLookBeforeAndAfterFocus() {
        VideoCard sponsor = channel("5", "1", false);
        View card = bind(selector.getPresenter(sponsor), sponsor);

        assertEquals(LiveSponsorCardView.class, card.getClass());
        assertEquals("12) Sport Plus", text(card, R.id.tvChname));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.favIcon).getVisibility());
        assertTrue(imageLoads(card.findViewById(R.id.ivChlogo)));
        assertEquals(R.drawable.new_live_sponsor_card, bg(card, R.id.llMainBody));
        assertEquals(R.drawable.live_sponsor_card_image_frame2, bg(card, R.id.ivContainerFrame));

        card.requestFocus();
        assertEquals(R.drawable.new_live_sponsor_card_focused, bg(card, R.id.llMainBody));
        assertEquals(R.drawable.live_sponsor_card_image_frame_focus2, bg(card, R.id.ivContainerFrame));
        elsewhere.requestFocus();
        assertEquals(R.drawable.new_live_sponsor_card, bg(card, R.id.llMainBody));
    }

    @Test
    public void catchUpCardShowsProgrammeAndHighlightsOnFocus() {
        // As EpgDataHelper.GetEpgDbForLive makes it from a programme of channel 1.
        VideoCard programme = new VideoCard();
        // The type is set explicitly; it decides which presenter the selector returns.
        programme.setType(Card.Type.LOOX_DLTV_CATCHUP_CARD);
        programme.setId(1);
        programme.setIdChannel("1");
        programme.setTitle("Morning News");
        programme.setDescription("The morning headlines");
        programme.setImageUrl(IMG + "epg5.png");
        programme.setBackground(IMG + "epg5.png");
        View card = bind(selector.getPresenter(programme), programme);

        assertEquals(LooxBasicImageCardView.class, card.getClass());
        assertEquals("Morning News", text(card, R.id.tvChname));
        assertEquals("The morning headlines", text(card, R.id.tvChprog));
        // Catch-up cards hide the ad bar completely, taking no space.
        assertEquals(View.GONE, card.findViewById(R.id.ivAdbar).getVisibility());
        assertTrue(imageLoads(card.findViewById(R.id.ivContainer)));

        card.requestFocus();
        assertEquals(R.drawable.new_live_card_focused, bg(card, R.id.llMainBody));
        // When focused, the footer changes to a plain colour rather than a drawable resource.
        assertEquals(activity.getColor(R.color.loox_live_card_detail_gb), ((ColorDrawable) card.findViewById(R.id.rlFooter).getBackground()).getColor());
        elsewhere.requestFocus();
        // When unfocused, the body is a colour drawable of 0, fully transparent, instead of a
        // drawable resource.
        assertEquals(0, ((ColorDrawable) card.findViewById(R.id.llMainBody).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.default_card_footer_background_color), ((ColorDrawable) card.findViewById(R.id.rlFooter).getBackground()).getColor());
    }

    /** A card with a local drawable name, as the raw rows give it, and the given images. */
    private static VideoCard card(String local, String background, String logo) {
        // Gson fills localImageResourceName from JSON, as it does for a raw row; a null name
        // parses "{}" and leaves the field unset.
        VideoCard card = new Gson().fromJson(local == null ? "{}" : "{localImageResourceName: '" + local + "'}", VideoCard.class);
        card.setBackground(background);
        card.setImageUrl(logo);
        return card;
    }

    @Test
    public void catchUpCardWithALocalImageShowsIt() {
        // Empty background and logo URLs leave the local drawable as the only image source.
        VideoCard programme = card("ic_settings_network", "", "");
        programme.setType(Card.Type.LOOX_DLTV_CATCHUP_CARD);
        assertTrue(imageLoads(bind(selector.getPresenter(programme), programme).findViewById(R.id.ivContainer)));
    }

    @Test
    public void failedImagesShowTheCardColourAndNeverReachACardBoundSince() {
        String missing = "http://127.0.0.1:8089/missing.png";
        // All three presenters must show the same fallback colour when both images of the card
        // fail.
        for (Presenter presenter : new Presenter[] {new ImageCardViewPresenter(activity), new LiveCardPresenter(activity), new LooxAppGameCardPresenter(activity)}) {
            ImageView image = ((ImageCardView) bind(presenter, card(null, missing, missing))).getMainImageView();
            // Polls until the failure has replaced the image with a colour drawable, for up to 10
            // seconds.
            assertTrue(TestHost.idleUntil(() -> image.getDrawable() instanceof ColorDrawable, 10000));
            assertEquals(activity.getColor(R.color.default_card_background_color), ((ColorDrawable) image.getDrawable()).getColor());
        }
        // A view rebound to a local-image card before its earlier card's images failed.
        for (Presenter presenter : new Presenter[] {new ImageCardViewPresenter(activity), new LooxAppGameCardPresenter(activity)}) {
            // Bind, unbind, then rebind the same holder to a card with a local image, so the first
            // card's image requests may fail after the view already shows the second card.
            Presenter.ViewHolder vh = presenter.onCreateViewHolder(row);
            presenter.onBindViewHolder(vh, card(null, missing, missing));
            presenter.onUnbindViewHolder(vh);
            presenter.onBindViewHolder(vh, card("ic_settings_network", "", ""));
            row.addView(vh.view);
            // The condition never becomes true, so this always waits the full 2000 ms, leaving
            // time for late failures to arrive.
            TestHost.idleUntil(() -> false, 2000);
            // The local bitmap must still be shown; a late failure of the earlier card must not
            // paint the fallback colour over it.
            assertTrue(((ImageCardView) vh.view).getMainImageView().getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void settingsIconCardFromRawRowShowsIconAndTitleAndLightensOnFocus() {
        // Reads the raw settings row, parses it as a CardRow and binds its second card, whose
        // title is expected to be "Ethernet".
        String json = MainApplication.getUtils().inputStreamToString(activity.getResources().openRawResource(R.raw.icon_settings));
        CardRow settings = new Gson().fromJson(json, CardRow.class);
        ImageCardView card = (ImageCardView) bind(new SettingsIconPresenter(activity), settings.getCards().get(1));

        assertEquals("Ethernet", card.getTitleText());
        assertTrue(imageLoads(card.getMainImageView()));
        TextView title = card.findViewById(R.id.title_text);

        card.requestFocus();
        assertEquals(activity.getColor(R.color.black), title.getCurrentTextColor());
        // The settings card's own background, a plain colour, switches between the focused and
        // normal setting colours.
        assertEquals(activity.getColor(R.color.settings_card_background_focussed), ((ColorDrawable) card.getBackground()).getColor());
        elsewhere.requestFocus();
        assertEquals(activity.getColor(R.color.white), title.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.settings_card_background), ((ColorDrawable) card.getBackground()).getColor());
    }

    @Test
    public void adCardDrawsItsFrameAndAdMarkAndChangesOnFocus() {
        ADCard ad = new ADCard(0);
        View card = bind(selector.getPresenter(ad), ad);

        assertEquals(AdCardView.class, card.getClass());
        // isShown is true only if the ad view and all its ancestors are visible and attached to
        // the window.
        assertTrue(card.findViewById(R.id.ad_view).isShown());
        // Unfocused, the logo shows the white ad icon; focus switches it to the plain ad icon and
        // back.
        assertEquals(R.drawable.ad_icon_white, res(((ImageView) card.findViewById(R.id.ivChlogo)).getDrawable()));

        card.requestFocus();
        assertEquals(R.drawable.ad_icon, res(((ImageView) card.findViewById(R.id.ivChlogo)).getDrawable()));
        assertEquals(R.drawable.new_live_card_focused, bg(card, R.id.llMainBody));
        elsewhere.requestFocus();
        assertEquals(R.drawable.ad_icon_white, res(((ImageView) card.findViewById(R.id.ivChlogo)).getDrawable()));
    }

    @Test
    public void headerShowsIconByIdAndNameAndBrightensWhenSelected() {
        IconHeaderItemPresenter presenter = new IconHeaderItemPresenter();
        Presenter.ViewHolder vh = presenter.onCreateViewHolder(row);
        // The header id, not the name, chooses the icon: HEADER_ID_MAIN_GUIDE maps to the guide
        // icon.
        presenter.onBindViewHolder(vh, new ListRow(new HeaderItem(MainAppFragment.HEADER_ID_MAIN_GUIDE, "Guide"), new ArrayObjectAdapter()));

        assertEquals("Guide", text(vh.view, R.id.header_label));
        assertEquals(R.drawable.ic_header_guide, res(((ImageView) vh.view.findViewById(R.id.header_icon)).getDrawable()));
        // An unselected header draws at half alpha; a select level of 1 brings it to full alpha.
        assertEquals(0.5f, vh.view.getAlpha(), 0.01f);
        presenter.setSelectLevel((IconHeaderItemPresenter.ViewHolder) vh, 1f);
        assertEquals(1f, vh.view.getAlpha(), 0.01f);
    }

    @Test
    public void videoCardShowsTitleProgrammeAndImage() {
        Video video = new Video.VideoBuilder().id(2).title("Kids Fun").description("Cartoon Time")
                .cardImageUrl(IMG + "ch2.png").build();
        // CardPresenter binds Video models directly, without the selector.
        ImageCardView card = (ImageCardView) bind(new CardPresenter(), video);

        assertEquals("Kids Fun", card.getTitleText());
        assertEquals("Cartoon Time", card.getContentText());
        assertTrue(imageLoads(card.getMainImageView()));
    }

    @Test
    public void selectorPicksOnePresenterPerCardType() {
        // Expected presenter class for each card type the selector handles.
        Object[][] expected = {{Card.Type.AD_CARD, AdCardPresenter.class}, {Card.Type.APP_CARD, AppCardPresenter.class},
                {Card.Type.LOOX_APP_GAME_CARD, LooxAppGameCardPresenter.class}, {Card.Type.LOOX_DLTV_CATCHUP_CARD, LooxBasicCardPresenter.class},
                {Card.Type.LOOX_LIVE_CARD, LiveCardNewPresenter.class}, {Card.Type.LOOX_LIVE_SPONSOR_CARD, LiveSponsorCardPresenter.class}};
        for (Object[] pair : expected) {
            Card card = new Card();
            card.setType((Card.Type) pair[0]);
            Presenter presenter = selector.getPresenter(card);
            assertEquals(pair[0].toString(), pair[1], presenter.getClass());
            // The selector hands back the same presenter instance for a type on every call.
            assertSame(presenter, selector.getPresenter(card));
        }
        // A Card with no type set falls back to ImageCardViewPresenter.
        assertEquals(ImageCardViewPresenter.class, selector.getPresenter(new Card()).getClass());
        // The selector keeps one presenter slot per Card.Type value.
        assertEquals(Card.Type.values().length, selector.getPresenters().length);
    }
}
