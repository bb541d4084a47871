/*
 * Fills a match row view from a stored match object: names, pictures and stat counts for both
 * players, finish and win markers, and the creation date. It also records once per match whether
 * the current user won, and wires the opponent's picture to StatsClickListener, which reads the
 * player code from that picture's tag. The view comes back filled, unchanged when it lacks the
 * name box, or null when the match lacks either player or its code.
 */
package app.invites;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.profile.UserProfile;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class MatchViewBinder {

	public static View bindMatchView(View matchView, String code, JSONObject bits) {

		View versusHolder = null;
		View opponentView = null;
		JSONObject p1Object = null;
		JSONObject p2Object = null;
		String winner = null;
		String player1 = null;
		String player2 = null;

		TextView nameBox = (TextView) matchView.findViewById(R.id.TxtMatchName);
		if (nameBox == null) {
			return matchView;
		}
		// The box first shows the code argument, and that text stays even when the method later
		// returns null.
		nameBox.setText(code);

		LinearLayout netLinear = (LinearLayout) matchView.findViewById(R.id.LinMatchStatsHolder);

		versusHolder = matchView.findViewById(R.id.inc_vs_p1);
		opponentView = matchView.findViewById(R.id.inc_vs_p2);

		// From here on, code is the match's own code field, and that is what the tags below carry.
		code = JsonUtils.getString("code", bits);

		player1 = JsonUtils.getString("p1", bits);
		player2 = JsonUtils.getString("p2", bits);

		// Each player's stats live in an object keyed by that player's code, so for p1 equal to u7
		// the stats are read from bits under u7; a missing object means that player has none to
		// show yet.
		p1Object = JsonUtils.getObject(player1, bits);
		p2Object = JsonUtils.getObject(player2, bits);

		if (player1 == null || player2 == null || code == null) {

			return null;
		}

		matchView.setTag(code);
		versusHolder.setTag(code);
		opponentView.setTag(code);

		ImageView pic1 = (ImageView) versusHolder.findViewById(R.id.ImgUserProfile);
		ImageView pic2 = (ImageView) opponentView.findViewById(R.id.ImgUserProfile);

		UserProfile userProfile = BaseApplication.userProfile;
		userProfile.reloadPicture(player1, pic1, null);
		userProfile.reloadPicture(player2, pic2, null);

		pic1.setTag(player1);
		pic2.setTag(player2);

		// Only the opponent's picture opens the stats dialog
		pic1 = !player1.equals(BaseApplication.userProfile.getCode()) ? pic1
				: pic2;
		// When the current user is player1 the second picture is chosen instead; for example, if
		// the user is player1, pic2 gets player2's code as its tag and the click listener.
		pic1.setTag(!player1.equals(BaseApplication.userProfile.getCode()) ? player1
				: player2);
		pic1.setOnClickListener(new StatsClickListener());

		TextView txtName1 = (TextView) versusHolder.findViewById(R.id.TxtUserName);
		TextView txtName2 = (TextView) opponentView.findViewById(R.id.TxtUserName);

		txtName1.setText(BaseApplication.userProfile.getNameOrDefault(
				player1));
		txtName2.setText(BaseApplication.userProfile.getNameOrDefault(
				player2));

		ImageView parimg = (ImageView) matchView.findViewById(R.id.ImgP1_Stat_Finish);
		ImageView p2FinishImg = (ImageView) matchView.findViewById(R.id.ImgP2_Stat_Finish);

		// A player's finish marker turns green only when that player's stats object exists.
		if (p1Object != null) {

			parimg.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
		}
		if (p2Object != null) {

			p2FinishImg
					.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
		}

		ImageView p1_won = (ImageView) matchView.findViewById(R.id.ImgP1_Stat_Won);
		p1_won.setVisibility(View.GONE);

		ImageView p2_won = (ImageView) matchView.findViewById(R.id.ImgP2_Stat_Won);
		p2_won.setVisibility(View.GONE);

		winner = JsonUtils.getString("winner", bits);

		// A winner value matching neither player, which covers any other non-null value, marks
		// both players in orange.
		if (winner != null) {

			if (winner.equals(player1)) {

				p1_won.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
				p1_won.setVisibility(View.VISIBLE);

			} else if (winner.equals(player2)) {

				p2_won.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
				p2_won.setVisibility(View.VISIBLE);

			} else {

				p1_won.setBackgroundResource(R.drawable.shape_circle_bordered_darkorange_8dp_background_white);
				p2_won.setBackgroundResource(R.drawable.shape_circle_bordered_darkorange_8dp_background_white);
				p1_won.setVisibility(View.VISIBLE);
				p2_won.setVisibility(View.VISIBLE);
			}
		}

		if (winner != null) {

			// Remember once whether the current user won this match
			String preferenceName = code + "_WIN_STATE";
			// -1 means no entry yet, so the 1 or 0 is written the first time a winner is seen and
			// is not changed by later binds.
			if (BaseApplication.prefs.getInt(preferenceName, -1) == -1) {

				if (winner.equals(BaseApplication.userProfile.getCode())) {
					BaseApplication.savePrefInt(preferenceName, 1);
				} else {
					BaseApplication.savePrefInt(preferenceName, 0);
				}
			}
		}

		// The stats holder is hidden on every bind, whatever stats are filled in below.
		netLinear.setVisibility(View.GONE);

		if (p1Object != null) {

			TextView correctsTxt = (TextView) matchView.findViewById(R.id.TxtP1_Corrects);
			TextView wrongTxt = (TextView) matchView.findViewById(R.id.TxtP1_Wrongs);
			TextView pointsTxt = (TextView) matchView.findViewById(R.id.TxtP1_Points);
			TextView countTxt = (TextView) matchView.findViewById(R.id.TxtP1_Counts);

			String cnt = null;
			int iCnt = -1;

			// Each stat is shown only when it parses as a non-negative int: "7" shows 7 and "-1"
			// is skipped. Null or non-numeric text throws NumberFormatException, which is caught,
			// so the field keeps its previous text.
			cnt = JsonUtils.getString("count", p1Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					countTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("correct", p1Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					correctsTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("wrong", p1Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					wrongTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("points", p1Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					pointsTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}
		}

		if (p2Object != null) {

			TextView correctsTxt = (TextView) matchView.findViewById(R.id.TxtP2_Corrects);
			TextView wrongTxt = (TextView) matchView.findViewById(R.id.TxtP2_Wrongs);
			TextView pointsTxt = (TextView) matchView.findViewById(R.id.TxtP2_Points);
			TextView countTxt = (TextView) matchView.findViewById(R.id.TxtP2_Counts);

			String cnt = null;
			int iCnt = -1;

			// The same parsing rules as for player one apply to player two's fields.
			cnt = JsonUtils.getString("count", p2Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					countTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("correct", p2Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					correctsTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("wrong", p2Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					wrongTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}

			cnt = JsonUtils.getString("points", p2Object);
			try {
				iCnt = Integer.parseInt(cnt);
				if (iCnt > -1) {
					pointsTxt.setText(iCnt + "");
				}
			} catch (Exception e) {

			}
		}

		long createTime = ItemBase.getCreateTime(bits);

		// The stored create time is in seconds, so it is scaled to milliseconds; for example, 90
		// becomes 90000.
		java.util.Date createDate = new java.util.Date(createTime * 1000);

		// The pattern has two spaces between date and time and uses the device's default locale
		// and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

		TextView talibeTxt = (TextView) matchView.findViewById(R.id.TxtMatchDate);
		talibeTxt.setText(dateFormat.format(createDate).toString());

		return matchView;
	}
}
