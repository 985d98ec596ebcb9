/*
 * Shows a row of five star images for a 1 to 5 rating. initView inflates score_star into the
 * layout, then adds five ImageViews tagged 1 to 5. When clicks are enabled, tapping a star calls
 * setScore with its tag and then notifies the listener. setScore lights the first stars and stores
 * the score.
 */
package com.sl.project.midas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScoreStar extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private OnScoreChangedListener mOnScoreChangedListener;
	private List<ImageView> mStars;
	private int score;

	private boolean canClickStar;
	private int starSize;
	private int starPadding;

	/**
	 * With this constructor, starSize, starPadding and canClickStar keep their defaults of 0, 0
	 * and false, so the stars get zero size and no click handlers.
	 */
	public ScoreStar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	@SuppressLint("Recycle")
	public ScoreStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ScoreStar);
		// Defaults: a 40 dp star, a 5 dp margin, and clickable stars.
		starSize = (int) typedArray.getDimension(R.styleable.ScoreStar_size, Utils.dipToPixel(40));
		starPadding = (int) typedArray.getDimension(R.styleable.ScoreStar_margin, Utils.dipToPixel(5));
		canClickStar = typedArray.getBoolean(R.styleable.ScoreStar_clickable, true);
		initView();
	}

	public void setOnScoreChangedListener(OnScoreChangedListener listener) {
		this.mOnScoreChangedListener = listener;
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.score_star, this);
		mStars = new ArrayList<ImageView>();
		// One LayoutParams object is shared by all five stars, so they all get the same size and
		// margins.
		LayoutParams param = new LayoutParams(starSize, starSize);
		param.setMargins(starPadding, starPadding, starPadding, starPadding);
		for (int i = 0; i < 5; i++) {
			ImageView star = new ImageView(mContext);
			star.setLayoutParams(param);
			star.setTag(i + 1);
			if (canClickStar) {
				star.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int score = (Integer) arg0.getTag();
						setScore(score);
						if (mOnScoreChangedListener != null) {
							mOnScoreChangedListener.onScoreChanged(score);
						}
					}
				});
			}
			mStars.add(star);
			addView(star);
		}
	}

	public int getScore() {
		return score;
	}

	/**
	 * The number of lit stars is clamped to 0..5, but the raw value is stored: setScore(7) lights
	 * all five and getScore returns 7. Until setScore is first called, the stars have no image.
	 */
	public void setScore(int score) {
		int starNum = Math.min(Math.max(score, 0), 5);
		for (int i = 0; i < 5; i++) {
			if (i < starNum) {
				mStars.get(i).setImageResource(R.drawable.comment_star_btn_pressed);
			} else {
				mStars.get(i).setImageResource(R.drawable.comment_star_btn_normal);
			}
		}
		this.score = score;
	}

	public interface OnScoreChangedListener {
		void onScoreChanged(int score);
	}
}
