package jalralio.sutil.event;

import java.util.EventObject;

/**
 * An item picked from a list of suggestions.
 *
 * @param <T> the type of the items
 */
public class SelectEvent<T> extends EventObject {

    private final transient T selected;

    public SelectEvent(Object source, T selected) {
        super(source);
        this.selected = selected;
    }

    public T getSelected() {
        return selected;
    }
}
