/*
 * ORMLite entity for the UserRecord table. ORMLite uses the no-argument constructor to build the
 * rows it reads.
 */
package property;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One name/value row of the property tables (PropertyManager, UserPropertyManager).
 */
@DatabaseTable(tableName = "UserRecord")
public class UserRecord {

    /**
     * Assigned by the database on insert and null until then.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "value")
    private String value;

    public UserRecord() {
    }

    public UserRecord(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
