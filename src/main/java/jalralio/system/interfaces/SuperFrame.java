package jalralio.system.interfaces;

/**
 * The main window as the module panels receive it.
 */
public interface SuperFrame {
}
