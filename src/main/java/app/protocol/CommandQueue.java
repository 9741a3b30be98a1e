package app.protocol;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class CommandQueue extends ConcurrentLinkedQueue {
}
