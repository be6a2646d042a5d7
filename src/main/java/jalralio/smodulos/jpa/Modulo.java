/*
 * JPA mapping of the modulo table. A module is identified by its three names, and its actions load
 * on demand. The nested customizer runs when EclipseLink builds the descriptor and sets the
 * collection class for accionList, so the lazy list has the jdk8 IndirectList type. equals is not
 * overridden, so two instances of the same row compare by identity.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.CollectionMapping;

/**
 * A module (menu &gt; submenu &gt; element). accionList is lazy, so EclipseLink holds it in an
 * org.eclipse.persistence.internal.indirection.jdk8.IndirectList (see ListaIndirecta). Deleting
 * a module deletes its actions and their permissions (foreign keys with ON DELETE CASCADE).
 */
@Entity
@Table(name = "modulo")
@Customizer(Modulo.ListaIndirecta.class)
public class Modulo implements Serializable {

    /**
     * EclipseLink 2.7 builds lazy lists as org.eclipse.persistence.indirection.IndirectList; this
     * makes accionList its jdk8 subclass, the type MenuBuilder casts the list to.
     */
    public static class ListaIndirecta implements DescriptorCustomizer {

        /**
         * The string must match the accionList field name, so renaming the field means changing it
         * here too.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void customize(ClassDescriptor descriptor) {
            ((CollectionMapping) descriptor.getMappingForAttributeName("accionList"))
                    .useCollectionClass(org.eclipse.persistence.internal.indirection.jdk8.IndirectList.class);
        }
    }

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "mod_id")
    private Integer modId;
    @Column(name = "nombre", nullable = false)
    private String nombre;
    @Column(name = "menu", nullable = false)
    private String menu;
    @Column(name = "submenu", nullable = false)
    private String submenu;
    /**
     * mappedBy leaves the mod_id column to Accion.modulo, so changes made only to this list are
     * not written. ModuloController.findAllFetch loads the list with a join fetch.
     */
    @OneToMany(mappedBy = "modulo", fetch = FetchType.LAZY)
    private List<Accion> accionList;

    public Modulo() {
    }

    /**
     * Leaves accionList null. ModuloController.crear re-reads the row so the list gets set.
     */
    public Modulo(Integer modId, String nombre, String menu, String submenu) {
        this.modId = modId;
        this.nombre = nombre;
        this.menu = menu;
        this.submenu = submenu;
    }

    public Integer getModId() {
        return modId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getMenu() {
        return menu;
    }

    public String getSubmenu() {
        return submenu;
    }

    public List<Accion> getAccionList() {
        return accionList;
    }

    @Override
    public String toString() {
        return "Modulo[" + modId + "]";
    }
}
