/*
 * Shows a modal progress wheel with a title line; the back key closes it, but touching outside
 * does not. The constructor creates the ProgressHelper. onCreate inflates the layout, hands the
 * wheel view to that helper and starts one timer that steps the bar through a fixed color
 * sequence. The title setters rely on onCreate having run first.
 */
package com.quanotra.community.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.quanotra.community.R;

public class ProgressWheelDialog extends Dialog {

	private ProgressHelper mProgressHelper;
	private int colorIndex = -1;
	private TextView dialogTtile;
	private Context context;

	public ProgressWheelDialog(Context context) {
		super(context, R.style.alert_dialog);
		this.context = context;

		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mProgressHelper = new ProgressHelper(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		dialogTtile = findViewById(R.id.tv_dialog_title);
		mProgressHelper
				.setProgressWheel(findViewById(R.id.id_progressWheel));
		changeProgressColor();
	}

	/**
	 * Only valid once the dialog has been shown, because dialogTtile is bound in onCreate and is
	 * null before that.
	 */
	public void setTitleText(String title) {
		dialogTtile.setText(title);
	}

	public void setTitleText(int title) {
		dialogTtile.setText(title);
	}

	private void changeProgressColor() {
		// Runs once for 5600 ms with a tick every 800 ms. Each tick advances colorIndex from its
		// starting -1 and applies the color for cases 0 to 6. A value past 6 matches no case and
		// leaves the color as it is.
		new CountDownTimer(5600, 800) {
			public void onTick(long millisUntilFinished) {
				colorIndex++;
				switch (colorIndex) {
				case 0:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.blue_btn_bg_color));
					break;
				case 1:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.material_deep_teal_50));
					break;
				case 2:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.success_stroke_color));
					break;
				case 3:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.material_deep_teal_20));
					break;
				case 4:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.material_blue_grey_80));
					break;
				case 5:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.warning_stroke_color));
					break;
				case 6:
					mProgressHelper.setBarColor(context.getResources().getColor(
							R.color.success_stroke_color));
					break;
				}
			}
			public void onFinish() {
				colorIndex = -1;
			}
		}.start();
	}

}
