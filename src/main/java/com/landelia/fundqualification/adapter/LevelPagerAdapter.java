/*
 * Shows one page per level of a chapter in a ViewPager. The constructor inflates every page view
 * up front and keeps them in levelViews by position. instantiateItem binds the cached view through
 * bindLevel and attaches it, while destroyItem only detaches it, so pages are reused rather than
 * rebuilt. bindLevel chooses a locked, an open or a date-based layout from the LevelInfo and the
 * chapter's progress. transformPage scales and lifts a cached page as it scrolls, using the same
 * position index as the list.
 */
package com.landelia.fundqualification.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;

import java.util.ArrayList;

public final class LevelPagerAdapter extends PagerAdapter {

    private Context context2;
    private LayoutInflater inflater2;
    private LevelGroup chapter;
    /**
     * Page views indexed by level position, filled once in the constructor; every other method
     * reads them with get(position).
     */
    private ArrayList levelViews;
    private int chapterId;
    /**
     * Level count from the UserSession entry for chapterId, which may come from a different model
     * than chapter; bindLevel uses it only to hide the skip button on the last level.
     */
    private int totalLevels;
    /**
     * Maximum elevation in pixels for the page's center frame (5 dp), scaled down in
     * transformPage.
     */
    private int elevation;

    @SuppressLint("InflateParams")
    public LevelPagerAdapter(Context context, LevelGroup chapterModel, int chapterIDmap) {
        context2 = context;
        levelViews = new ArrayList<>();
        chapterId = chapterIDmap;
        // This lookup runs before the null check on chapter, so the session must return an entry
        // for chapterIDmap or the constructor fails.
        totalLevels = UserSession.getInstance().findPosition(chapterIDmap).getLevelCount();
        chapter = chapterModel;
        inflater2 = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        elevation = AppUtils.getInstance().dpToPx(5.0F);

        // With no chapter or level list, no views are inflated and levelViews stays empty.
        if (chapter == null
                || chapter.getLevels() == null) {
            return;
        }

        for (int i = 0; i < chapter.getLevelCount(); i++) {
            // Inflated with a null parent because the ViewPager becomes the parent later, in
            // instantiateItem.
            levelViews.add(inflater2.inflate(R.layout.fragment_level_list, null));
        }
    }


    /**
     * True only for the final index of the level list; with 5 levels, that is position 4.
     */
    private boolean isLastLevel(int position) {
        return (chapter != null && chapter.getLevels() != null && (position == chapter.getLevels().size() - 1));
    }


    /**
     * Empties the cached page views; the adapter holds no other reference to them.
     */
    public void release() {
        if (levelViews != null)
            levelViews.clear();
    }


