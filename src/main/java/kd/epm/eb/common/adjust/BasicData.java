/*
 * Immutable id, number and name of a referenced record; the checks compare numbers and print
 * names.
 */
package kd.epm.eb.common.adjust;

/**
 * 基础资料引用
 */
public class BasicData {

    private final Long id;
    private final String number;
    private final String name;

    public BasicData(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
