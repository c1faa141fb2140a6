/*
 * Lists cards the user can apply, each row with price, stock count, name, description, expiry and
 * a counter with minus and plus buttons. Chosen counts are kept per position in numbers because
 * row views are recycled, and each bind installs a new PayCardClickListener that starts from the
 * kept count. A button click posts a message to that listener's Handler, which moves the count
 * within its bounds, stores it back and reports the card and count to OnPayCardClicklistener.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.ArRecodes;

import java.util.List;

public class PayCardAdapter extends BaseAdapter {

	private List<ArRecodes> arRecodesList;
	private LayoutInflater inflater;

	private OnPayCardClicklistener onPayCardClicklistener;
	/** Each row's chosen count, by position, so it outlives the row's views. */
	private SparseIntArray numbers = new SparseIntArray();

	public void setOnPayCardClicklistener(
			OnPayCardClicklistener onPayCardClicklistener) {
		this.onPayCardClicklistener = onPayCardClicklistener;
	}

	public interface OnPayCardClicklistener {
		void onChange(ArRecodes arRecode, int number);
	}

	public PayCardAdapter(Context context, List<ArRecodes> arRecodesList) {
		inflater = LayoutInflater.from(context);
		this.arRecodesList = arRecodesList;
	}

	@Override
	public int getCount() {
		return arRecodesList != null ? arRecodesList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arRecodesList != null ? arRecodesList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows have no view holder, so every bind looks up each view again; a recycled row is fully
	 * rewritten, including its counter and both button listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArRecodes arRecodes = (ArRecodes) getItem(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_pay_card_list, null);
		TextView payCardPrice = convertView
				.findViewById(R.id.tv_pay_card_price);
		TextView payCardCount = convertView
				.findViewById(R.id.tv_pay_card_count);

		payCardPrice.setText(arRecodes.getUnitAndNums());
		// The stock count is shown with the unit 张 appended, and below the expiry is prefixed with
		// the text for valid until.
		payCardCount.setText(String.valueOf(arRecodes.getEcNums()) + "张");
		TextView payCardName = convertView
				.findViewById(R.id.pay_card_name);
		TextView payCardDesc = convertView
				.findViewById(R.id.pay_card_desc);
		TextView payCardValidTime = convertView
				.findViewById(R.id.pay_card_valid_time);

		payCardName.setText(arRecodes.getEcName());
		payCardDesc.setText(arRecodes.getEcInfo());
		payCardValidTime.setText("有效期至" + arRecodes.getExpDate());

		TextView payCardNumber = convertView
				.findViewById(R.id.tv_pay_card_number);
		// The counter shows the row's kept count each time the row is bound, and the new listener
		// goes on from it, so counts are kept across scrolling or recycling.
		payCardNumber.setText(String.valueOf(numbers.get(position)));
		PayCardClickListener onClick = new PayCardClickListener(arRecodes,
				payCardNumber, position);
		ImageButton payCardNumberReduce = convertView
				.findViewById(R.id.imgbtn_pay_card_number_reduce);
		ImageButton payCardNumberAdd = convertView
				.findViewById(R.id.imgbtn_pay_card_number_add);
		payCardNumberReduce.setOnClickListener(onClick);
		payCardNumberAdd.setOnClickListener(onClick);
		return convertView;
	}

	class PayCardClickListener implements View.OnClickListener {
		private ArRecodes arRecodes;
		private TextView payCardNumber;
		private int position;
		/**
		 * This row's count, kept in the adapter's numbers after every change.
		 */
		private int currentNubmer;

		public PayCardClickListener(ArRecodes arRecodes,
				TextView payCardNumber, int position) {
			this.arRecodes = arRecodes;
			this.payCardNumber = payCardNumber;
			this.position = position;
			// SparseIntArray returns 0 for a position never stored, so a row nobody has touched
			// starts at zero.
			this.currentNubmer = numbers.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_pay_card_number_reduce:
				mHandler.sendEmptyMessage(2);
				break;
			case R.id.imgbtn_pay_card_number_add:
				mHandler.sendEmptyMessage(1);
				break;
			}

		}

		/**
		 * Built with no Looper argument, so its messages are handled on the thread that created
		 * the listener, the one running getView.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Adding stops at getUseOnceMax: with a cap of 2 and a count of 2 another
					// click leaves 2, yet onChange is still called with 2, as it is on every
					// click.
					if (currentNubmer < Integer.valueOf(arRecodes
							.getUseOnceMax())) {
						currentNubmer++;
						numbers.put(position, currentNubmer);
						payCardNumber.setText(String.valueOf(currentNubmer));
					}
					onPayCardClicklistener.onChange(arRecodes, currentNubmer);
					break;
				case 2:
					if (currentNubmer > 0) {
						currentNubmer--;
						numbers.put(position, currentNubmer);
						payCardNumber.setText(String.valueOf(currentNubmer));
					}
					onPayCardClicklistener.onChange(arRecodes, currentNubmer);
					break;
				}
			}
		};

	}

}
