/*
 * Immutable pair of a work spec id and an integer system id; equality compares both fields. The
 * hash is 31 times the id string's hash plus systemId, so "a" (hash 97) with systemId 5 gives
 * 3012.
 */
package app.work.dao;

/**
 * A container for the system id of a WorkSpec.
 *
 */
public final class SystemIdInfo {

    public final String workSpecId;

    public final int systemId;

    public SystemIdInfo(String workSpecId, int systemId) {
        this.workSpecId = workSpecId;
        this.systemId = systemId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SystemIdInfo)) return false;

        SystemIdInfo that = (SystemIdInfo) o;

        if (systemId != that.systemId) return false;
        return workSpecId.equals(that.workSpecId);
    }

    @Override
    public final int hashCode() {
        int result = workSpecId.hashCode();
        result = 31 * result + systemId;
        return result;
    }
}