    /**
     * Fills the cached page at position from its LevelInfo. Out-of-range positions or a missing
     * chapter are ignored, and any exception is printed, so one bad level leaves its page partly
     * bound instead of stopping the pager.
     */
    public void bindLevel(int position) {
        if (position < 0
                || chapter == null
                || chapter.getLevels() == null
                || position >= chapter.getLevels().size()) {
            return;
        }

        try {
            LevelInfo level = (LevelInfo) chapter.getLevels().get(position);
            View view = (View) levelViews.get(position);
            LevelPageHolder holder;

            // The first bind of a page resolves all child views into a holder stored as the tag;
            // later binds of the same cached view reuse that holder.
            if (view.getTag() == null) {
                holder = new LevelPageHolder();
                holder.challengeButton = (Button) view.findViewById(R.id.button_challenge);
                holder.skipButton = (Button) view.findViewById(R.id.button_skip);
                holder.descriptionText = (TextView) view.findViewById(R.id.text_level_description);
                holder.studyButton = (Button) view.findViewById(R.id.button_study);
                holder.nameText = (TextView) view.findViewById(R.id.text_level_name);
                holder.numberText = (TextView) view.findViewById(R.id.text_level_number);
                holder.promptText = (TextView) view.findViewById(R.id.text_prompt);
                holder.lockPicture = view.findViewById(R.id.lock_picture);
                holder.studyLockPicture = view.findViewById(R.id.study_lock_picture);
                holder.starOne = (ImageView) view.findViewById(R.id.star_one);
                holder.starTwo = (ImageView) view.findViewById(R.id.star_two);
                holder.starThree = (ImageView) view.findViewById(R.id.star_three);
                view.findViewById(R.id.center_frame);
                holder.timeText = (TextView) view.findViewById(R.id.level_time);
                holder.starsLayout = view.findViewById(R.id.layout_stars);

                view.setTag(holder);
            } else {
                holder = (LevelPageHolder) view.getTag();
            }

            // All three buttons carry the level position as their tag, so one click handler can
            // tell which level was pressed.
            holder.studyButton.setTag(position);
            holder.challengeButton.setTag(position);
            holder.skipButton.setTag(position);

            holder.descriptionText.setText(level.getDesc());
            holder.nameText.setText(level.getName());

            // type 3 is a time-based level
            if (level.getType() != 3) {
                // For ordinary and ranking levels, the study button is shown only when the level
                // has materials.
                holder.challengeButton.setVisibility(View.VISIBLE);
                holder.studyButton.setVisibility(level.hasMaterials() ? View.VISIBLE : View.INVISIBLE);
                // A level counts as open when it is unlocked itself or when the chapter's last
                // passed index reaches it; with lastPassedIndex 2, positions 0 to 2 are open even
                // if not unlocked.
                if (level.isUnlocked() || chapter.getLastPassedIndex() >= position) {
                    boolean unlocked = level.isUnlocked();
                    holder.promptText.setVisibility(View.INVISIBLE);
                    holder.lockPicture.setVisibility(View.INVISIBLE);
                    holder.studyLockPicture.setVisibility(View.INVISIBLE);
                    holder.skipButton.setVisibility(unlocked ? View.GONE : View.VISIBLE);
                    holder.studyButton.setEnabled(level.hasMaterials());
                    holder.challengeButton.setEnabled(true);
                    TypedValue typedValue = new TypedValue();
                    // Button text colours come from theme attributes, so resolveAttribute first
                    // turns the attribute into a colour resource id.
                    context2.getTheme().resolveAttribute(R.attr.textColorWhite, typedValue, true);
                    holder.studyButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));
                    holder.challengeButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));
                    // type 2 is a ranking level
                    if (level.getType() == 2) {
                        holder.studyButton.setText(R.string.rank);
                        holder.studyButton.setEnabled(true);
                    } else {
                        holder.studyButton.setText(R.string.learning);
                    }

