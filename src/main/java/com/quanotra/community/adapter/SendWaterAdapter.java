/*
 * Keeps a map from card id to chosen count, separate from the card list. getView reads the map to
 * draw each row. The -/+ handlers change it through setCount, which bounds the value, stores it,
 * redraws and then tells the listener. A card missing from the map counts as 0. Availability is
 * parsed again from the card on every call rather than stored.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.WaterCard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's water cards on the delivery screen, each with a -/+ stepper for how many of its
 * bottles to use (0 up to what is left on the card). The first card starts at 1, as the screen
 * preselects it; every change is reported through {@link OnSendWaterClicklistener}.
 */
public class SendWaterAdapter extends BaseAdapter {

    /** Told the new count whenever the count of a card changes. */
    public interface OnSendWaterClicklistener {
        void onChange(String cardId, int count);
    }

    private final LayoutInflater mInflater;
    private final List<WaterCard> mCards;
    /**
     * Keyed by card id, so two cards that share an id also share one count.
     */
    private final Map<String, Integer> mCounts = new HashMap<>();
    private OnSendWaterClicklistener mListener;

    public SendWaterAdapter(Context context, List<WaterCard> cards) {
        mInflater = LayoutInflater.from(context);
        mCards = cards;
        // Only the first card is seeded, and no listener is told about this 1. The seed is 1 even
        // when that card has 0 left. In that case the row shows 1 with plus disabled, and minus
        // brings it down to 0.
        if (cards != null && !cards.isEmpty()) {
            mCounts.put(cards.get(0).getCardId(), 1);
        }
    }

    public void setOnSendWaterClicklistener(OnSendWaterClicklistener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCards != null ? mCards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lists_item_send_water, parent, false);
            holder = new Holder();
            holder.name = convertView.findViewById(R.id.lists_send_water_name);
            holder.info = convertView.findViewById(R.id.lists_send_water_info);
            holder.count = convertView.findViewById(R.id.lists_send_water_count);
            holder.minus = convertView.findViewById(R.id.lists_send_water_minus);
            holder.plus = convertView.findViewById(R.id.lists_send_water_plus);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final WaterCard card = mCards.get(position);
        final int available = available(card);
        final int count = countOf(card);
        holder.name.setText(card.getCardName());
        String info = "剩余" + available + "张";
        if (!TextUtils.isEmpty(card.getExpDate())) {
            info += "  有效期至" + card.getExpDate();
        }
        holder.info.setText(info);
        holder.count.setText(String.valueOf(count));
        // Example: with 3 left and a count of 3, minus is enabled and plus is disabled. With a
        // count of 0, only plus is enabled, and only if something is left.
        holder.minus.setEnabled(count > 0);
        holder.plus.setEnabled(count < available);
        // Listeners are replaced on every bind, so a recycled row acts on the card it now shows.
        // They read the count at click time, not the count captured for drawing.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCount(card, countOf(card) - 1);
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCount(card, countOf(card) + 1);
            }
        });
        return convertView;
    }

    private int countOf(WaterCard card) {
        Integer count = mCounts.get(card.getCardId());
        return count != null ? count : 0;
    }

    private void setCount(WaterCard card, int count) {
        // Ignores values outside 0..available and changes to the same value, so stray taps store
        // no bad count and fire no repeated onChange.
        if (count < 0 || count > available(card) || count == countOf(card)) {
            return;
        }
        mCounts.put(card.getCardId(), count);
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onChange(card.getCardId(), count);
        }
    }

    /** Bottles left on the card; 0 when the server sent no number. */
    private static int available(WaterCard card) {
        try {
            // Whatever getCount returns is turned to text and trimmed, so " 5 " gives 5. Text that
            // is not an integer falls to the catch and gives 0, and a negative number is raised to
            // 0.
            return Math.max(0, Integer.parseInt(String.valueOf(card.getCount()).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static class Holder {
        TextView name;
        TextView info;
        TextView count;
        Button minus;
        Button plus;
    }
}
