/*
 * Maps each LessonCard in the list to a page fragment chosen by its catCardType string, and passes
 * most cards to the fragment as Gson JSON together with their position. The list reference can be
 * swapped through setCards. Because every item reports POSITION_NONE, a notifyDataSetChanged after
 * an insertion rebuilds the pages so that new feedback cards appear. After each pager update the
 * progress bar is set one past the current page. The lesson-level values from the constructor go
 * only to the lesson-complete fragment.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import bo.oei.lenguas.lenguas.activities.card.fragments.AssembleCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.AudioQuestionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardInfoFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardTournamentPrizeFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.EnrollLessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.ImageChoiceFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonCompleteFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LetterCompletionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmauCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmiCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.ReviewEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.RoundEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.SelectCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TinpalCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TranslateCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TypeCardFragment;
import bo.oei.lenguas.lenguas.helpers.view.CustomViewPager;
import bo.oei.lenguas.lenguas.models.game.LessonCard;

import com.google.gson.Gson;

import java.util.List;

class CardPagerAdapter extends FragmentStatePagerAdapter {
    private final ProgressBar progressBar;
    /**
     * Not final: setCards replaces it, and getCount and getItem read whichever list is current.
     */
    private List<LessonCard> cards;
    private final CustomViewPager viewPager;
    private final String description;
    private final int lessonId;
    private final int versionId;
    private final int lessonType;
    private final Gson gson;

    CardPagerAdapter(FragmentManager fm, List<LessonCard> cards, ProgressBar progressBar, CustomViewPager viewPager, String description, int lessonId, int versionId, int lessonType, Gson gson) {
        super(fm);
        this.cards = cards;
        this.progressBar = progressBar;
        this.viewPager = viewPager;
        this.description = description;
        this.lessonId = lessonId;
        this.versionId = versionId;
        this.lessonType = lessonType;
        this.gson = gson;
    }

    @Override
    public Fragment getItem(int position) {
        LessonCard card = cards.get(position);
        // A card whose type is null would make this string switch throw NullPointerException.
        switch (card.getCatCardType()) {
            // TINTEC cards pass only their key item id, not the whole card.
            case "TINTEC":
                return CardInfoFragment.newInstance(card.getIdKeyItem());
            case "TINPAL":
                // The boolean selects the plain or the feedback variant of the same fragment;
                // TINPAL_FEEDBACK below passes true.
                return TinpalCardFragment.newInstance(toJson(card), false, position);
            case "TINPAL_FEEDBACK":
                return TinpalCardFragment.newInstance(toJson(card), true, position);
            case "PRMIIAMA":
            case "PRMIIAAM":
                return PrmiCardFragment.newInstance(toJson(card), position);
            case "PRDEIAAM":
            case "PRSEIAMA":
            case "PRSEIAAM":
                return SelectCardFragment.newInstance(toJson(card), position);
            case "PRTRTEAM":
            case "PRTRTEMA":
                return TypeCardFragment.newInstance(toJson(card), position);
            case "PRASAUEJ":
                return AudioQuestionFragment.newInstance(toJson(card), position);
            case "PRCOMPAL":
                return LetterCompletionFragment.newInstance(toJson(card), position);
            case "PRCOMFRA":
                return ImageChoiceFragment.newInstance(toJson(card), position);
            case "PRMAU":
                return PrmauCardFragment.newInstance(toJson(card), position);
            case "LCCOMFRA":
                return LessonCompleteFragment.newInstance(toJson(card), position);
            case "LCTRFRA":
            case "LCDICFRA":
                return TranslateCardFragment.newInstance(toJson(card), position);
            case "PRARFRA":
                return AssembleCardFragment.newInstance(toJson(card), position);
            // Only this case uses the description, lessonId, versionId and lessonType given to the
            // constructor instead of the card itself.
            case "LESSON_COMPLETE":
                return EnrollLessonEndFragment.newInstance(description, lessonId, versionId, lessonType);
            case "LESSON_REVIEW_END":
                return ReviewEndFragment.newInstance();
            case "LESSON_PRACTICE_END":
                return PracticeEndFragment.newInstance();
            // This card and the two end cards above get no card data.
            case "LESSON_ROUND_END":
                return new RoundEndFragment();
            case "TOURNAMENT_INFO":
                return CardTournamentPrizeFragment.newInstance(toJson(card));
            // Any unrecognised type falls back to the plain TINPAL fragment rather than failing.
            default:
                return TinpalCardFragment.newInstance(toJson(card), false, position);
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Progress is one-based: on page 0 the bar shows 1, and on page 4 it shows 5.
        progressBar.setProgress(viewPager.getCurrentItem() + 1);
    }

    void setCards(List<LessonCard> cards) {
        this.cards = cards;
    }

    private String toJson(LessonCard card) {
        // Each call serializes the card afresh with the Gson instance given to the constructor.
        return gson.toJson(card);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return POSITION_NONE;
    }
}
