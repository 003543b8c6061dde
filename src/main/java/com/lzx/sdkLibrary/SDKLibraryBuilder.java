package com.lzx.sdkLibrary;

/**
 * Options handed to the library by SDKLibraryConfig.applyOptions. Notification is off by default.
 */
public class SDKLibraryBuilder {

    private boolean openNotification = false;

    public SDKLibraryBuilder setOpenNotification(boolean openNotification) {
        this.openNotification = openNotification;
        return this;
    }

    public boolean isOpenNotification() {
        return openNotification;
    }
}
