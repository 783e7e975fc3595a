/*
 * Describes one database table column as a name, an SQL type and a ready-made definition fragment.
 * Instances come only from the static factories because the constructor is private. Each factory
 * fixes the type to INTEGER or TEXT and picks one of three builders to compose the definition
 * text.
 */
package unnamed;

/**
 * 数据库列定义
 *
 */
public class ColumnDef {

    private String name;

    private String type;

    private String definition;

    private boolean primary;

    private ColumnDef() {
    }

    public String getName() {
        return name;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * Returns this so it can be chained after a factory. Only the flag changes: a column built by
     * a plain factory keeps a definition without PRIMARY KEY even after setPrimary(true).
     */
    public ColumnDef setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    /**
     * Plain form. For example, ("age", "INTEGER") gives "age INTEGER".
     */
    private static String buildDefinition(String column, String type) {
        return column + " " + type;
    }

    /**
     * Key form. For example, ("_id", "INTEGER", true) gives "_id INTEGER PRIMARY KEY
     * AUTOINCREMENT", and passing false drops AUTOINCREMENT.
     */
    private static String buildDefinitionWithKey(String column, String type,
            boolean autoIncrement) {
        StringBuilder sb = new StringBuilder();
        sb.append(column);
        sb.append(' ');
        sb.append(type);
        if (autoIncrement) {
            sb.append(" PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    /**
     * DEFAULT is appended only when notNull is true and a default is given; when notNull is false
     * the default is dropped. For example, ("count", "INTEGER", true, true, "0") gives "count
     * INTEGER UNIQUE NOT NULL  DEFAULT 0", with two spaces before DEFAULT because both appended
     * pieces carry a space.
     */
    private static String buildDefinitionFull(String column, String type,
            boolean unique, boolean notNull, String defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(column);
        sb.append(' ');
        sb.append(type);
        if (unique) {
            sb.append(" UNIQUE");
        }
        if (notNull) {
            sb.append(" NOT NULL ");
            if (defaultValue != null) {
                sb.append(" DEFAULT ");
                sb.append(defaultValue);
            }
        }
        return sb.toString();
    }

    public static ColumnDef integerColumn(String name) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        columnDef.definition = buildDefinition(name, columnDef.type);
        return columnDef;
    }

    /**
     * The int default always becomes a non-null string, so it is written whenever notNull is true.
     * With defaultValue 5 and notNull false, no DEFAULT appears at all.
     */
    public static ColumnDef integerColumn(String name, boolean unique, boolean notNull,
            int defaultValue) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        columnDef.definition = buildDefinitionFull(name, columnDef.type, unique,
                notNull, String.valueOf(defaultValue));
        return columnDef;
    }

    /**
     * Passes null as the default, so no DEFAULT clause is ever written.
     */
    public static ColumnDef integerColumn(String name, boolean unique,
            boolean notNull) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        columnDef.definition = buildDefinitionFull(name, columnDef.type, unique,
                notNull, null);
        return columnDef;
    }

    /**
     * The overload chosen matters: integerColumn(name, true) builds a primary key, while
     * integerColumn(name, true, false) builds a UNIQUE column.
     */
    public static ColumnDef integerColumn(String name, boolean autoIncrement) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        columnDef.definition = buildDefinitionWithKey(name, columnDef.type,
                autoIncrement);
        return columnDef;
    }

    public static ColumnDef textColumn(String name) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "TEXT";
        columnDef.definition = buildDefinition(name, columnDef.type);
        return columnDef;
    }

    public static ColumnDef textColumn(String name, boolean unique,
            boolean notNull) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "TEXT";
        columnDef.definition = buildDefinitionFull(name, columnDef.type, unique,
                notNull, null);
        return columnDef;
    }

    /**
     * Text primary key without AUTOINCREMENT. For example, "key" gives "key TEXT PRIMARY KEY".
     */
    public static ColumnDef textKeyColumn(String name) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = name;
        columnDef.type = "TEXT";
        columnDef.definition = buildDefinitionWithKey(name, columnDef.type, false);
        return columnDef;
    }

}
