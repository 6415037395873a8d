package cn.gartero.usagetime.model.message;

/**
 * Tells the limit service to show (1) or remove (2) its floating window.
 */
public class UsageTimeServiceEvent {
    private int type;

    public UsageTimeServiceEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
