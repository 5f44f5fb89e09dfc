// Stand-in for ViewPagerIndicator's TabPageIndicator2 (a variant not in the served library): the served TabPageIndicator's tabs.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class TabPageIndicator2 extends TabPageIndicator {

    public TabPageIndicator2(Context context) {
        super(context);
    }

    public TabPageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
