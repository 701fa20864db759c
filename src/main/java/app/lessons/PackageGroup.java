/*
 * Holds one group's id, name and its list of packs, which starts empty.
 */
package app.lessons;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of lesson packs, as tblPackageGroup and tblPackage hold them.
 */
public class PackageGroup {
    public int packGroupId;
    public String packGroupName;
    public List<PackageEntry> packages = new ArrayList<>();

    /**
     * An inner class, so an entry is created through a group: group.new PackageEntry().
     */
    public class PackageEntry {
        public int packId;
        public String packName;
        public String note;
    }
}
