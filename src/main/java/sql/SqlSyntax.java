package sql;

/**
 * The object a DatabaseHelper keeps as its lock (DatabaseHelper.lock); it carries no state.
 */
public final class SqlSyntax {
}
