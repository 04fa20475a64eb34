// Stand-in for DialogPlus (com.orhanobut.dialogplus.ListHolder): content as a ListView; a header scrolls with it
// and item positions count from the first row after it (the header answers -1).
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ListHolder implements Holder {

    private View header;
    private BaseAdapter adapter;
    private OnItemClickListener listener;
    private DialogPlus dialog;

    void addHeader(View view) {
        header = view;
    }

    void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    void setOnItemClickListener(DialogPlus dialog, OnItemClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        final ListView listView = new ListView(inflater.getContext());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no item listener set this call throws, whereas DialogPlus checks for a
                // missing listener and ignores the click.
                listener.onItemClick(dialog, parent.getItemAtPosition(position), view, position - 1);
            }
        });
        return listView;
    }
}
