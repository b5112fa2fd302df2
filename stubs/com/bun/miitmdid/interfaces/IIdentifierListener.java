/*
 * Stand-in for the MSA device-identifier library (a device service): see core/MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

/** Receives the device's ids once the library has them. */
public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
