/*
 * JPA mapping of the permiso table, keyed by a PermisoPK with the action and role ids plus a
 * boolean flag. accion and rol are mapped onto those same key columns as read-only relations, so
 * only permisoPK determines what is written.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Whether a role may use an action. The relations are read-only views of the key's columns.
 */
@Entity
@Table(name = "permiso")
public class Permiso implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private PermisoPK permisoPK;
    @Column(name = "permiso", nullable = false)
    private boolean permiso;
    /**
     * optional = false, so every permission refers to an existing action. It is filled only when
     * the row is read back, as PermisoController.crear does.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "acc_id", referencedColumnName = "acc_id", insertable = false, updatable = false)
    private Accion accion;
    @ManyToOne(optional = false)
    @JoinColumn(name = "rol_id", referencedColumnName = "rol_id", insertable = false, updatable = false)
    private Rol rol;

    public Permiso() {
    }

    /**
     * Leaves accion and rol null; they are set only when the row is read back from the database.
     */
    public Permiso(PermisoPK permisoPK, boolean permiso) {
        this.permisoPK = permisoPK;
        this.permiso = permiso;
    }

    public PermisoPK getPermisoPK() {
        return permisoPK;
    }

    public boolean getPermiso() {
        return permiso;
    }

    public Accion getAccion() {
        return accion;
    }

    public Rol getRol() {
        return rol;
    }

    @Override
    public String toString() {
        return "Permiso[" + permisoPK + "]";
    }
}
