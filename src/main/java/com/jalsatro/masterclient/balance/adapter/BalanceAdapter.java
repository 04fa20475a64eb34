/*
 * Shows a list of balance transactions in a RecyclerView, backed by the items list inherited from
 * BaseListAdapter. onCreateViewHolder turns the view type into either a transaction row or an
 * empty-state row. onBindViewHolder fills only transaction rows, styling each one from its status.
 * A tap on a row opens BillDetailActivity with that row's BalanceInfo.
 */
package com.jalsatro.masterclient.balance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.model.BalanceInfo;
import com.jalsatro.masterclient.ui.activity.BillDetailActivity;


public class BalanceAdapter extends BaseListAdapter<BalanceInfo> {

    /**
     * The constructor's context supplies the colour resources and starts the detail activity, so
     * it must be able to start activities.
     */
    private Context context;

    public BalanceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 inflates a transaction row and type 1 inflates the empty-state layout inside
        // an EmptyViewHolder; any other type leaves holder null, and that null is returned.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_balancedetail_detail, parent, false);
                holder = new BalanceViewHolder(view);
                break;
            case 1:
                holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_balancedetail_empty, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {

        // The empty-state holder fails this check, so it is left with its static layout and gets
        // no click listener.
        if (vh instanceof BalanceViewHolder) {
            BalanceViewHolder holder = (BalanceViewHolder) vh;
            BalanceInfo balanceInfo = items.get(position);
            // Statuses 0 and 1 both show as outgoing, with a "-" prefix and the out icon, and
            // differ only in the state label; status 2 shows as incoming, with a "+" prefix and
            // the in icon, so money 50 shows as "-50" or "+50".
            switch (balanceInfo.getStatus()) {
                case 0:
                    holder.state.setText("提现中");
                    holder.state.setTextColor(context.getResources().getColor(R.color.color55b0ff));
                    holder.amount.setText("-" + balanceInfo.getMoney());
                    holder.icon.setImageResource(R.drawable.out_icon);
                    holder.name.setText("提现");
                    break;
                case 1:
                    holder.state.setText("已提现");
                    holder.state.setTextColor(context.getResources().getColor(R.color.color55b0ff));
                    holder.amount.setText("-" + balanceInfo.getMoney());
                    holder.icon.setImageResource(R.drawable.out_icon);
                    holder.name.setText("提现");
                    break;
                case 2:
                    String des = balanceInfo.getRewardName();
                    // When the reward name is null or empty, a fixed income label is shown
                    // instead; otherwise the reward name itself becomes the state text.
                    if(TextUtils.isEmpty(des)) {
                        holder.state.setText("收入");
                    }else {
                        holder.state.setText(des);
                    }
                    holder.state.setTextColor(context.getResources().getColor(R.color.colorff5d3e));
                    holder.amount.setText("+" + balanceInfo.getMoney());
                    holder.icon.setImageResource(R.drawable.in_icon);
                    // Incoming rows put the payer's phone number in the name view, where outgoing
                    // rows use a fixed label.
                    holder.name.setText(balanceInfo.getPayTel());
                    break;
            }
            holder.time.setText(balanceInfo.getCreateTime());

            // The listener re-reads items at the position captured during binding and passes that
            // item under the "balanceInfo" extra key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BillDetailActivity.class);
                    intent.putExtra("balanceInfo", items.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up the five row views once per inflated row, so rebinding a recycled row reuses them.
     */
    class BalanceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView amount;
        TextView state;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_balancedetail_headImage);
            name = (TextView) itemView.findViewById(R.id.tv_balancedetail_name);
            time = (TextView) itemView.findViewById(R.id.tv_balancedetail_time);
            amount = (TextView) itemView.findViewById(R.id.tv_balancedetail_amount);
            state = (TextView) itemView.findViewById(R.id.tv_balancedetail_state);
        }
    }
}
