/*
 * Maps Java objects to database rows over one shared JDBC connection. Queries go through
 * ObjectResultSet, and writes go through persist and delete, which walk an object's field maps and
 * recurse into linked objects, running insert, update and delete statements. getConnection and
 * removeConnection keep a reference count, so nested statements within one persist share a single
 * connection. Each write statement is also recorded in a list that is cleared by commit or
 * rollback. In manual-commit mode, the connection stays open while changes are uncommitted, and
 * commit or rollback then closes it once no user holds it.
 */
package com.zalmevel;

import com.zalmevel.orm.ClassMap;
import com.zalmevel.orm.FieldMap;
import com.zalmevel.orm.ORMManager;
import com.zalmevel.sql.SQLDelete;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.translator.SQLTranslator;
import com.zalmevel.util.ORMBuilder;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Instances are created through the static getSession factories, which set the server and register
 * mapped classes before use.
 */
public class Session {

    private static final boolean debug = false;
    /**
     * Mode flags for update(Object, int): the first writes the object to the database, the second
     * reloads it from the database.
     */
    public static final int UPDATE_TO_DATABASE = 1;
    public static final int UPDATE_FROM_DATABASE = 2;
    private Server server;
    /**
     * Records each class passed to the factory for this session.
     */
    private HashSet classes = new HashSet();
    private boolean autoCommit;
    /**
     * Count of callers currently holding the connection: getConnection increments it and
     * removeConnection decrements it.
     */
    private int usingConnection = 0;
    private Connection connection;
    /**
     * Number of persist or delete calls since the last commit or rollback. In manual-commit mode,
     * a positive count keeps the connection open when the hold count reaches zero.
     */
    private int uncommitted = 0;
    /**
     * SQLInsert, SQLUpdate and SQLDelete objects in the order they were executed since the last
     * commit or rollback.
     */
    private ArrayList transactions = new ArrayList();
    /**
     * Objects already handled during the current persist call, compared by equals and hashCode. An
     * object is added before its links are followed, so cyclic object graphs end.
     */
    private HashSet persisted;
    /**
     * Set by both savepoint overloads, so rollbackLastSavepoint undoes to whichever of them ran
     * most recently.
     */
    private Savepoint lastSavepoint;
    /**
     * Named savepoints by name. A repeated name replaces the earlier entry.
     */
    private HashMap savepoints = new HashMap();

