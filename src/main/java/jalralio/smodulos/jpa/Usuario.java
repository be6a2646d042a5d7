/*
 * Entity for a program user. It holds the login name, the hashed password and a display name, and
 * it requires one role. It may hold a fingerprint sample, and it lists the user's favourites from
 * the inverse side of that relation. The id comes from an identity column.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A user of the program. password is the lower-case hex MD5 of the password; huella the stored
 * fingerprint sample, if any.
 */
@Entity
@Table(name = "usuario")
public class Usuario implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "usu_id")
    private Integer usuId;
    @Column(name = "usuario", nullable = false)
    private String usuario;
    @Column(name = "password", nullable = false)
    private String password;
    @Column(name = "nombre", nullable = false)
    private String nombre;
    /**
     * optional=false makes the role required. The join on rol_id links each user to one Rol row,
     * and many users may share it.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "rol_id", referencedColumnName = "rol_id")
    private Rol rol;
    /**
     * Stored as a large object and nullable, so a user may have no fingerprint sample.
     */
    @Lob
    @Column(name = "huella")
    private byte[] huella;
    /**
     * mappedBy makes Favorito's usuario field the owner. Favourites are linked by setting that
     * field, not by changing this list.
     */
    @OneToMany(mappedBy = "usuario")
    private List<Favorito> favoritoList;

    public Usuario() {
    }

    public Integer getUsuId() {
        return usuId;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public String getNombre() {
        return nombre;
    }

    public Rol getRol() {
        return rol;
    }

    public byte[] getHuella() {
        return huella;
    }

    public List<Favorito> getFavoritoList() {
        return favoritoList;
    }

    @Override
    public String toString() {
        return "Usuario[" + usuId + "]";
    }
}
