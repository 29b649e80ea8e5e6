// Stand-in for the company's transactor library action bus: keeps the login and network states
// its processing waits on.
package com.cytavel.transactorlibrary.actionbus;

public class ActionBusProcesser {
    private static final ActionBusProcesser INSTANCE = new ActionBusProcesser();
    private volatile boolean login;
    private volatile boolean network;

    public static ActionBusProcesser a() { return INSTANCE; }

    /** The network is back (true) or gone. */
    public void a(boolean network) { this.network = network; }

    /** The user signed in (true) or out. */
    public void b(boolean login) { this.login = login; }

    public boolean isLogin() { return login; }
    public boolean isNetwork() { return network; }
}
