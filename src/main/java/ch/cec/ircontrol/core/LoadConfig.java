package ch.cec.ircontrol.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the steps of loading a page and tells its listeners once the count reaches the steps.
 */
public class LoadConfig {

    public enum Mode {
        MAIN
    }

    public interface LoadCompleteListener {
        void onComplete();
    }

    private final Mode mode;
    private final List<LoadCompleteListener> listeners = new CopyOnWriteArrayList<>();
    private int steps;
    private int count;
    private int stage;

    public LoadConfig() {
        this(Mode.MAIN);
    }

    public LoadConfig(Mode mode) {
        this.mode = mode;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getCount() {
        return count;
    }

    public void reset() {
        count = 0;
        stage = 0;
    }

    /**
     * Listeners are called once, when this advance makes the count reach the steps.
     */
    public void advance(int n) {
        int before = count;
        count += n;
        if (steps > 0 && before < steps && count >= steps) {
            for (LoadCompleteListener l : listeners) {
                l.onComplete();
            }
        }
    }

    public void addListener(LoadCompleteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoadCompleteListener listener) {
        listeners.remove(listener);
    }
}
