// Stand-in for com.rockerhieu.emojicon.EmojiconGridFragment (emojicon library): a grid of emoji that reports taps to its activity.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /** The Unicode emoticons block, U+1F600 to U+1F64F. */
    private static final Emojicon[] EMOJICONS = new Emojicon[0x50];

    static {
        for (int i = 0; i < EMOJICONS.length; i++) {
            EMOJICONS[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }

    /**
     * This grid always shows the same emoticons block in eight columns; the library's grid shows
     * whichever emoji set it is given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setId(android.R.id.list);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, EMOJICONS));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(EMOJICONS[position]);
                }
            }
        });
        return grid;
    }
}
