/*
 * Embeddable key pairing a role id with an action id. Equality and hashing both use the two ints,
 * so two keys built from the same pair stand for the same permission row.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Permiso: role and action.
 */
@Embeddable
public class PermisoPK implements Serializable {

    private static final long serialVersionUID = 1L;
    @Column(name = "rol_id", nullable = false)
    private int rolId;
    @Column(name = "acc_id", nullable = false)
    private int accId;

    public PermisoPK() {
    }

    public PermisoPK(int rolId, int accId) {
        this.rolId = rolId;
        this.accId = accId;
    }

    public int getRolId() {
        return rolId;
    }

    public int getAccId() {
        return accId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermisoPK && rolId == ((PermisoPK) o).rolId && accId == ((PermisoPK) o).accId;
    }

    @Override
    public int hashCode() {
        // Mixes both ids so that swapped pairs differ: (1,2) gives 31+2=33, while (2,1) gives
        // 62+1=63. Keys equal under equals always hash alike.
        return 31 * rolId + accId;
    }

    @Override
    public String toString() {
        return "PermisoPK[" + rolId + "," + accId + "]";
    }
}
