/*
 * Stand-in for the platform's common library: a tag value with its status code
 * (0 good, 1 warning, anything else bad).
 */
package com.norsavia.common;

public class Data {
    private final String value;
    private final int status;

    public Data(String value, int status) {
        this.value = value;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String valueString() {
        return value;
    }

    public String statusString() {
        switch (status) {
            case 0:
                return "GOOD";
            case 1:
                return "WARNING";
            default:
                return "BAD";
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Data && ((Data) o).status == status && ((Data) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + status;
    }
}
