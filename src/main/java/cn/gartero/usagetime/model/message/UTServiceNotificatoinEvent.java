/*
 * Wraps one boolean fixed at construction; with no setter, isOpen never changes afterwards.
 */
package cn.gartero.usagetime.model.message;

public class UTServiceNotificatoinEvent {
    private boolean isOpen;

    public UTServiceNotificatoinEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

}
