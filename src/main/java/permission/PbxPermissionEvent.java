package permission;

/**
 * Permissions the PBX gives the extension changed; type names which (4 leaves the
 * call and conference tabs alone).
 */
public class PbxPermissionEvent {
    private final int type;

    public PbxPermissionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
