// Stand-in for the company's UBT library: a button click event on a page.
package com.cytavel.hiubt.event;

public class ClickButtonEvent extends UbtEvent {
    public ClickButtonEvent(String category, String pageId, String eventId) {
        super(eventId, category);
        putString("page_id", pageId);
    }
}
