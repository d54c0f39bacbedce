/*
 * Plain holder for a storage location's path, state and removable flag, with a readable toString.
 */
package ralrelix.xml;

public final class StorageInfo {

    public String path;
    public boolean removable;
    public String state;

    @Override
    public final String toString() {
        return 
                "StorageInfo [path=" + this.path + ", state=" + this.state + ", isRemoveable=" + this.removable
                + "]";
    }
}
