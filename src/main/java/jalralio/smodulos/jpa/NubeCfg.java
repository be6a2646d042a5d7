/*
 * JPA mapping of the nube_cfg settings row, which records the installations that use cloud sync.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Cloud sync settings (row 1): upcId is the installation (Gemisi id) using them, upcIdCp the
 * legacy one (Korsan id); -1 is none.
 */
@Entity
@Table(name = "nube_cfg")
public class NubeCfg implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Column(name = "nub_id")
    private Integer nubId;
    /**
     * Primitive int with nullable = false, so the field is never null and "none" is stored as a
     * number.
     */
    @Column(name = "upc_id", nullable = false)
    private int upcId;
    @Column(name = "upc_id_cp", nullable = false)
    private int upcIdCp;

    public NubeCfg() {
    }

    public Integer getNubId() {
        return nubId;
    }

    public int getUpcId() {
        return upcId;
    }

    public void setUpcId(int upcId) {
        this.upcId = upcId;
    }

    public int getUpcIdCp() {
        return upcIdCp;
    }

    public void setUpcIdCp(int upcIdCp) {
        this.upcIdCp = upcIdCp;
    }

    @Override
    public String toString() {
        return "NubeCfg[" + nubId + "]";
    }
}
