/*
 * Stand-in for the VPN core's preference store (outside code): the type that the core's
 * preference listeners receive. The app reads nothing from it.
 */
package datastore

abstract class BaseDataStore
