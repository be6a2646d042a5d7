/*
 * Role entity whose id the database's identity column assigns on insert. A role's identity in sets
 * and maps follows that id alone, never the name, so the same row read twice compares equal.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user role. Two roles are equal when their ids are.
 */
@Entity
@Table(name = "rol")
public class Rol implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "rol_id")
    private Integer rolId;
    @Column(name = "nombre", nullable = false)
    private String nombre;

    public Rol() {
    }

    public Integer getRolId() {
        return rolId;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public boolean equals(Object o) {
        // A role with a null id, such as one not yet persisted, compares unequal to every role.
        // Saved roles compare by id only.
        return o instanceof Rol && rolId != null && rolId.equals(((Rol) o).rolId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. This agrees with equals, because equal roles always share one
        // non-null id.
        return Objects.hashCode(rolId);
    }

    @Override
    public String toString() {
        return "Rol[" + rolId + "]";
    }
}
