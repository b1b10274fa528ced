// Stand-in for ViewPagerIndicator's TitleProvider, which the library dropped before 2.4.1, the
// only version served: the interface a pager adapter implements to name its pages.
package com.viewpagerindicator;

public interface TitleProvider {
    String getTitle(int position);
}
