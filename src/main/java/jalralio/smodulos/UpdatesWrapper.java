/*
 * Pairs an Updates entity with three flags for its table row. The entity is fixed, while the flags
 * start false and are set by whoever fills the table.
 */
package jalralio.smodulos;

import jalralio.smodulos.jpa.Updates;

/**
 * A row of the updates table: the update and whether it is downloaded, installed and replaced by
 * a later one.
 */
public class UpdatesWrapper {

    private final Updates updates;
    /**
     * The three flags are independent, and nothing here keeps them consistent with each other.
     */
    private boolean downloaded;
    private boolean installed;
    private boolean replaced;

    public UpdatesWrapper(Updates updates) {
        this.updates = updates;
    }

    public Updates getUpdates() {
        return updates;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isReplaced() {
        return replaced;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }
}
