package app.protocol;

import app.welsafen.ClientSession;
import app.welsafen.ThreadWorker;
import app.ui.AppLog;

public final class CommandProcessor extends ThreadWorker {
    public ClientSession session;
    public CommandQueue queue;

    public void execute() throws InterruptedException {
        while (!this.cancelled) {
            if (this.queue.size() == 0) {
                this.lock.wait();
            }
            if (this.cancelled) {
                return;
            }
            Message2 message = (Message2) this.queue.poll();
            if (message != null) {
                try {
                    if (message.command == 41) {
                        this.error = null;
                    }
                    this.session.dispatchMessage(message);
                } catch (Exception e) {
                    AppLog.logError("FleetCommandProcessor", e.getMessage());
                }
            }
        }
    }

    public void logError(Class cls) {
        super.logError(CommandProcessor.class);
        this.queue.clear();
    }

    public void prepare() {
        this.error = null;
    }
}
