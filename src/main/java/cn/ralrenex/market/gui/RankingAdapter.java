package cn.ralrenex.market.gui;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

import unnamed.SoftAdapter;

/**
 * The ranking list of the Go top page: its softs, a tap opening one. (The page imported it as
 * unnamed.RankingAdapter, but that name belongs to the mini-game SDK's rank card adapter.)
 */
public class RankingAdapter extends SoftAdapter {
    public RankingAdapter(Context context, List items, ListView listView) {
        super(context, items);
        listView.setOnItemClickListener(this);
    }
}
