package app.viewer;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Captures whose file is still being written (pending), captures dropped before their save ended
 * (discarded), and the screens waiting for a save result. Use it under its own lock.
 */
public final class SaveTracker {
    public static final class Holder {
        public static final SaveTracker INSTANCE = new SaveTracker();
    }

    public interface Listener {
        void onSaveResult(String path, boolean saved);
    }

    public final HashSet<String> pending = new HashSet<>();
    public final HashSet<String> discarded = new HashSet<>();
    public final ArrayList<Listener> listeners = new ArrayList<>();

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
