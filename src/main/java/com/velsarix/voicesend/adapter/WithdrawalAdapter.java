/*
 * Shows withdrawal records, one row per entry, with the amount prefixed by a plus sign, the
 * request time, the serial number and a status icon. Status 1 selects the pending-review icon, and
 * any other non-null value selects the withdrawn icon. Clicks and long clicks on a row go to an
 * optional OnItemClickListener with the row's adapter position. The adapter itself keeps no
 * selection.
 */
package com.velsarix.voicesend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.entity.WithdrawRecordentity;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalAdapter extends RecyclerView.Adapter<WithdrawalAdapter.MyViewHolder> {
    private List<WithdrawRecordentity.InfoBean.ResultBean> datas;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private Context context;

    public WithdrawalAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Stores the given list itself and rebinds all rows. The list must not be null, since
     * getItemCount reads its size.
     */
    public void setDatas(List<WithdrawRecordentity.InfoBean.ResultBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Shows whatever getAmount returns with + prepended, and the other two lines get fixed
        // labels for the request time and serial number.
        holder.profitnumber.setText("+" + datas.get(position).getAmount());
        holder.withdrawaltime.setText("提现发起时间：" + datas.get(position).getAddtime());
        holder.withdrawalodd.setText("提现流水号：" + datas.get(position).getOdd());
        // With a null status the icon is not set, so a recycled row keeps the icon of the record
        // it showed before.
        if (datas.get(position).getStatus() != null) {
            if (datas.get(position).getStatus().equals("1")) {
                holder.bclogo.setBackgroundResource(R.drawable.icon_pendingapproval);//待审核
            } else {
                holder.bclogo.setBackgroundResource(R.drawable.icon_withdrawns);//已提现
            }
        }

    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView profitnumber;
        TextView withdrawaltime;
        TextView withdrawalodd;
        ImageView bclogo;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            profitnumber = itemView.findViewById(R.id.profitnumber);
            withdrawaltime = itemView.findViewById(R.id.withdrawaltime);
            withdrawalodd = itemView.findViewById(R.id.withdrawalodd);
            bclogo = itemView.findViewById(R.id.bclogo);
            // The holder handles both gestures itself and reads the position at tap time, so taps
            // follow the row after the list changes.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(view, getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(view, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
