package com.torroren.android.sdk.ui.elements;

/**
 * Class with all informations about item inside drawer menu. First item is always MainLogo. Next items can be some callback Items (for example Exit,... etc) or Divider Item (line)
 */
public class DrawerMenuItem {
    private int name;
    private int icon;
    private ItemType itemType;

    /**
     * Logo entry: name and icon stay 0.
     */
    public DrawerMenuItem() {
        this(0, 0, ItemType.MAIN_LOGO);
    }

    /**
     * Clickable entry with a name and an icon resource.
     */
    public DrawerMenuItem(int name, int icon) {
        this(name, icon, ItemType.CLICK_ITEM);
    }

    /**
     * Divider entry: takes only a name, and its icon stays 0.
     */
    public DrawerMenuItem(int name) {
        this(name, 0, ItemType.DIVIDER_ITEM);
    }

    private DrawerMenuItem(int name, int icon, ItemType itemType) {
        this.name = name;
        this.icon = icon;
        this.itemType = itemType;
    }

    public int getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public enum ItemType {
        MAIN_LOGO,
        DIVIDER_ITEM,
        CLICK_ITEM
    }
}
