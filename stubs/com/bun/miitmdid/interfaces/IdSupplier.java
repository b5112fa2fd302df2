/*
 * Stand-in for the MSA device-identifier library (a device service): see core/MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

/** The ids the device answers with. */
public interface IdSupplier {
    String getOAID();
}
