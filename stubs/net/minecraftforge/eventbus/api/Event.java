// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: only the members this mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event; a class marked {@link Cancelable} may be cancelled. */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        // Ignores a superclass's @Cancelable, unlike Forge, which counts inherited ones.
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getCanonicalName());
        }
        canceled = cancel;
    }
}
