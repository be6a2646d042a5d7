-- JALRALIO database (MariaDB): run as root, e.g. mysql -uroot < jalralio.sql
-- Everything after "USE jalralio;" only needs the jalralio user and resets the tables.
CREATE DATABASE IF NOT EXISTS jalralio CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'jalralio'@'localhost' IDENTIFIED BY 'jalralio';
CREATE USER IF NOT EXISTS 'jalralio'@'127.0.0.1' IDENTIFIED BY 'jalralio';
GRANT ALL PRIVILEGES ON jalralio.* TO 'jalralio'@'localhost';
GRANT ALL PRIVILEGES ON jalralio.* TO 'jalralio'@'127.0.0.1';
USE jalralio;
SET NAMES utf8mb4;

DROP TABLE IF EXISTS permiso;
DROP TABLE IF EXISTS accion;
DROP TABLE IF EXISTS modulo;
DROP TABLE IF EXISTS favorito;
DROP TABLE IF EXISTS usuario;
DROP TABLE IF EXISTS rol;
DROP TABLE IF EXISTS empresa;
DROP TABLE IF EXISTS caja;
DROP TABLE IF EXISTS gemisi;
DROP TABLE IF EXISTS korsan;
DROP TABLE IF EXISTS nube_cfg;
DROP TABLE IF EXISTS api_jalralio;
DROP TABLE IF EXISTS subversion;
DROP TABLE IF EXISTS updates;
DROP TABLE IF EXISTS historial;

CREATE TABLE empresa (
    emp_id INT NOT NULL,
    clave_api TEXT NOT NULL,
    ca_cmp TEXT NULL,
    usuario VARCHAR(255) NOT NULL,
    password VARCHAR(255) NOT NULL,
    cod_dis VARCHAR(255) NULL,
    id_dis INT NOT NULL DEFAULT -1,
    nombre VARCHAR(255) NOT NULL,
    nombre_fiscal VARCHAR(255) NOT NULL,
    telefono VARCHAR(50) NOT NULL,
    mail VARCHAR(255) NOT NULL,
    logo LONGBLOB NULL,
    PRIMARY KEY (emp_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE rol (
    rol_id INT NOT NULL AUTO_INCREMENT,
    nombre VARCHAR(100) NOT NULL,
    PRIMARY KEY (rol_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE usuario (
    usu_id INT NOT NULL AUTO_INCREMENT,
    usuario VARCHAR(100) NOT NULL,
    password VARCHAR(255) NOT NULL,
    nombre VARCHAR(255) NOT NULL,
    rol_id INT NOT NULL,
    huella LONGBLOB NULL,
    PRIMARY KEY (usu_id),
    UNIQUE KEY uk_usuario_usuario (usuario),
    CONSTRAINT fk_usuario_rol FOREIGN KEY (rol_id) REFERENCES rol (rol_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE favorito (
    fav_id INT NOT NULL AUTO_INCREMENT,
    elementid VARCHAR(255) NOT NULL,
    usu_id INT NOT NULL,
    PRIMARY KEY (fav_id),
    CONSTRAINT fk_favorito_usuario FOREIGN KEY (usu_id) REFERENCES usuario (usu_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE modulo (
    mod_id INT NOT NULL AUTO_INCREMENT,
    nombre VARCHAR(255) NOT NULL,
    menu VARCHAR(255) NOT NULL,
    submenu VARCHAR(255) NOT NULL,
    PRIMARY KEY (mod_id),
    KEY ix_modulo_nombres (menu, submenu, nombre)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE accion (
    acc_id INT NOT NULL AUTO_INCREMENT,
    nombre VARCHAR(255) NOT NULL,
    descripcion VARCHAR(255) NOT NULL,
    orden INT NOT NULL DEFAULT 1,
    tipo INT NOT NULL DEFAULT 0,
    mod_id INT NOT NULL,
    PRIMARY KEY (acc_id),
    CONSTRAINT fk_accion_modulo FOREIGN KEY (mod_id) REFERENCES modulo (mod_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE permiso (
    rol_id INT NOT NULL,
    acc_id INT NOT NULL,
    permiso TINYINT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (rol_id, acc_id),
    CONSTRAINT fk_permiso_rol FOREIGN KEY (rol_id) REFERENCES rol (rol_id) ON DELETE CASCADE,
    CONSTRAINT fk_permiso_accion FOREIGN KEY (acc_id) REFERENCES accion (acc_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE caja (
    caj_id INT NOT NULL AUTO_INCREMENT,
    nombre VARCHAR(255) NOT NULL,
    PRIMARY KEY (caj_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE gemisi (
    gem_id INT NOT NULL AUTO_INCREMENT,
    diu VARCHAR(255) NOT NULL,
    tarih_i VARCHAR(255) NOT NULL,
    tarih_u VARCHAR(255) NOT NULL,
    tarih_l VARCHAR(255) NOT NULL,
    pi VARCHAR(255) NULL,
    rem VARCHAR(255) NOT NULL,
    aktif TEXT NULL,
    epyt INT NOT NULL DEFAULT 0,
    rorre TEXT NULL,
    tk TEXT NULL,
    PRIMARY KEY (gem_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE korsan (
    kor_id INT NOT NULL,
    diu VARCHAR(255) NOT NULL,
    tarih_u VARCHAR(255) NOT NULL,
    aktif TEXT NULL,
    PRIMARY KEY (kor_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nube_cfg (
    nub_id INT NOT NULL,
    upc_id INT NOT NULL DEFAULT -1,
    upc_id_cp INT NOT NULL DEFAULT -1,
    PRIMARY KEY (nub_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE api_jalralio (
    api_id INT NOT NULL,
    upc_id INT NOT NULL DEFAULT -1,
    upc_id_cp INT NOT NULL DEFAULT -1,
    PRIMARY KEY (api_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE subversion (
    sub_id INT NOT NULL,
    version VARCHAR(20) NOT NULL,
    fecha DATE NOT NULL,
    PRIMARY KEY (sub_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE updates (
    upd_id INT NOT NULL AUTO_INCREMENT,
    version VARCHAR(20) NOT NULL,
    update_number INT NOT NULL,
    name VARCHAR(255) NOT NULL,
    md5 VARCHAR(64) NOT NULL,
    fecha DATE NOT NULL,
    url VARCHAR(1000) NOT NULL,
    PRIMARY KEY (upd_id),
    KEY ix_updates_version (version, update_number)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE historial (
    his_id INT NOT NULL AUTO_INCREMENT,
    fecha DATETIME NOT NULL,
    descripcion VARCHAR(255) NOT NULL,
    PRIMARY KEY (his_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO empresa (emp_id, clave_api, ca_cmp, usuario, password, cod_dis, id_dis, nombre, nombre_fiscal, telefono, mail, logo)
    VALUES (1, '', NULL, '', '', '', -1, '', '', '', '', NULL);
INSERT INTO rol (rol_id, nombre) VALUES (1, 'Administrador');
INSERT INTO usuario (usu_id, usuario, password, nombre, rol_id, huella)
    VALUES (1, 'admin', '21232f297a57a5a743894a0e4a801fc3', 'Administrador', 1, NULL);
INSERT INTO subversion (sub_id, version, fecha) VALUES (1, '1.0.0', '2026-12-01');
INSERT INTO nube_cfg (nub_id, upc_id, upc_id_cp) VALUES (1, -1, -1);
INSERT INTO api_jalralio (api_id, upc_id, upc_id_cp) VALUES (1, -1, -1);
INSERT INTO historial (fecha, descripcion) VALUES (NOW(), 'Instalación');
