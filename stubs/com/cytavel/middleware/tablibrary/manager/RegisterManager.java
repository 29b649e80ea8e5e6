// Stand-in for the host's tab library: the registry of bottom tabs that modules fill and the
// host's bar reads, and of listeners told when the tab changes.
package com.cytavel.middleware.tablibrary.manager;

import com.cytavel.middleware.tablibrary.manager.data.RegisterData;
import com.cytavel.middleware.tablibrary.register.AbstractTabRegisterCallback;
import com.cytavel.middleware.tablibrary.register.OnTabChangeListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();

    private final Map<String, Tab> tabs = new LinkedHashMap<>();
    private final List<OnTabChangeListener> listeners = new ArrayList<>();

    public static RegisterManager getInstance() { return INSTANCE; }

    public synchronized void register(RegisterData data) {
        findTab(data.getTag()).registerData = data;
    }

    public synchronized Tab findTab(String tag) {
        Tab tab = tabs.get(tag);
        if (tab == null) {
            tab = new Tab();
            tabs.put(tag, tab);
        }
        return tab;
    }

    /** The tabs with their looks registered, by index. */
    public synchronized List<Tab> getTabs() {
        List<Tab> list = new ArrayList<>();
        for (Tab tab : tabs.values()) {
            if (tab.registerData != null) list.add(tab);
        }
        list.sort(Comparator.comparingInt(t -> t.registerData.getIndex()));
        return list;
    }

    public synchronized void registerTabChangeListener(OnTabChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public synchronized void unregisterTabChangeListener(OnTabChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<OnTabChangeListener> getTabChangeListeners() {
        return new ArrayList<>(listeners);
    }

    /** Forgets every tab and listener, as a fresh host process would. */
    public synchronized void clear() {
        tabs.clear();
        listeners.clear();
    }

    public static class Tab {
        private RegisterData registerData;
        private AbstractTabRegisterCallback registerCallback;

        public RegisterData getRegisterData() { return registerData; }
        public AbstractTabRegisterCallback getRegisterCallback() { return registerCallback; }

        public Tab setRegisterCallback(AbstractTabRegisterCallback callback) {
            registerCallback = callback;
            return this;
        }
    }
}
