/*
 * Shows card type names as text rows and reports taps to an optional listener by row index. The
 * constructor stores the caller's list reference, and every bind and count reads from it, so the
 * caller's later edits appear only after a notify call.
 */
package com.pribetia.life.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.life.R;
import com.pribetia.life.net.entity.CardTypeEntity;
import com.pribetia.life.net.listener.ICardTypeOnClickListener;

import java.util.List;

public class CardTypeAdapter extends RecyclerView.Adapter<CardTypeAdapter.CardHolder> {

    private List<CardTypeEntity> cardList;
    /**
     * Optional listener. Taps are ignored while it is null.
     */
    private ICardTypeOnClickListener iCardTypeOnClickListener;

    public CardTypeAdapter(List<CardTypeEntity> cardList) {
        this.cardList = cardList;
    }

    public void setOnCardTypeClickListener(ICardTypeOnClickListener iCardTypeOnClickListener) {
        this.iCardTypeOnClickListener = iCardTypeOnClickListener;
    }


    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.life_item_card_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        holder.tvCardTypeName.setText(cardList.get(position).getCardName());
        // A fresh click listener is set on every bind. It reports the position the row had when it
        // was bound, not a value looked up at tap time.
        holder.tvCardTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCardTypeOnClickListener != null) {
                    iCardTypeOnClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the stored list.
        return cardList.size();
    }

    /**
     * Looks up the name TextView once per created holder, so binding can reuse the reference
     * instead of searching the view tree.
     */
    protected static class CardHolder extends RecyclerView.ViewHolder {

        private TextView tvCardTypeName;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            tvCardTypeName = itemView.findViewById(R.id.tv_item_card_type_name);
        }
    }


}
