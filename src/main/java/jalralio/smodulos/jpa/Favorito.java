/*
 * JPA mapping of the favorito table: one favorite of one user, linked through usu_id, naming the
 * element as a string.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A module a user keeps in the dashboard's favorites row; elementid is the element's panel type.
 */
@Entity
@Table(name = "favorito")
public class Favorito implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY: favId stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "fav_id")
    private Integer favId;
    @Column(name = "elementid", nullable = false)
    private String elementid;
    /**
     * optional = false, so each favorite must belong to a user. Set it with setUsuario before
     * persisting.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "usu_id", referencedColumnName = "usu_id")
    private Usuario usuario;

    public Favorito() {
    }

    /**
     * Leaves usuario unset. Pass null for favId on a new row, since the database generates the id.
     */
    public Favorito(Integer favId, String elementid) {
        this.favId = favId;
        this.elementid = elementid;
    }

    public Integer getFavId() {
        return favId;
    }

    public String getElementid() {
        return elementid;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    @Override
    public String toString() {
        return "Favorito[" + favId + "]";
    }
}