    protected Session(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    protected void setServer(Server server) {
        this.server = server;
    }

    protected void addClass(Class c) {
        classes.add(c);
    }

    /**
     * Requires the connection field to be non-null, so it only applies while a connection is open,
     * for example one kept open by removeConnection because changes were uncommitted.
     */
    public void commit() throws SQLException {
        connection.commit();
        uncommitted = 0;
        transactions = new ArrayList();
        // The connection is closed here only if no caller still holds it. Otherwise the last
        // removeConnection closes it, since uncommitted is now zero.
        if (usingConnection <= 0) {
            System.out.println("Closing connection after commit.");
            connection.close();
            connection = null;
        }
    }

    public void savepoint() throws SQLException {

        lastSavepoint = connection.setSavepoint();
    }

    public void savepoint(String name) throws SQLException {
        lastSavepoint = connection.setSavepoint(name);

        savepoints.put(name, lastSavepoint);
    }

    /**
     * Looks up a savepoint stored by savepoint(String). Unnamed savepoints can only be reached
     * through rollbackLastSavepoint.
     */
    public void rollback(String savepoint) throws SQLException {

        connection.rollback((Savepoint) savepoints.get(savepoint));
    }

    public void rollbackLastSavepoint() throws SQLException {
        connection.rollback(lastSavepoint);
    }

    /**
     * Returns the live list, not a copy. It is replaced with a new list on commit or rollback.
     */
    public ArrayList getUncommitted() {
        return transactions;
    }

    /**
     * Starts with one slot per statement. An insert that translates to several strings grows the
     * array and advances j past the extra entries. Example: an insert giving 3 strings followed by
     * one update; the array grows from 2 to 4, the inserts fill slots 0 to 2, and the update goes
     * to slot 3.
     */
    public String[] getUncommittedScripts() {
        String[] scripts = new String[transactions.size()];
        int j = 0;
        SQLTranslator translator = server.getTranslator();
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i) instanceof SQLInsert) {
                String[] inserts = translator.getString((SQLInsert) transactions.get(i));
                if (inserts.length > 1) {
                    String[] temp = new String[scripts.length + inserts.length - 1];
                    for (int k = 0; k < scripts.length; k++) {
                        temp[k] = scripts[k];
                    }

                    // The first insert string reuses slot j. Each later string moves j forward,
                    // and the j++ at the end of the loop then points past the last one.
                    for (int k = 0; k < inserts.length; k++) {
                        if (k > 0) {
                            j++;
                        }
                        temp[j] = inserts[k];
                    }
                    scripts = temp;
                } else {
                    scripts[j] = inserts[0];
                }
            } else if (transactions.get(i) instanceof SQLUpdate) {
                scripts[j] = translator.getString((SQLUpdate) transactions.get(i));
            } else if (transactions.get(i) instanceof SQLDelete) {
                scripts[j] = translator.getString((SQLDelete) transactions.get(i));
            }
            j++;
        }


        return scripts;
    }

    /**
     * Mirrors commit: it resets the uncommitted count and the statement list, and closes the
     * connection only when nobody holds it.
     */
    public void rollback() throws SQLException {
        connection.rollback();
        uncommitted = 0;
        transactions = new ArrayList();
        if (usingConnection <= 0) {
            connection.close();
            connection = null;
        }
    }

    /**
     * @param query
     * @return ObjectResultSet
     *         <p>
     *         Returns an object result set for the query, to loop
     *         through and return objects.
     * @throws SQLException
     */
    public ObjectResultSet execute(Query query) throws SQLException {
        // The query's class map supplies the table. Its limit and SQL where strings are copied
        // onto a new SQLQuery.
        ClassMap map = query.getClassMap();

        SQLQuery sql = new SQLQuery(map.getTable());

        if (query.hasLimit()) {
            sql.setLimit(query.getLimit());
        }

        String[] where = query.getSQLWhere();
        for (int i = 0; i < where.length; i++) {
            sql.addWhere(where[i]);
        }

        // Passes the session, an acquired connection reference, and the query's own where list to
        // the result set, which reads rows lazily.
        ObjectResultSet results = new ObjectResultSet(this, map, getConnection(), sql, query.getWhere());

        return results;
    }

    /**
     * Returns the first mapped object, or null when no row matches. The result set is closed
     * either way.
     */
    public Object getFirstResult(Query query) throws SQLException {

        ObjectResultSet results = this.execute(query);

        Object o = null;

        while (results.next()) {
            o = results.getObject();
            break;
        }

        results.close();

        return o;
    }

    /**
     * Matches the mapped primary key column against id and passes an empty extra-where list. It
     * returns null if no row exists.
     */
    public Object getObjectByID(Class c, String id) throws SQLException {
        ClassMap map = ORMManager.getInstance().get(c);
        SQLQuery query = new SQLQuery(map.getTable());
        query.addWhere(map.getPrimary().getColumn(), id);
        ObjectResultSet results = new ObjectResultSet(this, map, getConnection(), query, new String[0]);
        Object o = null;
        while (results.next()) {
            o = results.getObject();
            break;
        }
        results.close();
        return o;
    }

    /**
     * Opens the connection lazily from the server's data source and applies the session's
     * auto-commit setting. A connection that reports itself closed is replaced. Every call adds
     * one hold, so each call must be paired with removeConnection.
     */
    public Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = server.getDataSource().getConnection();
            connection.setAutoCommit(autoCommit);
        } else {
            if (connection.isClosed()) {
                try {
                    // Closing an already closed connection is attempted only to release it. Any
                    // failure is ignored before a new connection is obtained.
                    connection.close();
                } catch (Exception e) {
                }
                connection = server.getDataSource().getConnection();
                connection.setAutoCommit(autoCommit);
            }
        }

        usingConnection++;
        return connection;
    }

    /**
     * Releases one hold. When the count drops to zero, the connection is closed in auto-commit
     * mode or when nothing is uncommitted. Otherwise it is left open so commit or rollback can
     * finish the transaction.
     */
    public void removeConnection() {
        usingConnection--;
        if (usingConnection <= 0 && connection != null) {
            try {

                if (autoCommit || uncommitted <= 0) {
                    connection.close();
                    connection = null;
                } else {
                    System.out.println("Leaving connection open: " + uncommitted + " changes are uncommitted.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (connection == null) {
            // Reached whenever the connection field is null at release time, whatever the count
            // is.
            System.err.println("Connection removed too many times.");
        }
    }

    /**
     * Deletes the row whose primary key equals the object's mapped ID. It returns false when the
     * ID is null and throws SQLException when the class has no mapping.
     */
    public boolean delete(Object o)
            throws SQLException, InvocationTargetException, IllegalAccessException {

        // Counted before the mapping or ID checks, so even a call that returns false or throws
        // marks the session as having uncommitted work.
        uncommitted++;
        System.out.println("Deleting: " + o);
        ClassMap map = ORMManager.getInstance().get(o.getClass());

        if (map != null) {
            String id = map.getID(o);

            if (id != null) {
                SQLDelete delete = new SQLDelete(map.getTable());
                delete.addWhere(map.getTable().getPrimary(), id);
                this.execute(delete);
                return true;
            }
        } else {
            throw new SQLException("Unable to locate mapping for " + o.getClass());
        }

        return false;
    }

    /* Take a transient object, find the persistent object in the RDBMS.
     * Check the database for the most current version of the object,
     * and then update our object with the database's information.
     */

    public void update(Object o) throws SQLException, ZalmeVelException {
        ClassMap map = ORMManager.getInstance().get(o.getClass());
        SQLQuery query = new SQLQuery(map.getTable());
        ObjectResultSet results = null;

        try {
            // Selects the row by the object's current ID.
            query.addWhere(map.getPrimary().getColumn(), map.getID(o));
            results = new ObjectResultSet(this, map, getConnection(), query, new String[0]);

            // If no row is found, the object is left unchanged.
            if (results.next()) {
                Object updated = results.getObject();

                FieldMap[] fms = map.getFieldMaps();

                // Copies every mapped field from a freshly loaded instance into the caller's
                // object, using getter then setter. Linked fields are copied as whatever the
                // loaded instance holds.
                for (int i = 0; i < fms.length; i++) {
                    fms[i].getSetter().invoke(o, new Object[]{fms[i].getGetter().invoke(updated, new Object[0])});
                }
            }
        } catch (InvocationTargetException e) {
            throw new ZalmeVelException(e);
        } catch (IllegalAccessException e) {
            throw new ZalmeVelException(e);
        } finally {
            if (results != null) {
                results.close();
            }
        }
    }

    /**
     * Dispatches on the mode flag. Any other value throws an unchecked exception.
     */
    public void update(Object o, int type) throws SQLException, ZalmeVelException {
        if (type == UPDATE_TO_DATABASE) {
            persist(o);
        } else if (type == UPDATE_FROM_DATABASE) {
            update(o);
        } else {
            throw new RuntimeException("Unknown type specified for Session.update() method.");
        }
    }

    public void persist(Object o) throws SQLException, ZalmeVelException {
        // Reset on every top-level call, so objects saved by an earlier persist are written again.
        persisted = new HashSet();

        try {
            if (o != null) {
                uncommitted++;
                // Holds a connection for the whole graph walk. The nested execute calls then never
                // drop the hold count to zero, so they and getLastInsertID all use the same
                // connection.
                getConnection(); //just to open in our weird naive algorithm
                try {
                    persistInternal(o);
                } finally {
                    removeConnection(); //releasing the connection
                }
            }
        } catch (IllegalAccessException e) {
            throw new ZalmeVelException(e);
        } catch (InvocationTargetException e) {
            throw new ZalmeVelException(e);
        } catch (InstantiationException e) {
            throw new ZalmeVelException(e);
        } catch (NoSuchMethodException e) {
            throw new ZalmeVelException(e);
        }
    }

    //Note: this does not support updating other rows in the table.
    //Making the assumption that there is ONLY one
    //sql table back'ing the object
    private void persistInternal(Object o)
            throws SQLException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        //Check for updated/insert - update else insert = return ID

        if (!persisted.contains(o)) {

            // Throws SQLException for an object whose class has no mapping.
            ClassMap map = ORMManager.getInstance().get(o.getClass());

            if (map != null) {

                persisted.add(o);

                String id = map.getID(o);

                // A null ID or one parsing to zero or below means a new row. For example, "0"
                // inserts and "42" updates. An ID that is not a number makes parseLong throw
                // NumberFormatException.
                if (id != null && Long.parseLong(id) > 0) {
                    persistUpdate(map, o);
                } else {
                    persistNew(map, o);
                }

            } else {
                throw new SQLException("Unable to locate mapping for " + o.getClass());
            }
        } else {
            if (debug) {
                System.out.println("Avoided double persist:" + o.getClass());
            }
        }
    }

    /**
     * Inserts plain columns and many-to-one keys first, then reads the generated key into the
     * object's primary field. Next it saves collection links using that key, and finally runs
     * persistUpdate. That last step writes many-to-one keys again, now that linked targets have
     * been saved and have IDs.
     */
    private void persistNew(ClassMap map, Object o)
            throws SQLException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, InstantiationException {
        FieldMap[] fields = map.getFieldMaps();
        SQLInsert insert = new SQLInsert(map.getTable());
        ArrayList columnList = new ArrayList();
        ArrayList valueList = new ArrayList();

        //persist all 1-1's map the ID into this field.
        //persist all the field maps with the values from this.
        //After we get this new instances ID, persist all other maps.
        //Fake an update

        for (int i = 0; i < fields.length; i++) {

            // Only non-primary unlinked fields and many-to-one keys go into the insert row.
            // One-to-many and many-to-many fields are handled after the key is known.
            if (!fields[i].getColumn().isPrimary() &&
                    fields[i].getLinkType() == FieldMap.NO_LINK) {

                columnList.add(fields[i].getColumn());
                Object value = fields[i].getGetter().invoke(o, new Object[0]);

                if (value != null) {
                    // Calendar values use the translator's database format. Other values use
                    // toString, and nulls stay null so the column is written as null.
                    if (value instanceof Calendar) {
                        value = this.server.getTranslator().translateCalendar((Calendar) value);
                    } else {
                        value = value.toString();
                    }
                }

                valueList.add(value);
            } else if (fields[i].getLinkType() == FieldMap.MANY_TO_ONE) {
                columnList.add(fields[i].getColumn());
                Object value = fields[i].getGetter().invoke(o, new Object[0]);

                if (value != null) {
                    //getID from our target objects mapping.
                    if (!value.equals("0")) {
                        valueList.add(ORMManager.getInstance().get(value.getClass()).getID(value));
                    } else {
                        valueList.add(null);
                    }
                    this.persistInternal(value);
                } else {
                    valueList.add(null);
                }
            } else if (fields[i].getLinkType() == FieldMap.ONE_TO_ONE) {
                throw new RuntimeException("One 2 One not implemented");
            }
        }

        // Both lists have the same length and order, so columns[i] pairs with values[i]. Every
        // value is either null or a String at this point.
        Column[] columns = new Column[columnList.size()];
        String[] values = new String[valueList.size()];
        for (int i = 0; i < columnList.size(); i++) {
            columns[i] = (Column) columnList.get(i);
            values[i] = (String) valueList.get(i);
        }

        insert.setColumns(columns);
        insert.addRow(values);

        this.execute(insert);

        // The last insert ID is read on the connection held by persist, which is the same one the
        // insert ran on.
        Connection connection = getConnection();
        String id;
        try {
            id = this.server.getTranslator().getLastInsertID(connection);
        } finally {
            this.removeConnection();
        }
        // The generated ID string is converted to the primary getter's return type before it is
        // passed to the setter.
        map.getPrimary().getSetter().invoke(o,
                new Object[]{ObjectResultSet.convertValue(
                        map.getPrimary().getGetter().getReturnType(), id, this.server.getTranslator())}
        );

        for (int i = 0; i < fields.length; i++) {

            if (!fields[i].getColumn().isPrimary()) {

                // Rewrites the join table: every row with this object's key is deleted, then one
                // row is inserted per list member, pairing this key with the member's ID.
                if (fields[i].getLinkType() == FieldMap.MANY_TO_MANY) {
                    //we need to delete everything in the join table linking to this PK
                    //and use the list of objects to insert a new list of rows
                    SQLDelete delete = new SQLDelete(fields[i].getColumn().getTable());
                    delete.addWhere(fields[i].getColumn(), id);
                    insert = new SQLInsert(fields[i].getColumn().getTable());
                    insert.setColumns(new Column[]{fields[i].getColumn(), fields[i].getColumn().getTable().getLinkingColumn(fields[i].getColumn())});

                    //at this point we add the insert rows and add the name of the
                    //range objects

                    List list =
                            ObjectResultSet
                                    .convertList(
                                            fields[i]
                                                    .getGetter()
                                                    .invoke(o, new Object[0]));

                    // Unsaved members are persisted first, so getID returns their stored key.
                    for (int j = 0; j < list.size(); j++) {
                        if (!persisted.contains(list.get(j))) {
                            this.persistInternal(list.get(j));
                        }
                        insert.addRow(new String[]{id, ORMManager.getInstance().get(list.get(j).getClass()).getID(list.get(j))});
                    }
                    // The delete runs after members are saved, and the insert is skipped for an
                    // empty list. An empty collection therefore just clears the links.
                    this.execute(delete);
                    if (insert.getRows().size() > 0) {
                        this.execute(insert);
                    }
                } else if (fields[i].getLinkType() == FieldMap.ONE_TO_MANY) {
                    //working with the list object - but these objects must be persisted.
                    List list =
                            ObjectResultSet
                                    .convertList(
                                            fields[i]
                                                    .getGetter()
                                                    .invoke(o, new Object[0]));

                    // Child objects already saved in this call are skipped inside persistInternal.
                    for (int j = 0; j < list.size(); j++) {
                        this.persistInternal(list.get(j));
                    }
                }
            }
        }

        // Running the update right after the insert also repeats the many-to-many rewrite, so join
        // rows are deleted and inserted a second time with the same contents.
        this.persistUpdate(map, o);

    }

    /**
     * Writes every non-primary field with the row's own key in the WHERE clause, and persists
     * linked objects. Each column is set even if it did not change.
     */
    private void persistUpdate(ClassMap map, Object o)
            throws SQLException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
        FieldMap[] fields = map.getFieldMaps();
        SQLUpdate update = new SQLUpdate(map.getTable());
        String id = map.getID(o);
        update.addWhere(map.getTable().getPrimary(), id);

        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].getColumn().isPrimary()) {
                if (fields[i].getLinkType() == FieldMap.NO_LINK) {
                    //not linked means we add it to the 1-1 update stuff
                    Object value = fields[i].getGetter().invoke(o, new Object[0]);
                    // Uses the same conversion as persistNew: a null value becomes an explicit
                    // null column.
                    if (value != null) {
                        if (value instanceof Calendar) {
                            value = this.server.getTranslator().translateCalendar((Calendar) value);
                        }
                        update.addSet(fields[i].getColumn(), value.toString());
                    } else {
                        update.addSet(fields[i].getColumn(), null);
                    }
                } else if (fields[i].getLinkType() == FieldMap.ONE_TO_MANY) {
                    //working with the list object
                    List list =
                            ObjectResultSet
                                    .convertList(
                                            fields[i]
                                                    .getGetter()
                                                    .invoke(o, new Object[0]));

                    // persistInternal still skips objects already saved in this call, despite the
                    // comment below.
                    for (int j = 0; j < list.size(); j++) {
                        //persist everything - unpersisted or not
                        //we want to check for linked or values that have changed.
                        this.persistInternal(list.get(j));
                    }
                } else if (fields[i].getLinkType() == FieldMap.MANY_TO_ONE) {
                    //work with the given object: store its id and persist it.
                    Object value = fields[i].getGetter().invoke(o, new Object[0]);
                    // The target is persisted before its ID is read, so a new target gets a key
                    // first.
                    if (value != null) {
                        this.persistInternal(value);
                        // A value equal to the string "0" leaves the column out of the update,
                        // while a null value sets it to null.
                        if (!value.equals("0")) {
                            update.addSet(fields[i].getColumn(), ORMManager.getInstance().get(value.getClass()).getID(value));
                        }
                    } else {
                        update.addSet(fields[i].getColumn(), null);
                    }
                } else if (fields[i].getLinkType() == FieldMap.MANY_TO_MANY) {
                    //we need to delete everything in the join table linking to this PK
                    //and use the list of objects to insert a new list of rows
                    SQLDelete delete = new SQLDelete(fields[i].getColumn().getTable());
                    delete.addWhere(fields[i].getColumn(), id);
                    SQLInsert insert = new SQLInsert(fields[i].getColumn().getTable());
                    //we need this columns ID, and the 'other' given columns ID

                    insert.setColumns(new Column[]{fields[i].getColumn(), fields[i].getColumn().getTable().getLinkingColumn(fields[i].getColumn())});

                    //at this point we add the insert rows and add the name of the
                    //range objects

                    List list =
                            ObjectResultSet
                                    .convertList(
                                            fields[i]
                                                    .getGetter()
                                                    .invoke(o, new Object[0]));

                    // Same join-table rewrite as in persistNew: unsaved members are saved before
                    // their IDs are added as rows.
                    for (int j = 0; j < list.size(); j++) {
                        if (!persisted.contains(list.get(j))) {
                            this.persistInternal(list.get(j));
                        }
                        insert.addRow(new String[]{id, ORMManager.getInstance().get(list.get(j).getClass()).getID(list.get(j))});
                    }

                    this.execute(delete);
                    if (insert.getRows().size() > 0) {
                        this.execute(insert);
                    }
                } else if (fields[i].getLinkType() == FieldMap.ONE_TO_ONE) {
                    throw new RuntimeException("O2O Not implemented!");
                }
            }
        }

        this.execute(update);
    }

    /**
     * Each private execute records the statement before running it, so a statement that fails
     * still appears in the uncommitted list. Each one also takes and releases its own hold on the
     * connection.
     */
    private void execute(SQLInsert insert) throws SQLException {
        transactions.add(insert);
        Connection connection = getConnection();
        try {
            server.getTranslator().execute(connection, insert);
        } finally {
            removeConnection();
        }
    }

    private void execute(SQLUpdate update) throws SQLException {
        transactions.add(update);
        Connection connection = getConnection();
        try {
            server.getTranslator().execute(connection, update);
        } finally {
            removeConnection();
        }
    }

    private void execute(SQLDelete delete) throws SQLException {
        transactions.add(delete);
        Connection connection = getConnection();
        try {
            server.getTranslator().execute(connection, delete);
        } finally {
            removeConnection();
        }
    }

    //static factory methods.
    public static final Session getSession(Server server,
                                           Class[] mappedClasses) {
        // Defaults to auto-commit mode.
        return getSession(server, mappedClasses, true);
    }

    public static final Session getSession(Server server,
                                           Class[] mappedClasses, boolean autoCommit) {
        Session session = new Session(autoCommit);
        session.setServer(server);
        ORMManager manager = ORMManager.getInstance();

        for (int i = 0; i < mappedClasses.length; i++) {
            // Mappings are stored in the shared ORMManager singleton, so a class is built only
            // once and is reused across sessions.
            if (manager.get(mappedClasses[i]) == null) {
                ORMBuilder.buildDynamicORM(mappedClasses[i], server);
            }
            session.addClass(mappedClasses[i]);
        }

        return session;
    }
}
