/*
 * Fills a ranking list from RankItem rows and also pages it in as the user scrolls. fillRow draws
 * each row: ranks 1 to 3 get a trophy and a rank color, and other ranks show their number in the
 * default text color. The day or night resource sets are chosen once, in the constructor. A top
 * view and a bottom view repeat the current user's own row; updateSelf fills both and records
 * selfPosition, which getTopViewType and getBottomViewType compare positions against. onScroll
 * passes the visible range to RankListView and asks it for more rows near the end.
 */
package com.landelia.fundqualification.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.RankItem;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.LoaderImageView;
import com.landelia.fundqualification.view.RankListView;

public final class RankListAdapter extends ItemListAdapter implements
		AbsListView.OnScrollListener {
	private View topView;
	private View bottomView;
	
	/**
	 * Zero-based list index of the current user's row; it stays INVALID_POSITION, which is -1,
	 * until updateSelf succeeds.
	 */
	private int selfPosition = AdapterView.INVALID_POSITION;
	/**
	 * This array is indexed by rank minus one, so rank 1 uses the first entry.
	 */
	private int[] rankColors = new int[] { R.color.rank_first,
			R.color.rank_second, R.color.rank_third };
	private int[] trophyDrawables = new int[] { R.drawable.ic_trophy_first,
			R.drawable.ic_trophy_second, R.drawable.ic_trophy_third };
	
	private int[] nightRankColors = new int[] { R.color.rank_first_night,
			R.color.rank_second_night, R.color.rank_third_night };
	private int[] nightTrophyDrawables = new int[] {
			R.drawable.ic_trophy_first_night, R.drawable.ic_trophy_second_night,
			R.drawable.ic_trophy_third_night };
	private int[] trophies;
	private int[] colors;
	private int textColorRes;
	/**
	 * Out of 255, so night-mode avatars are drawn at about 65% opacity.
	 */
	private int nightAlpha = 165;

	private boolean nightMode;
	private Context context;

	public RankListAdapter(Context context) {
		super(context);
		this.context = context;
		// The setting is read only here, so a later switch of night mode needs a new adapter.
		nightMode = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false);
		if (nightMode) {
			trophies = nightTrophyDrawables;
			colors = nightRankColors;
			textColorRes = R.color.text_banner_side;
		} else {
			trophies = trophyDrawables;
			colors = rankColors;
			textColorRes = R.color.font_black;
		}
	}

	private void fillRow(final RankItem item, RankViewHolder holder) {
		// Ranks are taken to start at 1; rank 2 uses trophies[1], and rank 4 or higher shows its
		// number instead.
		if (item.getRank() <= 3) {
			holder.rankingText.setVisibility(View.GONE);
			holder.cupImage.setVisibility(View.VISIBLE);
			holder.cupImage.setImageResource(trophies[item.getRank() - 1]);
		} else {
			holder.rankingText.setVisibility(View.VISIBLE);
			holder.cupImage.setVisibility(View.GONE);
			holder.rankingText.setText(String.valueOf(item.getRank()));
		}
		// A null or empty photo URL falls back to the shared default head bitmap.
		if (TextUtils.isEmpty(item.getPhotoUrl())) {
			holder.headImage.showBitmap(AppUtils.getInstance()
					.getHeadBitmap());
		} else {
			holder.headImage.loadUrl(item.getPhotoUrl());
		}
		holder.userText.setText(item.getUsername());
		holder.correctText.setText(holder.correctText.getResources().getString(
				R.string.rank_correct, item.getCorrectNumber(),
				item.getTotalCount()));
		StringBuffer timeBuilder = new StringBuffer();
		int elapsed = item.getElapsedTime();
		// For example, 45 gives 45秒, and 125 gives 2分5秒 (125 / 60 = 2, 125 % 60 = 5).
		if (elapsed < 60) {
			timeBuilder.append(elapsed).append("秒");
		} else {
			timeBuilder.append(elapsed / 60).append("分").append(elapsed % 60)
					.append("秒");
		}
		holder.timeText.setText(timeBuilder.toString());
		// One color is applied to every text in the row: the rank color for the top three, the
		// theme text color for the rest.
		int colorResId = item.getRank() <= 3 ? colors[item.getRank() - 1]
				: textColorRes;
		int color = context.getResources().getColor(colorResId);
		holder.rankingText.setTextColor(color);
		holder.userText.setTextColor(color);
		holder.correctText.setTextColor(color);
		holder.timeText.setTextColor(color);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void buildHolder(View view) {
		RankViewHolder holder = new RankViewHolder();
		holder.rankingText = (TextView) view.findViewById(R.id.ranking);
		holder.cupImage = (ImageView) view.findViewById(R.id.cup);
		holder.headImage = (LoaderImageView) view.findViewById(R.id.head);
		// setImageAlpha exists from API 16; older devices use ImageView.setAlpha(int) with the
		// same 0 to 255 value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (nightMode) {
				holder.headImage.setImageAlpha(nightAlpha);
			} else {
				holder.headImage.setImageAlpha(255);
			}
		} else {
			if (nightMode) {
				holder.headImage.setAlpha(nightAlpha);
			} else {
				holder.headImage.setAlpha(255);
			}
		}
		holder.userText = (TextView) view.findViewById(R.id.user);
		holder.correctText = (TextView) view.findViewById(R.id.correct);
		holder.timeText = (TextView) view.findViewById(R.id.spent_time);
		// The holder is kept in the view's tag; getView and updateSelf read it back from there.
		view.setTag(holder);
	}

	public final int getTopViewType(int position) {
		// Returns 1 for rows after the user's own row. With selfPosition 4, positions 5 and up
		// give 1, and every position gives 0 before updateSelf.
		return (selfPosition >= 0 && position >= (selfPosition + 1)) ? 1 : 0;
	}

	public final void setTopView(View view) {
		if (view != null) {
			buildHolder(view);
			TypedValue attr = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.bgColorThemeGreen, attr,
					true);
			view.setBackgroundColor(context.getResources().getColor(attr.resourceId));
			topView = view;
		}
	}

	public final void updateSelf(final RankItem item) {
		try {
			// Both views must already be set. If either is missing, the exception is caught and
			// selfPosition keeps its old value.
			fillRow(item, (RankViewHolder) topView.getTag());
			fillRow(item, (RankViewHolder) bottomView.getTag());
			// The 1-based rank becomes a list index; rank 7 gives 6.
			selfPosition = item.getRank() - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getBottomViewType(int position) {
		// Returns 1 for rows up to one past the user's own row. With selfPosition 6, positions 0
		// to 7 give 1.
		return selfPosition >= 0 && position <= (selfPosition + 1) ? 1 : 0;
	}

	public final void setBottomView(View view) {
		if (view != null) {
			buildHolder(view);
			TypedValue attr = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.bgColorThemeGreen, attr,
					true);
			view.setBackgroundColor(context.getResources().getColor(attr.resourceId));
			bottomView = view;
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ranking_list, parent,
					false);
			buildHolder(convertView);
		}

		RankViewHolder holder = (RankViewHolder) convertView.getTag();

		RankItem item = (RankItem) items.get(position);
		// When the current user's row carries a different photo URL from the session, the session
		// is updated to match the list.
		if (item.getUid() == UserSession.getInstance().getId()
				&& !item.getPhotoUrl().equals(
						UserSession.getInstance().getPhotoUrl())) {
			UserSession.getInstance().setPhotoUrl(item.getPhotoUrl());
		}
		fillRow(item, holder);
		TypedValue attr = new TypedValue();
		// The user's own row gets a shaped background resource, and the other rows get a plain
		// color. Both branches set it because rows are reused.
		if (item.getUid() == UserSession.getInstance().getId()) {
			context.getTheme().resolveAttribute(
					R.attr.bgShapeGreenLayoutButton, attr, true);
			convertView.setBackgroundResource(attr.resourceId);
		} else {
			context.getTheme().resolveAttribute(R.attr.bgColorWhite, attr, true);
			convertView.setBackgroundColor(ContextCompat.getColor(context, attr.resourceId));
		}
		return convertView;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with 100 total rows, the first visible at 70 and 12 visible, 18 rows
		// remain, so loadMore is called. Every onScroll callback that stays in that range calls it
		// again.
		if (view instanceof RankListView) {
			((RankListView) view).setFirstVisibleItem(firstVisibleItem);
			((RankListView) view).setLastVisibleItem(firstVisibleItem + visibleItemCount - 1);
			// Request more rows when fewer than 20 remain below the visible ones.
			if (items != null && items.size() != 0
					&& totalItemCount - firstVisibleItem - visibleItemCount < 20) {
				((RankListView) view).loadMore();
			}
		}
	}
}
