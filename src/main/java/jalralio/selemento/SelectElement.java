/*
 * Callback that the main window implements to open a chosen module element.
 */
package jalralio.selemento;

/**
 * What opens a module element: the main window, registered under this name.
 */
public interface SelectElement {

    void selectElement(LazyElement lazEle);
}
