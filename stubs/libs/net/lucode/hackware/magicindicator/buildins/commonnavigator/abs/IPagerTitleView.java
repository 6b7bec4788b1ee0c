/*
 * Stand-in for the magicindicator library's IPagerTitleView (not served on Maven Central): a tab
 * title that is told when it is selected, and how far it is entered or left while the pager moves.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** percent runs from 0 (still left) to 1 (fully left) while the pager moves away from this title. */
    void onLeave(int index, int totalCount, float percent, boolean leftToRight);

    /** percent runs from 0 to 1 (fully entered) while the pager moves onto this title. */
    void onEnter(int index, int totalCount, float percent, boolean leftToRight);
}
