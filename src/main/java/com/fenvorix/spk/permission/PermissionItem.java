package com.fenvorix.spk.permission;

/**
 * One permission row: icon, the Android permission, its name and why it is needed.
 */
public class PermissionItem {

    private final int icon;
    private final String permission;
    private final String name;
    private final String desc;

    public PermissionItem(int icon, String permission, String name, String desc) {
        this.icon = icon;
        this.permission = permission;
        this.name = name;
        this.desc = desc;
    }

    public int getIcon() {
        return icon;
    }

    public String getPermission() {
        return permission;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
