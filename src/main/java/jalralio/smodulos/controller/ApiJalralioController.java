/*
 * Typed JpaController for the ApiJalralio entity, with no behaviour beyond the base class.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.ApiJalralio;

/**
 * The API service settings (row 1).
 */
public class ApiJalralioController extends JpaController<ApiJalralio> {

    public ApiJalralioController() {
        super(ApiJalralio.class);
    }
}
