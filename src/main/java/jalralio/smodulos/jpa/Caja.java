/*
 * JPA mapping of the caja table: a cash register with a generated id and a name. It has no
 * setters, so this class can only read it.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A cash register; the main window holds the one in use.
 */
@Entity
@Table(name = "caja")
public class Caja implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY: the database assigns cajId on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "caj_id")
    private Integer cajId;
    @Column(name = "nombre", nullable = false)
    private String nombre;

    public Caja() {
    }

    public Integer getCajId() {
        return cajId;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        // Shows only the id, not the name.
        return "Caja[" + cajId + "]";
    }
}
