/*
 * Binds a list of names to single TextView rows and reports taps to a listener. Tapping a row does
 * not change the highlight. The highlight changes only through setPositions, so the host must call
 * it after a tap for the row to look chosen.
 */
package com.velsarix.voicesend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of WeChat label names; one can be chosen.
 */
public class GroupnameoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(int position, String name);
    }

    private final Context context;
    private List<String> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Index of the name shown selected, where -1 means none.
     */
    private int positionx = -1;

    public GroupnameoneAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Redraws every row, which clears the old highlighted row and marks the new one. Passing -1
     * clears the highlight from all rows.
     */
    public void setPositions(int position) {
        positionx = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, not a copy. Rows read it at bind time and at click time, so
     * later changes to the list show up only after another notify.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_groupnameone, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The inflated item layout's root must be a TextView, or this cast fails.
        TextView nametext = (TextView) holder.itemView;
        nametext.setText(datas.get(position));
        nametext.setSelected(position == positionx);
        nametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays right after rows shift.
                    onItemClickListener.onClick(holder.getAdapterPosition(), datas.get(holder.getAdapterPosition()));
                }
            }
        });
    }
}
