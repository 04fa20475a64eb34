/*
 * Lists push messages in a RecyclerView, with each row showing a relative push time, a category
 * icon and label, and the message title. A tap opens a screen chosen by the message type and, for
 * non-system messages, by an exact match on the title text. For those messages the url field is
 * parsed as the numeric mission id that is passed on.
 */
package com.jalsatro.masterclient.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.base.SimpleViewHolder;
import com.jalsatro.masterclient.model.MessageInfo;
import com.jalsatro.masterclient.ui.activity.MissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefundActivity;
import com.jalsatro.masterclient.ui.activity.SystemMessageDetailActivity;

public class MessageListAdapter extends BaseListAdapter<MessageInfo> {
    private Context context;

    /**
     * Keeps only the context, which is used to start activities when a row is tapped.
     */
    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // View type 0 inflates a message row and 1 the empty placeholder; any other type leaves
        // holder null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_message, parent, false);
                holder = new MessageViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimpleViewHolder) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            final MessageInfo message = items.get(position);
            String pushTime = message.getPushTime();
            // An empty push time writes an empty string instead of skipping, so a recycled row
            // does not keep the time of the message it showed before.
            if (!TextUtils.isEmpty(pushTime)) {
                // TimeUtils turns the time string into a span relative to the current time.
                String showTime = TimeUtils.getFriendlyTimeSpanByNow(pushTime);
                viewHolder.timeView.setText(showTime);
            } else {
                viewHolder.timeView.setText("");
            }
            final int type = message.getType();
            // Type 2 is a system message; every other type value is shown as a task update with
            // the same title text.
            if (type == 2) {
                viewHolder.iconView.setImageResource(R.drawable.systemmessage_icon);
                viewHolder.typeView.setText("系统消息");
                viewHolder.contentView.setText(message.getTitle());
            } else {
                viewHolder.iconView.setImageResource(R.drawable.missionmessage_icon);
                viewHolder.typeView.setText("任务动态");
                viewHolder.contentView.setText(message.getTitle());
            }
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch uses the type and message captured at bind time.
                    if (type == 2) {
                        Intent intent = new Intent(context, SystemMessageDetailActivity.class);
                        // System messages pass the whole MessageInfo as the extra messageInfo,
                        // while the other branches pass only a mission id.
                        intent.putExtra("messageInfo", message);
                        context.startActivity(intent);
                    } else if ("您有一条新的待抢订单！".equals(message.getTitle())) {
                        Intent intent = new Intent(context, PickMissionDetailActivity.class);
                        // getUrl() must hold a decimal integer, or Integer.valueOf throws
                        // NumberFormatException. The extras count -1 and state 0 are fixed for
                        // this path.
                        intent.putExtra("mission", Integer.valueOf(message.getUrl()));
                        intent.putExtra("count", -1);
                        intent.putExtra("state", 0);
                        // Two branches start through ActivityUtils and the other two through the
                        // adapter's context.
                        ActivityUtils.startActivity(intent);
                    } else if ("您有一条退款订单需要处理！".equals(message.getTitle())) {
                        Intent intent = new Intent(context, RefundActivity.class);
                        intent.putExtra("mission", Integer.valueOf(message.getUrl()));
                        intent.putExtra("refund", 1);
                        ActivityUtils.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MissionDetailActivity.class);
                        intent.putExtra("mission", Integer.valueOf(message.getUrl()));
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one message row. contentLayout, not the whole item view, is the tap
     * target.
     */
    class MessageViewHolder extends SimpleViewHolder {
        public TextView typeView;
        public TextView contentView;
        public ImageView iconView;
        public TextView timeView;
        private LinearLayout contentLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_message_messageType);
            contentView = (TextView) itemView.findViewById(R.id.tv_message_messageContent);
            iconView = (ImageView) itemView.findViewById(R.id.iv_message_messageIcon);
            timeView = (TextView) itemView.findViewById(R.id.tv_message_messageTime);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.linear_message_content);
        }
    }
}
