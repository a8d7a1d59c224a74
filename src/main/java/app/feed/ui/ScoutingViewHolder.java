/*
 * Binds a scouting request card showing home and away team names and logos on top of the base
 * attachment holder. After the base bind, it sizes both name texts from the content width and
 * highlights any search match in each name. Each logo uses the team's file id if present, then its
 * logo id, and otherwise only a group placeholder. The placeholder is left out when the image is
 * already in the session's profile storage. When the item has reactions, the reaction summary gets
 * a fixed margin and height.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;

import app.feed.ImageLoader;
import app.util.BitmapUtils;
import app.util2.IconFactory;
import widget.AvatarView;

public final class ScoutingViewHolder extends AttachmentHolder
{
    public final FeedItemArrayAdapter adapter6;
    public final AvatarView awayLogo;
    public final AvatarView homeLogo;
    public final TextView homeNameView;
    public final TextView awayNameView;

    public ScoutingViewHolder(FeedItemArrayAdapter adapter, View itemView)
    {
        super(adapter, itemView);
        this.adapter6 = adapter;
        awayLogo = new AvatarView(itemView.findViewById(R.id.ac_scouting_away_logo));
        homeLogo = new AvatarView(itemView.findViewById(R.id.ac_scouting_home_logo));
        homeNameView = itemView.findViewById(R.id.ac_scouting_home_name);
        awayNameView = itemView.findViewById(R.id.ac_scouting_away_name);
    }

    @Override
    public final void bind(int listIndex)
    {
        super.bind(listIndex);
        // `&` binds after the arithmetic, so the low bit of the quotient is cleared and the size
        // is always even. For example, a width of 500 gives 400, then 472 / 72 = 6 → 6; a width of
        // 600 gives 552 / 72 = 7 → 6.
        homeNameView.setTextSize((72 + adapter6.getContentWidth() * 4 / 5) / 72 & ~1);
        awayNameView.setTextSize((72 + adapter6.getContentWidth() * 4 / 5) / 72 & ~1);
        highlightSearchText(scoutingRequest.homeTeamName, homeNameView, listIndex);
        // Loading by file id passes `true` to `ImageLoader.loadImage`, while loading by logo id
        // passes `false`. The file id takes precedence when both are set.
        if (scoutingRequest.homeTeamFileId != null) {
            // When the image is already in profile storage, no placeholder is set, so the stored
            // image appears without a placeholder first.
            homeLogo.setPlaceholder(adapter6.session.profileStorage.contains(scoutingRequest.homeTeamFileId) ? null :
                    IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
            ImageLoader.loadImage(adapter6.session, scoutingRequest.homeTeamFileId, true, homeLogo);
        } else if (scoutingRequest.homeTeamLogoId != null) {
            homeLogo.setPlaceholder(adapter6.session.profileStorage.contains(scoutingRequest.homeTeamLogoId) ? null :
                    IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
            ImageLoader.loadImage(adapter6.session, scoutingRequest.homeTeamLogoId, false, homeLogo);
        } else {
            // With neither id present, no load starts and the group placeholder stays.
            homeLogo.setPlaceholder(IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
        }
        highlightSearchText(scoutingRequest.awayTeamName, awayNameView, listIndex);
        if (scoutingRequest.awayTeamFileId != null) {
            awayLogo.setPlaceholder(adapter6.session.profileStorage.contains(scoutingRequest.awayTeamFileId) ? null :
                    IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
            ImageLoader.loadImage(adapter6.session, scoutingRequest.awayTeamFileId, true, awayLogo);
        } else if (scoutingRequest.awayTeamLogoId != null) {
            awayLogo.setPlaceholder(adapter6.session.profileStorage.contains(scoutingRequest.awayTeamLogoId) ? null :
                    IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
            ImageLoader.loadImage(adapter6.session, scoutingRequest.awayTeamLogoId, false, awayLogo);
        } else {
            awayLogo.setPlaceholder(IconFactory.getIconBitmap(IconManager.ICON.GROUP_PH));
        }
        // Any reaction gives the summary a 5 dp top margin and a 28 dp height, whatever the text
        // state.
        if (item.reactions != null && !item.reactions.isEmpty()) {
            LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            attrs.topMargin = BitmapUtils.dpToPx(5);
            attrs.height = BitmapUtils.dpToPx(28);
            reactionSummaryText.setLayoutParams(attrs);
        }
    }
}
