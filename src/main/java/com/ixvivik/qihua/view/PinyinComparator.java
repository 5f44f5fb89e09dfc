package com.ixvivik.qihua.view;

import java.util.Comparator;

/**
 * Orders contacts by sortLetters (their pinyin), with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = o1.sortLetters.startsWith("#");
        boolean other2 = o2.sortLetters.startsWith("#");
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
