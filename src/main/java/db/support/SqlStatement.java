package db.support;

/**
 * A class that can provide a Sql statement.
 */
public interface SqlStatement extends BindableStatement {
    int executeUpdateDelete();

    long executeInsert();
}
