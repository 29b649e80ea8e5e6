// Stand-in for the host's tab library: a bottom tab's place, tag and looks.
package com.cytavel.middleware.tablibrary.manager.data;

public class RegisterData {
    private int index;
    private String tag;
    private RegisterItemData selectItem;
    private RegisterItemData normalItem;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public RegisterItemData getSelectItem() { return selectItem; }
    public void setSelectItem(RegisterItemData selectItem) { this.selectItem = selectItem; }
    public RegisterItemData getNormalItem() { return normalItem; }
    public void setNormalItem(RegisterItemData normalItem) { this.normalItem = normalItem; }
}
