/*
 * JpaController for Gemisi records that also inspects the database server's process list.
 * getGemisiConnection reads the host the server records for the current connection, strips the
 * port and pairs it with a given address. isThereAnotherConnection counts the server's other
 * connections from that address. convertToString flattens a record into one pipe-separated line.
 * The native queries rely on information_schema.PROCESSLIST, CONNECTION_ID() and REGEXP_REPLACE,
 * so they need a MySQL-style server.
 */
package jalralio.smodulos.controller;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.PersistenceException;

import jalralio.smodulos.jpa.Gemisi;

/**
 * The installation records, and the program's own database connection.
 */
public class GemisiController extends JpaController<Gemisi> {

    /**
     * The client address the server sees for the program's connection, and the stored address
     * it was compared with.
     */
    public static class GemisiConnection {

        private final String conIp;
        private final String ip;

        public GemisiConnection(String conIp, String ip) {
            this.conIp = conIp;
            this.ip = ip;
        }

        public String getConIp() {
            return conIp;
        }

        public String getIp() {
            return ip;
        }

        public boolean isSameIp() {
            // conIp is never null here, since it comes from toString; a null ip simply gives
            // false.
            return conIp.equals(ip);
        }
    }

    public GemisiController() {
        super(Gemisi.class);
    }

    /**
     * Reads the client address (host without port) the server sees for this connection and pairs
     * it with the stored address ip of the record gem. Null when it can't be read.
     */
    public GemisiConnection getGemisiConnection(Gemisi gem, String ip) {
        try {
            // PROCESSLIST records HOST as host:port for TCP clients, and this row is the one for
            // the connection that runs the query.
            Object host = consultar(em -> em.createNativeQuery("SELECT HOST FROM information_schema.PROCESSLIST WHERE ID = CONNECTION_ID()").getSingleResult());
            return host == null ? null : new GemisiConnection(host.toString().replaceFirst(":\\d+$", ""), ip);
        } catch (PersistenceException ex) {
            return null;
        }
    }

    /**
     * Whether the server has another connection (of the program's database user) from the
     * stored address of gc.
     */
    public boolean isThereAnotherConnection(GemisiConnection gc) {
        return consultar(em -> ((Number) em.createNativeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID() AND REGEXP_REPLACE(HOST, ':[0-9]+$', '') = ?")
                .setParameter(1, gc.getIp())
                .getSingleResult()).longValue() > 0);
    }

    /**
     * The record's fields joined with '|' (null as empty).
     */
    public static String convertToString(Gemisi g) {
        // The field order is fixed, and a null field leaves an empty slot, so there are always ten
        // '|' separators. For example, id 7 with every other field null gives "7||||||||||".
        return Stream.of(g.getGemId(), g.getDiu(), g.getTarihI(), g.getTarihU(), g.getTarihL(), g.getPi(), g.getRem(), g.getAktif(), g.getEpyt(), g.getRorre(), g.getTk())
                .map(o -> Objects.toString(o, ""))
                .collect(Collectors.joining("|"));
    }
}
