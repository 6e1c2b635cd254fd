package com.ixnezo.view;

/**
 * One row of the side "more" menu: an icon and its label.
 */
public class MoreMenuData {
    public int ResID;
    public String Title;

    public MoreMenuData(int ResID, String Title) {
        this.ResID = ResID;
        this.Title = Title;
    }
}
