package com.bridavel;

import app.welsafen.ClientSession;

/**
 * Closes the active session off the caller's thread; the caller waits on this thread's monitor,
 * which is notified when the close is done.
 */
public final class CloseClientThread extends Thread {

    public CloseClientThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        ClientSession session = BridaVelSystem.session;
        try {
            if (session != null) {
                session.close();
            }
        } finally {
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
