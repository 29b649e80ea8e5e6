// Stand-in for the host's tab library: how a bottom tab looks in one state.
package com.cytavel.middleware.tablibrary.manager.data;

public class RegisterItemData {
    private int textColor;
    private String title;
    private int textSize;
    private int iconRes;

    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }
}
