/*
 * JPA mapping of the historial table: a generated id, a timestamp and a description. It has no
 * setters, so this class only reads it; HistorialController queries the MAX of fecha.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An entry of the install and usage history.
 */
@Entity
@Table(name = "historial")
public class Historial implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "his_id")
    private Integer hisId;
    /**
     * TIMESTAMP stores both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha", nullable = false)
    private Date fecha;
    @Column(name = "descripcion", nullable = false)
    private String descripcion;

    public Historial() {
    }

    public Integer getHisId() {
        return hisId;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that modifies it changes the entity.
     */
    public Date getFecha() {
        return fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        return "Historial[" + hisId + "]";
    }
}