                    // On the last level, study visibility follows unlocked instead of
                    // hasMaterials.
                    if (!isLastLevel(position)) {
                        holder.studyButton.setVisibility(!level.hasMaterials() ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        holder.studyButton.setVisibility(!unlocked ? View.INVISIBLE : View.VISIBLE);
                    }

                    // Final skip rule: shown for an open but not unlocked level unless it is the
                    // last of totalLevels; with totalLevels 8, position 7 never offers skip.
                    if (!unlocked && position != totalLevels - 1) {
                        holder.skipButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.skipButton.setVisibility(View.GONE);
                    }

                    // Stars are only ever set to the yellow icon here; a star count of 2 fills
                    // stars one and two and leaves star three with whatever image it already has.
                    context2.getTheme().resolveAttribute(R.attr.iconLevelStarYellow, typedValue, true);
                    if (level.getStar() > 0) {
                        holder.starOne.setImageResource(typedValue.resourceId);
                    }
                    if (level.getStar() > 1) {
                        holder.starTwo.setImageResource(typedValue.resourceId);
                    }
                    if (level.getStar() > 2) {
                        holder.starThree.setImageResource(typedValue.resourceId);
                    }
                } else {
                    // Locked state: both actions are disabled, the lock and prompt are shown, and
                    // the study lock appears only where materials exist.
                    holder.skipButton.setVisibility(View.GONE);
                    holder.challengeButton.setEnabled(false);
                    holder.studyButton.setEnabled(false);
                    holder.promptText.setVisibility(View.VISIBLE);
                    holder.lockPicture.setVisibility(View.VISIBLE);
                    holder.studyLockPicture.setVisibility(level.hasMaterials() ? View.VISIBLE : View.INVISIBLE);
                    TypedValue typedValue = new TypedValue();
                    context2.getTheme().resolveAttribute(R.attr.textColorDisabled, typedValue, true);
                    holder.studyButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));
                    holder.challengeButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));
                }

                // The last level is labelled with the Boss string; any other level shows its
                // position over the page count, so position 2 of 10 pages reads 3/10.
                if (isLastLevel(position)) {
                    holder.numberText.setText(R.string.Boss);
                } else {
                    holder.numberText.setText((position + 1) + "/" + levelViews.size());
                }

            } else {
                // Time-based levels hide stars, skip, challenge and lock, and are driven by course
                // date instead of progress.
                holder.numberText.setText((position + 1) + "/" + levelViews.size());
                holder.starsLayout.setVisibility(View.GONE);
                holder.skipButton.setVisibility(View.GONE);
                holder.challengeButton.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.lockPicture.setVisibility(View.GONE);
                holder.studyButton.setVisibility(View.VISIBLE);
                ServerClock clock = ServerClock.getInstance();
                TypedValue typedValue = new TypedValue();

                // getCourseDate is compared with the start of the current day from ServerClock, so
                // a level counts as today only when its date equals that value exactly; an earlier
                // date is past and a later one is future.
                long day = clock.getDayStart();

                // Past days stay open for review, with past styling on the time label.
                if (level.getCourseDate() < day) {
                    holder.studyLockPicture.setVisibility(View.GONE);
                    holder.timeText.setText(R.string.past);
                    holder.studyButton.setText(R.string.review);
                    holder.studyButton.setEnabled(true);

                    context2.getTheme().resolveAttribute(R.attr.textColorWhite, typedValue, true);
                    holder.studyButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    holder.promptText.setVisibility(View.INVISIBLE);
                    context2.getTheme().resolveAttribute(R.attr.textColorTimeMapPast, typedValue, true);
                    holder.timeText.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    context2.getTheme().resolveAttribute(R.attr.bgShapeTimeMapPast, typedValue, true);
                    holder.timeText.setBackgroundResource(typedValue.resourceId);
                } else if (level.getCourseDate() == day) {
                    holder.studyLockPicture.setVisibility(View.GONE);
                    holder.timeText.setText(R.string.today);
                    holder.studyButton.setEnabled(true);

                    context2.getTheme().resolveAttribute(R.attr.textColorWhite, typedValue, true);
                    holder.studyButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    holder.promptText.setVisibility(View.INVISIBLE);
                    holder.timeText.setText(R.string.today);

                    // typedValue still holds textColorWhite from the resolve above, so the time
                    // label gets the same white.
                    holder.timeText.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    context2.getTheme().resolveAttribute(R.attr.bgShapeTimeMapToday, typedValue, true);
                    holder.timeText.setBackgroundResource(typedValue.resourceId);
                } else {
                    // Future days disable study and show the time-unlock prompt and study lock.
                    holder.studyLockPicture.setVisibility(View.VISIBLE);
                    holder.promptText.setText(R.string.time_level_unlock);
                    holder.promptText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(R.string.future);
                    holder.studyButton.setEnabled(false);

                    context2.getTheme().resolveAttribute(R.attr.textColorDisabled, typedValue, true);
                    holder.timeText.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    context2.getTheme().resolveAttribute(R.attr.textColorDisabled, typedValue, true);
                    holder.studyButton.setTextColor(ContextCompat.getColor(context2, typedValue.resourceId));

                    context2.getTheme().resolveAttribute(R.attr.bgShapeTimeMapFuture, typedValue, true);
                    holder.timeText.setBackgroundResource(typedValue.resourceId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales a page by 1 - offset/7 and sets its center frame elevation to (1 - offset) times the
     * stored elevation; offset 0.7 gives scale 0.9 and 30% of 5 dp. Negative or out-of-range
     * positions return early, and setElevation runs only on Lollipop and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void transformPage(int position, float positionOffset) {
        try {
            if (position < 0) {
                return;
            }

            if (chapter != null && position >= chapter.getLevels().size()) {
                return;
            }

            View view = (View) levelViews.get(position);
            view.setScaleX(1 - positionOffset / 7);
            view.setScaleY(1 - positionOffset / 7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.findViewById(R.id.center_frame).setElevation((1 - positionOffset) * elevation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only detaches the view; it stays in levelViews so instantiateItem can attach it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Counts from chapter.getLevelCount, which has to match the number of inflated views for
     * get(position) to succeed.
     */
    @Override
    public int getCount() {
        return chapter != null ? chapter.getLevelCount() : 0;
    }

    /**
     * POSITION_NONE makes the ViewPager drop and re-instantiate every page on
     * notifyDataSetChanged, which rebinds the cached views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Binds before attaching and returns the view itself as the page key. The parent check avoids
     * adding a view that is already attached, which addView would reject. On failure, null is
     * returned.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = null;

        try {
            bindLevel(position);

            item = (View) levelViews.get(position);

            if (item.getParent() == null) {
                ((ViewPager) container).addView(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Page keys are the views themselves, as instantiateItem returns them.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
