/*
 * ListView adapter that shows the work type name of each ProfessionInfo, one row per entry. Each
 * row is inflated from item_professon_profession once and then reused through a holder kept in the
 * view's tag.
 */
package com.jalsatro.masterclient.profession;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.model.ProfessionInfo;

import java.util.List;

/**
 * Description: 选择职业适配器
 */

public class ProfessionAdapter extends BaseAdapter {

    private Context context;
    private List<ProfessionInfo> professions;

    public ProfessionAdapter(Context context, List<ProfessionInfo> professions) {
        this.professions = professions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return professions.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null here and id 0 below, so callers read the chosen entry from
        // their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfessionViewHolder holder;
        // A recycled convertView already carries its holder in its tag, so only new rows are
        // inflated and have their TextView looked up.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_professon_profession, null);
            holder = new ProfessionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProfessionViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.professionText.setText(professions.get(position).getWorkTypeName());
        }
        return convertView;
    }

    class ProfessionViewHolder {
        TextView professionText;

        public ProfessionViewHolder(View view) {
            professionText = (TextView) view.findViewById(R.id.tv_profession_profession);
        }
    }
}
