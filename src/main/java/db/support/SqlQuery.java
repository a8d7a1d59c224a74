package db.support;

/**
 * A class that can provide a Sql query and bind its arguments to a statement.
 */
public interface SqlQuery {
    String getSql();

    void bind(BindableStatement statement);
}
