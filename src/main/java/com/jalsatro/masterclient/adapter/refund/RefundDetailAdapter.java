/*
 * Shows the history of one refund as a list, one row per RefoundItemInfo in items, while a single
 * RefundInfo supplies the amount, the requester's name and the requester's picture. Each entry's
 * status is an index from 0 to 7 into parallel text arrays. bindStatus uses it to decide whose
 * voice the row takes: statuses 0 and 1 show the requester from refund, statuses 2 to 4 show the
 * logged-in user from UserSession, and statuses 5 to 7 show a system notice. View type 0 gets a
 * detail row, and any other type gets a blank view with nothing bound.
 */
package com.jalsatro.masterclient.adapter.refund;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.holder.RefundDetailViewHolder;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.RefoundItemInfo;
import com.jalsatro.masterclient.model.RefundInfo;
import com.jalsatro.masterclient.utils.CircleCropTransformation;

public class RefundDetailAdapter extends BaseListAdapter<RefoundItemInfo> {

    Context context;
    /**
     * All rows share this refund, so every row shows the same price, and statuses 0 and 1 show the
     * same name and picture.
     */
    RefundInfo refund;


    /**
     * statusNames, statusHints and remarkTexts each have eight entries, indexed by an entry's
     * status from 0 to 7.
     */
    String[] statusNames = new String[]{"取消退款", "申请", "同意", "拒绝", "自动退款", "平台同意", "平台拒绝", "平台审核中"};
    String[] statusHints = new String[]{"取消退款", "发起退款申请，待大师傅确认",
            "您已确认", "您已确认", "您已超时", "平台介入", "平台介入", "平台介入"};
    /**
     * bindStatus reads only entries 2 to 7 of this array. Statuses 0 and 1 build their status text
     * themselves.
     */
    String[] remarkTexts = new String[]{"取消","",
            "您已同意退款申请，退款金额将退回至派单方账户，退款完成后，订单将自动关闭", "您已拒绝退款申请，待派单方确认",
            "超时未处理，系统自动同意退款，退款金额将退回至派单方账户，退款完成后，订单将自动关闭",
            "平台同意退款申请，退款金额将退回至派单方账户，退款完成后，订单将自动关闭",
            "平台拒绝退款申请，该申请将自动关闭，订单将回到原有状态，谢谢支持",
            "派单方已申请平台介入，请等待平台裁决"
    };

    public RefundDetailAdapter(RefundInfo refund, Context context) {
        this.context = context;
        this.refund = refund;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refound_detail, parent, false);
                holder = new RefundDetailViewHolder(itemView);
                break;
            default:
                // A non-zero view type gets a plain View, so the holder is never null.
                // onBindViewHolder binds nothing to it because it is not a RefundDetailViewHolder.
                holder = new EmptyViewHolder(new View(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RefundDetailViewHolder) {
            RefundDetailViewHolder viewHolder = (RefundDetailViewHolder) holder;
            RefoundItemInfo itemInfo = items.get(position);
            // A null entry is skipped, and the row keeps whatever the holder showed before.
            if (itemInfo != null) {
                int status = itemInfo.getStatus();
                // bindStatus sets the avatar, title and status text first, and the lines below
                // then fill in amount, time and the hint.
                bindStatus(viewHolder, itemInfo, status);
                // With a price of 150 this gives "退款金额：150元".
                String amountStr = "退款金额：" + refund.getPrice() + "元";
                viewHolder.amount.setText(amountStr);
                viewHolder.time.setText(itemInfo.getCreateTime());
                // This index is not guarded, so the status must lie in 0 to 7 or an
                // ArrayIndexOutOfBoundsException is thrown, even though bindStatus ignores such
                // values.
                viewHolder.status.setText(statusHints[status]);
            }

        }
    }

    private void bindStatus(RefundDetailViewHolder viewHolder, RefoundItemInfo itemInfo, int status) {
        // The session name and picture are read on every bind but used only by statuses 2 to 4.
        String shopName = UserSession.getUserName();
        String userPic = UserSession.getUserPic();
        switch (status) {
            case 0:
                viewHolder.statusText.setText("商家已经取消退款申请");
                viewHolder.title.setText(refund.getName());
                String iconUrlZero = "";
                // User type 1 uses the shop-logo base URL and user type 2 the worker head-image
                // base. Any other type keeps the initial value of iconUrlZero.
                if (itemInfo.getUserType() == 1) {
                    iconUrlZero = ServerUrls.SHOP_LOGO_URL + refund.getUserPic();
                } else if (itemInfo.getUserType() == 2) {
                    iconUrlZero = ServerUrls.WORKER_HEAD_IMG_URL + refund.getUserPic();
                }
                Glide.with(context).load(iconUrlZero).bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).
                        placeholder(R.drawable.login_icon).into(viewHolder.head);
                break;
            case 1:
                String reason = itemInfo.getReason();
                String remark = itemInfo.getRemark();
                // A null remark is replaced so that the text does not end in "null". The reason is
                // concatenated as it is.
                if(itemInfo.getRemark() == null){
                    remark = "";
                }
                // For example, reason "漏水" with a null remark gives two lines: "退款原因：漏水" and
                // "备注：".
                reason = "退款原因：" + itemInfo.getReason() + "\n备注：" + remark;
                viewHolder.statusText.setText(reason);
                viewHolder.title.setText(refund.getName());
                String iconUrlone = "";
                if (itemInfo.getUserType() == 1) {
                    iconUrlone = ServerUrls.SHOP_LOGO_URL + refund.getUserPic();
                } else if (itemInfo.getUserType() == 2) {
                    iconUrlone = ServerUrls.WORKER_HEAD_IMG_URL + refund.getUserPic();
                }
                Glide.with(context).load(iconUrlone).bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).
                        placeholder(R.drawable.login_icon).into(viewHolder.head);
                break;
            case 2:
                // Statuses 2 to 4 speak for the logged-in user. They always use the worker
                // head-image base with the session picture, and use an empty title when the
                // session name is null.
                Glide.with(context).load(ServerUrls.WORKER_HEAD_IMG_URL + userPic).placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                viewHolder.title.setText(shopName == null ? "" : shopName);
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            case 3:
                Glide.with(context).load(ServerUrls.WORKER_HEAD_IMG_URL + userPic).placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                viewHolder.title.setText(shopName == null ? "" : shopName);
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            case 4:
                Glide.with(context).load(ServerUrls.WORKER_HEAD_IMG_URL + userPic).placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                viewHolder.title.setText(shopName == null ? "" : shopName);
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            case 5:
                Glide.with(context).load("").placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                // Statuses 5 to 7 are platform decisions, so the title is fixed to "系统通知" and the
                // text comes from remarkTexts.
                viewHolder.title.setText("系统通知");
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            case 6:
                Glide.with(context).load("").placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                viewHolder.title.setText("系统通知");
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            case 7:
                Glide.with(context).load("").placeholder(R.drawable.login_icon).
                        bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).into(viewHolder.head);
                viewHolder.title.setText("系统通知");
                viewHolder.statusText.setText(remarkTexts[status]);
                break;
            // A status outside 0 to 7 leaves avatar, title and status text unchanged here.
            default:
                break;
        }
    }


}
