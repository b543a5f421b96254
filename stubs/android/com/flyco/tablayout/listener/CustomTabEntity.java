// Local stand-in for the FlycoTabLayout library (com.flyco.tablayout.listener.CustomTabEntity):
// what one tab shows; an icon id of 0 means no icon.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
