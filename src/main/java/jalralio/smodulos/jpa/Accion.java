/*
 * JPA mapping of the accion table. Each action belongs to one module through mod_id and has a
 * name, a description, an order and a type. Equality and hash depend only on the generated id.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An action of a module. Two actions are equal when their ids are.
 */
@Entity
@Table(name = "accion")
public class Accion implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY means the database assigns the id on insert, so it stays null until the entity is
     * flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "acc_id")
    private Integer accId;
    @Column(name = "nombre", nullable = false)
    private String nombre;
    @Column(name = "descripcion", nullable = false)
    private String descripcion;
    @Column(name = "orden", nullable = false)
    private int orden;
    @Column(name = "tipo", nullable = false)
    private int tipo;
    /**
     * optional = false, so every action must have a module. This side owns the mod_id column that
     * Modulo.accionList maps back to.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "mod_id", referencedColumnName = "mod_id")
    private Modulo modulo;

    public Accion() {
    }

    public Accion(Integer accId, String nombre, String descripcion, int orden, int tipo) {
        this.accId = accId;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.orden = orden;
        this.tipo = tipo;
    }

    public Integer getAccId() {
        return accId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getTipo() {
        return tipo;
    }

    public Modulo getModulo() {
        return modulo;
    }

    public void setModulo(Modulo modulo) {
        this.modulo = modulo;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals return false for every argument, so unsaved actions never compare
        // equal.
        return o instanceof Accion && accId != null && accId.equals(((Accion) o).accId);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which stays consistent with equals.
        return Objects.hashCode(accId);
    }

    @Override
    public String toString() {
        return "Accion[" + accId + "]";
    }
}
