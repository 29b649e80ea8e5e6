// Stand-in for the company's UBT library: an exposure event of a page element.
package com.cytavel.hiubt.event;

public class ExposeEvent extends UbtEvent {
    public ExposeEvent(String category, String pageId, String elementId, String name, int count) {
        super(elementId, category);
        putString("pageId", pageId);
        putString("name", name);
        putString("count", String.valueOf(count));
    }
}
