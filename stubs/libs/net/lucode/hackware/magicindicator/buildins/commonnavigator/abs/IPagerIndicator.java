/*
 * Stand-in for the magicindicator library's IPagerIndicator (not served on Maven Central): the mark
 * drawn under the selected title. A navigator shows one that is a View under its titles.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
